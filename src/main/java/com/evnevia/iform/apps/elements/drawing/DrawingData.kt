/*
 * Holds the drawing editor's current color, one settings object for each tool, and a short list of
 * recent colors with the newest first.
 */
package com.evnevia.iform.apps.elements.drawing

import android.graphics.Color
import kotlin.collections.ArrayDeque

class DrawingData {
    var color = Color.parseColor("#000000")
    val pencil = PencilData()
    val eraser = EraserData()
    val textData = TextData()
    val shape = ShapeData()
    val icon = IconData()

    private val recentColorsQueue = ArrayDeque<Int>()

    /**
     * Duplicates are kept, and the oldest entry is dropped past four, so adding 5 to [1,2,3,4]
     * gives [5,1,2,3].
     */
    fun rotateRecentColors(color: Int) {
        recentColorsQueue.addFirst(color)
        if (recentColorsQueue.size > 4) recentColorsQueue.removeLast()
    }

    fun getRecentColors(): IntArray {
        return recentColorsQueue.toIntArray()
    }
}
