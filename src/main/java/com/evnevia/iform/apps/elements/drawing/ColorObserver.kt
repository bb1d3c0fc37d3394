package com.evnevia.iform.apps.elements.drawing

import androidx.lifecycle.Observer

//Helper interface class
interface ColorObserver : Observer<Int>
