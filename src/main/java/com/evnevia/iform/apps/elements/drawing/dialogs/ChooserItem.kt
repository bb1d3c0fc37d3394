/*
 * Drawable entries for the chooser grid: icons carry an internal flag and a color, while shapes
 * carry only the drawable.
 */
package com.evnevia.iform.apps.elements.drawing.dialogs

import android.graphics.drawable.Drawable

sealed class ChooserItem(val drawable: Drawable) {
    class IconItem(val isInternal: Boolean, val color: Int, drawable: Drawable) :
        ChooserItem(drawable)

    class ShapeItem(drawable: Drawable) :
        ChooserItem(drawable)
}
