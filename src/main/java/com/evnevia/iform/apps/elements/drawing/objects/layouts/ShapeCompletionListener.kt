/*
 * Callback that receives a finished shape's bounds and outline path.
 */
package com.evnevia.iform.apps.elements.drawing.objects.layouts

import android.graphics.Path
import android.graphics.RectF

interface ShapeCompletionListener {
    fun shapeCompleted(rect: RectF, path: Path)
}
