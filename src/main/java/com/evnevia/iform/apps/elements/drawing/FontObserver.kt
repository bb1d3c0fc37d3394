/*
 * Observer<Int> type that adds no members of its own.
 */
package com.evnevia.iform.apps.elements.drawing

import androidx.lifecycle.Observer

interface FontObserver : Observer<Int> {

}
