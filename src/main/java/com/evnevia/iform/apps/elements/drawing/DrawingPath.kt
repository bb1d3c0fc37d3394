/*
 * Pairs a Path with its Paint; toString shows path emptiness, stroke width, color and alpha.
 */
package com.evnevia.iform.apps.elements.drawing

import android.graphics.Paint
import android.graphics.Path

data class DrawingPath(val path: Path, val paint: Paint){

    override fun toString() = "path is empty: ${path.isEmpty}...paint attrs: ${paint.strokeWidth}, ${paint.color}, ${paint.alpha}"
}
