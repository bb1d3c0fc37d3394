/*
 * Layer for shapes drawn by hand. A full-size ShapeDrawView child, created once the view model is
 * set, captures the stroke and calls shapeCompleted with its bounds and path. shapeCompleted
 * copies both into this layer's own rect and path, builds a DrawingShape from them, records the
 * add for undo and centres the shape on the rectangle once it is laid out. Tapping never adds a
 * shape here, because addObject always returns null.
 */
package com.evnevia.iform.apps.elements.drawing.objects.layouts

import android.content.Context
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import com.evnevia.iform.apps.elements.drawing.DrawingViewModel
import com.evnevia.iform.apps.elements.drawing.ShapeDrawView
import com.evnevia.iform.apps.elements.drawing.objects.DrawingObject
import com.evnevia.iform.apps.elements.drawing.objects.DrawingShape
import com.evnevia.iform.apps.elements.drawing.undoredo.AddObjectAction

class DrawingShapeLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet
) : DrawingObjectLayout(context, attrs), ShapeCompletionListener {

    private lateinit var shapeDrawView: ShapeDrawView
    private val rect = RectF()
    private val path = Path()

    /**
     * Must run before any shape is drawn, because shapeDrawView is created only here; each call
     * adds another drawing child.
     */
    override fun setDrawingViewModel(viewModel: DrawingViewModel) {
        super.setDrawingViewModel(viewModel)
        shapeDrawView = ShapeDrawView(context!!, viewModel, this)
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        shapeDrawView.layoutParams = params
        shapeDrawView.currentShape = 1
        addView(shapeDrawView)
    }

    override fun shapeCompleted(rect: RectF, path: Path) {
        hideChildBorders()
        // Copied into fields because createObject takes no parameters and reads rect and path from
        // them.
        this.rect.set(rect)
        this.path.set(path)
        val newShape = createObject()
        newShape.setWillNotDraw(false)
        saveAction(AddObjectAction(this, newShape))
        // Placed at the rectangle's corner right away, so the shape has a position before layout
        // gives it a size.
        newShape.x = rect.left
        newShape.y = rect.top
        addView(newShape)
        if (ViewCompat.isLaidOut(newShape) && !newShape.isLayoutRequested) {
            // Centres on the rectangle's middle; for example, the rectangle (40,60)-(140,100)
            // gives the point (90,80).
            positionObject(newShape, PointF(rect.centerX(), rect.centerY()))
        } else {
            newShape.addOnLayoutChangeListener(object : OnLayoutChangeListener {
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
                    // Reads the rect parameter captured by the listener, not the layer's field.
                    positionObject(newShape, PointF(rect.centerX(), rect.centerY()))
                }
            })
        }
    }

    /**
     * Turns off tap-to-add; shapes come only from shapeCompleted.
     */
    override fun addObject(event: PointF?): DrawingObject? = null

    override fun createObject(): DrawingObject {
        return DrawingShape(context, rect, path, viewModel)
    }
}
