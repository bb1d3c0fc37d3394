/*
 * Relays text, color, font and size changes to the active TextAttributeObserver, passing previous
 * values and the createAction flag through unchanged, and reads its current text. With no active
 * observer, every call does nothing and getText returns null.
 */
package com.evnevia.iform.apps.elements.drawing.objects

import com.evnevia.iform.apps.elements.drawing.ObserverHelper

class TextObserverHelper : ObserverHelper<DrawingText.TextAttributeObserver>() {
    fun textChanged(text: String) {
        activeObserver?.textChanged(text)
    }
    fun colorChanged(color: Int) {
        activeObserver?.colorChanged(color)
    }
    fun fontChanged(previousFont: Int, newFont: Int, createAction: Boolean) {
        activeObserver?.fontChanged(previousFont, newFont, createAction)
    }
    fun getText() : String? {
        return activeObserver?.text
    }
    fun sizeChanged(previousSize: Float, newSize: Float, createAction: Boolean) {
        activeObserver?.sizeChanged(previousSize, newSize, createAction)
    }
}
