/*
 * Passes a picked colour to the registered icon observer, and does nothing when none is
 * registered.
 */
package com.evnevia.iform.apps.elements.drawing.objects

import com.evnevia.iform.apps.elements.drawing.ObserverHelper

class IconObserverHelper : ObserverHelper<DrawingIcon.IconObserver>() {
    fun colorChanged(color: Int) {
        activeObserver?.colorChanged(color)
    }
}
