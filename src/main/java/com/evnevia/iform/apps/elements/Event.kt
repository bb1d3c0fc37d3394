package com.evnevia.iform.apps.elements

/** The app's one-shot LiveData content class. */
typealias Event<T> = com.dalledor.apps.iform.core.Event<T>
