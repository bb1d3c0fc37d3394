/*
 * A selectable drawing object that wraps a ShapeView built from a path and the view model's
 * current shape settings, sized to the path bounds plus a border on every side. Selecting it
 * through showBorder registers its ShapeObserver with the view model and copies the shape's color,
 * line weight, icon, type and fill back into drawingData, while hideBorder clears the observer.
 * Color and line-weight edits arrive through ShapeObserver, which records undo actions that point
 * at ShapeModifications and replay changes into both the view and the view model.
 */
package com.evnevia.iform.apps.elements.drawing.objects

import android.content.Context
import android.graphics.Path
import android.graphics.RectF
import android.view.View

import androidx.core.view.ViewCompat

import com.evnevia.iform.apps.elements.drawing.ColorObserver
import com.evnevia.iform.apps.elements.drawing.DrawingViewModel
import com.evnevia.iform.apps.elements.drawing.LineWeightObserver
import com.evnevia.iform.apps.elements.drawing.dpToPx
import com.evnevia.iform.apps.elements.drawing.undoredo.ColorChangeAction
import com.evnevia.iform.apps.elements.drawing.undoredo.LineWeightChangeAction

class DrawingShape : DrawingObject {
    lateinit var shapeView: ShapeView
    lateinit var viewModel : DrawingViewModel
    /**
     * Target of the undo/redo actions; it is only handed to those actions, never called here
     * directly.
     */
    private val modifications = ShapeModifications()
    val observer = ShapeObserver()

    constructor(context: Context): super(context)

    constructor(context: Context, rect: RectF, path: Path, viewModel: DrawingViewModel): this(context) {
        this.viewModel = viewModel
        // The new shape registers itself at once, so it becomes the receiver of color and weight
        // changes.
        viewModel.shapeObserverHelper.updateObserver(observer)

        // Border of 30 dp in pixels: a 100x50 rect at density 2 gives a border of 60 and params of
        // 220x170, while the ShapeView keeps the unpadded 100x50.
        val border = 30.dpToPx(context).toInt()
        setParams(
            ((rect.right - rect.left).toInt() + 2 * border),
            ((rect.bottom - rect.top).toInt() + 2 * border)
        )
        shapeView = ShapeView(
            context,
            path,
            (rect.right - rect.left).toInt(),
            (rect.bottom - rect.top).toInt(),
            viewModel.drawingData.shape.fillType,
            viewModel.drawingData.shape.strokeWidth.toFloat(),
            viewModel.drawingData.color,
            viewModel.drawingData.shape.shapeType,
            viewModel.drawingData.shape.shapeIcon
        )
        addView(shapeView)
        // Called after addView so the shape view just added does not cover the object's buttons.
        bringButtonsToFront()
        contentView = shapeView

        // Offset the position by the size of the rotate handle once laid out
        if(ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            x -= binding.objectRotate.width
            y -= binding.objectRotate.height
        } else {
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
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
                    // Removed first so the offset is applied only once; later layout passes would
                    // otherwise keep moving the shape.
                    view.removeOnLayoutChangeListener(this)

                    x -= binding.objectRotate.width
                    y -= binding.objectRotate.height
                }
            })
        }
    }

    override fun hideBorder() {
        super.hideBorder()
        viewModel.shapeObserverHelper.updateObserver(null)
    }

    override fun showBorder() {
        super.showBorder()
        viewModel.shapeObserverHelper.updateObserver(observer)

        viewModel.colorPicked(shapeView.getColor())
        // The pair holds the shape type first and the fill type second.
        val shapeData = shapeView.getShapeType()

        viewModel.drawingData.shape.strokeWidth = shapeView.getLineWeight()
        viewModel.drawingData.shape.shapeIcon = shapeView.getShapeIcon()
        viewModel.drawingData.shape.shapeType = shapeData.first
        viewModel.drawingData.shape.fillType = shapeData.second

        viewModel.drawableChosen(2)
    }

    override val prefix: String
        get() = "shape"


    /**
     * Callbacks replayed by undo/redo that update the view and keep the view model in step with
     * it.
     */
    inner class ShapeModifications() {
        val color  =  object : ObjectColor {
            override fun update(data: Int) {
                shapeView.updateShape(null, data)
                viewModel.colorPicked(data)
            }
        }
        val lineWeight = object : ObjectLineWeight {
            override fun update(data: Float) {
                shapeView.updateShape(data, null)
                // The stroke width is truncated, so 3.7 is stored as 3.
                viewModel.drawingData.shape.strokeWidth = data.toInt()
            }
        }

    }

    inner class ShapeObserver() {
        private val colorObserver = object : ColorObserver {
            override fun onChanged(value: Int) {
                // The comparison runs before updateShape, so the view's color still counts as the
                // previous value and an unchanged color records no action.
                if(value != shapeView.getColor())
                    viewModel.saveAction(ColorChangeAction(modifications.color, value, shapeView.getColor()))
                shapeView.updateShape(null, value)
            }
        }
        private val lineWeightObserver = object : LineWeightObserver {
            override fun onChanged(value: Float) {
                shapeView.updateShape(value, null)
            }
        }

        fun lineWeightChanged(previousValue: Float, newValue: Float, saveState: Boolean) {
            // With saveState false the weight is applied without an undo entry; an unchanged
            // weight is never recorded.
            if(saveState && previousValue != newValue) {
                viewModel.saveAction(LineWeightChangeAction(modifications.lineWeight, previousValue, newValue))
            }
            lineWeightObserver.onChanged(newValue)
        }

        fun colorChanged(newValue: Int) {
            colorObserver.onChanged(newValue)
        }
    }

}
