/*
 * Holds the shape tool's settings: stroke width, paint style, icon, a name from the constants
 * below, and shapeType and fillType ids from ShapeDrawView.
 */
package com.evnevia.iform.apps.elements.drawing

import android.graphics.Paint
import android.graphics.drawable.Drawable

class ShapeData(var strokeWidth: Int = 10, var style: Paint.Style = Paint.Style.FILL) {
    var shapeIcon: Drawable? = null
    var shape: String = FILL_SQUARE
    /**
     * ShapeDrawView reads this on each touch to pick its handler.
     */
    var shapeType: Int = ShapeDrawView.RECTANGLE
    var fillType: Int = ShapeDrawView.FILL

    companion object {
        const val LINE = "line"
        const val OUTLINE_CIRCLE = "outline_circle"
        const val FILL_CIRCLE = "fill_circle"
        const val OUTLINE_SQUARE ="outline_square"
        const val FILL_SQUARE =  "fill_square"
        const val OUTLINE_TRIANGLE = "outline_triangle"
        const val FILL_TRIANGLE = "fill_triangle"
    }
}
