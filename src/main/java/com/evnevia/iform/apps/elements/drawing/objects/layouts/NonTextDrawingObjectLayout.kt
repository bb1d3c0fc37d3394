/*
 * Tap handling for layers other than text. Lifting a finger over an existing object highlights
 * that object; lifting over empty space adds a new object there through addObject and highlights
 * the new one instead. Every touch event is consumed.
 */
package com.evnevia.iform.apps.elements.drawing.objects.layouts

import android.content.Context
import android.graphics.PointF
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.view.children
import com.evnevia.iform.apps.elements.drawing.objects.DrawingObject

abstract class NonTextDrawingObjectLayout @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet
) : DrawingObjectLayout(context, attributeSet) {
    /**
     * Holds the hit object only during one ACTION_UP; it is cleared at the end so the next tap
     * starts empty.
     */
    private var hitObject: DrawingObject? = null

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.actionMasked == MotionEvent.ACTION_UP) {
            val hitRect = Rect()
            for (child in children) {
                if (child is DrawingObject) {
                    child.getHitRect(hitRect)
                    // The first DrawingObject in child order whose hit rectangle contains the
                    // point wins; coordinates are truncated, not rounded.
                    if (hitRect.contains(event.x.toInt(), event.y.toInt())) {
                        hitObject = child
                        break
                    }
                }
            }
            val newObj = if (hitObject == null) {
                addObject(PointF(event.x, event.y))
            } else null

            hideChildBorders()
            hitObject?.showBorder()
            newObj?.showBorder()
            hitObject = null
        }
        return true
    }
}
