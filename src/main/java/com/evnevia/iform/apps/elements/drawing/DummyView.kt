package com.evnevia.iform.apps.elements.drawing

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.evnevia.iform.apps.elements.databinding.FragmentDrawingBinding
import com.evnevia.iform.apps.elements.drawing.objects.DrawingObject

/**
 * A view that consumes every touch event it receives. When brought to front it hides the borders
 * of all [DrawingObject] children in the drawing layouts.
 */
class DummyView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * setParentBinding must be called before bringToFront, or this lateinit property throws.
     */
    private lateinit var binding: FragmentDrawingBinding

    // Consume the event by always responding that consumed some event
    override fun onTouchEvent(event: MotionEvent?) = true

    /**
     * Brings this view on top of its siblings so the touch events will be consumed by it,
     * then hides the borders of every [DrawingObject] in the drawing layouts
     */
    override fun bringToFront() {
        // The view is raised first so it takes touches, then the borders are hidden.
        super.bringToFront()

        hideChildren(binding.drawingIconLayout)
        hideChildren(binding.drawingImageOverlayLayout)
        hideChildren(binding.drawingShapeLayout)
        hideChildren(binding.drawingTextLayout)
    }

    private fun hideChildren(parent: ViewGroup) {
        parent.children.forEach {
            // Only direct children that are DrawingObject are affected; other views are skipped.
            if (it is DrawingObject)
                it.hideBorder()
        }
    }

    fun setParentBinding(binding: FragmentDrawingBinding) {
        this.binding = binding
    }
}
