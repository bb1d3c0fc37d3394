/*
 * Layer for text objects. A tap stores its position and asks the view model to start text entry
 * with an empty string; addNewText then places a DrawingText with the entered text at the stored
 * point. This layer's addObject follows the base version but always creates an object.
 * setKeyboardIcon must be called before any text is created, because every DrawingText receives
 * that icon.
 */
package com.evnevia.iform.apps.elements.drawing.objects.layouts

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.core.view.ViewCompat
import com.evnevia.iform.apps.elements.drawing.objects.DrawingObject
import com.evnevia.iform.apps.elements.drawing.objects.DrawingText
import com.evnevia.iform.apps.elements.drawing.undoredo.AddObjectAction

class DrawingTextLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet
) : DrawingObjectLayout(context, attrs) {

    /**
     * Last tap position, shared by onTouchEvent and addNewText; it is reset to (0, 0) after each
     * text is added.
     */
    private val point = PointF()

    private lateinit var keyboardIcon: ImageView

    private fun showKeyboardIcon() {
        keyboardIcon.visibility = VISIBLE
    }

    /**
     * Blank input adds nothing and leaves the stored point and the keyboard icon unchanged.
     */
    fun addNewText(text: String) {
        if (!text.isBlank()) {
            // The cast holds because createObject here always builds a DrawingText.
            val textObject = addObject(point) as DrawingText
            textObject.textView.text = text
            point.set(0F, 0F)
            showKeyboardIcon()
        }
    }

    override fun createObject(): DrawingObject {
        return DrawingText(context, viewModel, keyboardIcon)
    }

    override fun addObject(event: PointF?): DrawingObject? {
        event ?: return null

        // Copied because addNewText resets the shared point right after this returns, before any
        // deferred layout callback runs.
        val point = PointF(event.x, event.y)
        val obj = createObject()
        obj.setWillNotDraw(false)
        saveAction(AddObjectAction(this, obj))
        addView(obj)
        if (ViewCompat.isLaidOut(obj) && !obj.isLayoutRequested) {
            positionObject(obj, point)
        } else {
            obj.addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    view.removeOnLayoutChangeListener(this)
                    positionObject(obj, point)
                }
            })
        }
        return obj
    }

    /**
     * Consumes every event so the rest of the gesture reaches this layer; only the finger lift
     * records a point and starts text entry.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.actionMasked == MotionEvent.ACTION_UP) {
            point.set(event.x, event.y)
            viewModel.createText("")
        }
        return true
    }

    fun setKeyboardIcon(icon: ImageView) {
        keyboardIcon = icon
    }
}
