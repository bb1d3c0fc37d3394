/*
 * Resizes a DrawingObject by dragging, as a touch listener. ACTION_DOWN stores the start size and
 * touch point. ACTION_MOVE projects the drag onto the object's rotated axes and writes new layout
 * sizes. ACTION_UP recomputes the corner point and records one undo action for the whole gesture.
 */
package com.evnevia.iform.apps.elements.drawing.objects

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.evnevia.iform.apps.elements.drawing.undoredo.ResizeAction
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class Resizer(private val view: DrawingObject) : View.OnTouchListener {

    private var touchStartX: Float = 0f
    private var touchStartY: Float = 0f

    private var leftMargin: Int = 0
    private var topMargin: Int = 0

    private var startWidth: Int = 0
    private var startHeight: Int = 0
    /**
     * Becomes true only once the drag passes the tolerance, so a plain tap saves no resize action.
     */
    private var resized: Boolean = false

    /**
     * Drag distance in raw pixels that either axis must exceed before resizing starts.
     */
    private val tolerance = 5f

    private var dx = 0f
    private var dy = 0f

    private var adjacent = 0f
    private var opposite = 0f

    private var offsetX = 0f
    private var offsetY = 0f

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {

        val params = view.layoutParams as FrameLayout.LayoutParams

        // Events are consumed from here on, so the gesture stays with this listener.
        if (event == null || v == null) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startWidth = view.layoutParams.width
                startHeight = view.layoutParams.height
                touchStartX = event.rawX
                touchStartY = event.rawY
                resized = false
                leftMargin = params.leftMargin
                topMargin = params.topMargin
            }

            MotionEvent.ACTION_MOVE -> {
                if (abs(event.rawX - touchStartX) > tolerance ||
                    abs(event.rawY - touchStartY) > tolerance
                ) {
                    resized = true

                    var touchAngle =
                        Math.toDegrees(atan2((event.rawY - touchStartY).toDouble(), (event.rawX - touchStartX).toDouble())).toFloat()
                    if (touchAngle < 0) {
                        // Adjust the angle to be in the range of 0° to 360°
                        touchAngle += 360
                    }

                    dx = event.rawX - touchStartX
                    dy = event.rawY - touchStartY

                    // Subtracting view.rotation turns the drag into the object's own axes. For
                    // example, at rotation 0 a drag of 30 right and 40 down has length 50 at
                    // 53.13°, giving adjacent 30 and opposite 40. At rotation 90 the same drag
                    // gives adjacent 40 and opposite -30.
                    adjacent = (sqrt(dx * dx + dy * dy) * cos(
                        Math.toRadians(
                            (touchAngle - view.rotation).toDouble()
                        )
                    )).toFloat()

                    opposite = (sqrt(dx * dx + dy * dy) * sin(
                        Math.toRadians(
                            (touchAngle - view.rotation).toDouble()
                        )
                    )).toFloat()

                    // Each projected component is doubled, so the 30/40 drag above adds 60 to the
                    // width and 80 to the height.
                    offsetX = (startWidth + adjacent * 2)
                    offsetY = (startHeight + opposite * 2)

                    // A size of 200 or less is not applied, so that dimension keeps its last
                    // accepted value.
                    if (offsetX > 200) {
                        params.width = offsetX.toInt()
                    }

                    if (offsetY > 200) {
                        params.height = offsetY.toInt()
                    }

                    view.layoutParams = params
                }
            }

            MotionEvent.ACTION_UP -> {
                // Runs on every release, even when nothing was resized.
                view.calculateNewCornerPoint()
                if (resized) {
                    // Stores both the start size and the final size, so the action can restore
                    // either one.
                    view.saveAction(
                        ResizeAction(
                            view.objectModifications.size,
                            startWidth,
                            startHeight,
                            view.layoutParams.width,
                            view.layoutParams.height
                        )
                    )
                }
            }
        }
        return true
    }
}
