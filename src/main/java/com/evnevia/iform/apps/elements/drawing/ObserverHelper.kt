/*
 * Holds one optional observer; isActive reports whether one is set, and updateObserver(null)
 * clears it.
 */
package com.evnevia.iform.apps.elements.drawing

abstract class ObserverHelper<T> {

    var activeObserver: T? = null

    fun isActive(): Boolean {
        return activeObserver != null
    }

    fun updateObserver(observer: T?) {
        activeObserver = observer
    }

}
