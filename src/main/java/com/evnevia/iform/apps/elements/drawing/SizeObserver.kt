/*
 * Names an Observer of Float values as its own type, adding nothing.
 */
package com.evnevia.iform.apps.elements.drawing

import androidx.lifecycle.Observer

interface SizeObserver: Observer<Float> {

}
