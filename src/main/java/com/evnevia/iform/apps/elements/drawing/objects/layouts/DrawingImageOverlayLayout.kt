/*
 * Adds an image overlay built from the view model's pending URI data and places it at this
 * layout's center. If no URI is pending, addObject returns null. Otherwise it hides the other
 * children's borders, records an AddObjectAction for undo, adds the view and clears the pending
 * URI, then positions the object once it has been laid out. addOverlay passes no touch point,
 * since the position is always the center.
 */
package com.evnevia.iform.apps.elements.drawing.objects.layouts

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import androidx.core.view.ViewCompat
import com.evnevia.iform.apps.elements.drawing.DrawingViewModel
import com.evnevia.iform.apps.elements.drawing.objects.DrawingImageOverlay
import com.evnevia.iform.apps.elements.drawing.objects.DrawingObject
import com.evnevia.iform.apps.elements.drawing.undoredo.AddObjectAction

class DrawingImageOverlayLayout(context: Context, attrs: AttributeSet) : NonTextDrawingObjectLayout(context, attrs) {
    override fun addObject(event: PointF?): DrawingObject? {
        if (viewModel.uriData is DrawingViewModel.UriData.UriDataNone) {
            return null
        }
        hideChildBorders()
        val drawToolObject: DrawingObject = createObject()
        viewModel.saveAction(AddObjectAction(this, drawToolObject))
        addView(drawToolObject)
        // Clearing the URI means a second addOverlay with no new URI data returns null.
        viewModel.uriData = DrawingViewModel.UriData.UriDataNone
        // wait till newly added object gets laid out to position it
        if (ViewCompat.isLaidOut(drawToolObject) && !drawToolObject.isLayoutRequested) {
            positionObject(drawToolObject, PointF(width/2f,height/2f))
        } else {
            drawToolObject.addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    // Here width and height belong to this layout, so an 800×600 layout places the
                    // object at (400,300).
                    positionObject(drawToolObject, PointF(width/2f,height/2f))
                }
            })
        }
        return drawToolObject
    }

    fun addOverlay() {
        addObject(null)
    }

    /**
     * This reads uriData at call time, which is why addObject calls it before clearing the pending
     * URI.
     */
    override fun createObject(): DrawingObject {
        val uriData = viewModel.uriData
        return DrawingImageOverlay(context, uriData)
    }
}
