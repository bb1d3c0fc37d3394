/*
 * Lets the user rotate a DrawingObject by dragging on it. A down event records the raw touch point
 * and the view's rotation. Each move that has left the tolerance zone sets the rotation to the
 * finger's angle around the view's on-screen center, minus an offset worked out on the gesture's
 * first such move. An up event has the view recompute its corner points and saves a RotationAction
 * when the rotation changed; it also resets isFirstMove and centerPoint so the next gesture starts
 * fresh.
 */
package com.evnevia.iform.apps.elements.drawing.objects

import android.graphics.Matrix
import android.graphics.PointF
import android.view.MotionEvent
import android.view.View
import com.evnevia.iform.apps.elements.drawing.undoredo.RotationAction
import kotlin.math.abs
import kotlin.math.atan2

class Rotator(private val view: DrawingObject) : View.OnTouchListener {
    private var isFirstMove = true
    private var angleAdjustment = 0f

    private var startRotation = 0f

    private var x = 0f
    private var y = 0f

    private var width = 0
    private var height = 0

    private var centerX = 0f;
    private var centerY = 0f;

    private var startX = 0f
    private var startY = 0f

    private val tolerance = 5.0f

    private val matrix = Matrix()
    private var centerPoint: PointF? = null
    private var dx = 0f
    private var dy = 0f

    /**
     * Returns the direction from screenPoint toward centerPoint in degrees, between -180 and 180.
     * For example, point (0,0) with center (200,100) gives atan2(100,200), about 26.57.
     */
    private fun getAngle(screenPoint: PointF, centerPoint: PointF): Double {
        val dx = centerPoint.x - screenPoint.x
        val dy = centerPoint.y - screenPoint.y

        val inRads = atan2(dy, dx)

        return Math.toDegrees(inRads.toDouble())
    }

    private fun getCenterPoint(): PointF {
        // center of the view in screen coordinates
        val location = intArrayOf(0, 0)
        view.getLocationOnScreen(location)
        var pivotX = location[0] + view.width / 2
        var pivotY = location[1] + view.height / 2
        return PointF(pivotX.toFloat(), pivotY.toFloat())
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event == null) {
            return false
        }

        val action = event.actionMasked

        when (action) {

            MotionEvent.ACTION_DOWN -> {
                startX = event.rawX
                startY = event.rawY
                startRotation = view.rotation
            }

            MotionEvent.ACTION_UP -> {
                centerPoint = null //center point must be set on new object, it could have moved
                    view.calculateNewCornerPoint()
                // A tap, or a drag that never leaves the tolerance zone, leaves rotation
                // unchanged, so no undo entry is saved.
                if (startRotation != view.rotation) {
                    view.saveAction(RotationAction(view.objectModifications.rotation, startRotation, view.rotation))
                }
                isFirstMove = true
            }

            MotionEvent.ACTION_MOVE -> {
                //Ignore some small movement tolerance
                dx = abs(event.rawX - startX)
                dy = abs(event.rawY - startY)
                // The distance is measured from the down point, not the previous move, so a finger
                // that drifts back within 5 pixels stops updating the rotation.
                if (dx > tolerance || dy > tolerance) {
                    if (isFirstMove) {

                        view.rotation = 0f

                        isFirstMove = false

                        x = view.x
                        y = view.y

                        width = view.width
                        height = view.height
                        centerX = x + width / 2
                        centerY = y + height / 2

                        // With the view at x=0, y=0 and a size of 200×100, the center is (100,50)
                        // and the offset is about 26.57°. A finger on the line from the top-left
                        // corner through the center then gives a rotation of 0.
                        angleAdjustment = getAngle(
                            PointF(x, y),
                            PointF(centerX, centerY)
                        ).toFloat()
                    }

                    if (centerPoint == null) {
                        centerPoint = getCenterPoint()
                    }

                    view.rotation = (getAngle(PointF(event.rawX, event.rawY), centerPoint!!) - angleAdjustment).toFloat()
                }
            }

        }
        // Every non-null event is consumed, so the down is claimed and the move and up events keep
        // arriving here.
        return true
    }


}
