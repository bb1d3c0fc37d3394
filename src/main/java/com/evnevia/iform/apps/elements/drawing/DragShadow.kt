package com.evnevia.iform.apps.elements.drawing

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Point
import android.view.View
import kotlin.comparisons.maxOf
import kotlin.comparisons.minOf
import kotlin.math.roundToInt

class DragShadow(view: View) : View.DragShadowBuilder(view) {
    private val matrix = Matrix()
    private val points = floatArrayOf(
        0f, 0f, // top left
        0f, 0f, // top right
        0f, 0f, // bottom right
        0f, 0f  // bottom left
    )

    /**
     * Reads the corners mapped in onProvideShadowMetrics, so that must run first; moving to the
     * rotated top-left corner, then rotating, keeps the view inside the box.
     */
    override fun onDrawShadow(canvas: Canvas?) {
        canvas?.save()
        canvas?.translate(
            points[0] + (canvas.width - view.width) / 2, // translate x
            points[1] + (canvas.height - view.height) / 2 // translate y
        )
        canvas?.rotate(view.rotation) // rotate canvas
        view.draw(canvas)
        canvas?.restore()
    }

    /**
     * Shadow size is the rotated view's bounding box, e.g. a 100x50 view at 90 degrees gives a
     * 50x100 shadow.
     */
    override fun onProvideShadowMetrics(outShadowSize: Point, outShadowTouchPoint: Point) {
        matrix.reset()
        // Save the untransformed corners
        points[0] = 0f
        points[1] = 0f
        points[2] = view.width.toFloat()
        points[3] = 0f
        points[4] = view.width.toFloat()
        points[5] = view.height.toFloat()
        points[6] = 0f
        points[7] = view.height.toFloat()
        // Rotate the corners
        matrix.postRotate(view.rotation, view.width / 2f, view.height / 2f)
        // Apply the rotation to the corners
        matrix.mapPoints(points)
        // Calculate the bounding box of the rotated view.
        val xOffset = minOf(points[0], points[2], points[4], points[6]).roundToInt()
        val width = maxOf(points[0], points[2], points[4], points[6]).roundToInt() - xOffset // width of a rotated view
        val yOffset = minOf(points[1], points[3], points[5], points[7]).roundToInt()
        val height = maxOf(points[1], points[3], points[5], points[7]).roundToInt() - yOffset // height of a rotated view
        outShadowSize.set(width, height)
        // The touch point is the box center, so the shadow is centered under the finger.
        outShadowTouchPoint.set(outShadowSize.x / 2, outShadowSize.y / 2)
    }
}
