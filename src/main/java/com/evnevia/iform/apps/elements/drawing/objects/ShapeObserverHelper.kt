/*
 * Forwards shape color and line-weight changes to the observer that ObserverHelper currently holds
 * as active; when there is none, each call does nothing.
 */
package com.evnevia.iform.apps.elements.drawing.objects

import com.evnevia.iform.apps.elements.drawing.ObserverHelper

class ShapeObserverHelper : ObserverHelper<DrawingShape.ShapeObserver>() {
    fun colorChanged(color: Int) {
        activeObserver?.colorChanged(color)
    }
    fun lineWeightChanged(previousLineWeight: Float, newlineWeight: Float, createAction: Boolean) {
        activeObserver?.lineWeightChanged(previousLineWeight, newlineWeight, createAction)
    }
}
