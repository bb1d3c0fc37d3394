/*
 * Draws a stored Path as a ShapeDrawable stretched over the view. The full constructor copies the
 * path and stores its size, fill type, shape type and icon, then chooses between fill and stroke
 * paint. It builds the drawable through updateShape, at once if the view is already laid out and
 * otherwise after the first layout. Later calls to updateShape can change only the color or the
 * line weight, and they rebuild the drawable from the stored path and the current paint.
 */
package com.evnevia.iform.apps.elements.drawing.objects

import android.content.Context
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.PathShape
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat
import com.evnevia.iform.apps.elements.drawing.ShapeDrawView
import com.evnevia.iform.apps.elements.drawing.dpToPx

class ShapeView(context: Context) : AppCompatImageView(context) {
    private val path = Path()
    private var paint = Paint().apply {
        isDither = true
        isAntiAlias = true
        strokeCap = Paint.Cap.SQUARE
    }
    /**
     * These keep their -1 defaults when only the one-argument constructor is used.
     */
    private var fillType = -1
    private var shapeWidth = -1
    private var shapeHeight = -1
    private var shapeIcon: Drawable? = null
    private var shapeType: Int = -1

    init {
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ).apply {
            gravity = Gravity.CENTER
            val margin = dpToPx(30, context).toInt()
            setMargins(margin, margin, margin, margin)
        }

        // FIT_XY scales the drawable from its shapeWidth×shapeHeight size to whatever size the
        // layout gives.
        scaleType = ImageView.ScaleType.FIT_XY
    }

    constructor (
        context: Context, path: Path,
        width: Int,
        height: Int,
        fillType: Int,
        lineWeight: Float,
        color: Int,
        shapeType: Int,
        shapeIcon: Drawable?
    ) : this(context) {
        // The path is copied, so later edits to the caller's Path do not change this view.
        this.path.set(path)
        this.fillType = fillType
        shapeWidth = width
        shapeHeight = height
        this.shapeIcon = shapeIcon
        this.shapeType = shapeType

        // fill type 10 is a filled shape, anything else is drawn as an outline
        paint.style =
            if (fillType == ShapeDrawView.FILL) Paint.Style.FILL else Paint.Style.STROKE

        // Delay until laid out to make updates in updateShape() take effect with correct height/width
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            updateShape(lineWeight, color)
        } else {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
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
                    // The listener removes itself, so the shape is built only on the first layout
                    // pass.
                    v.removeOnLayoutChangeListener(this)
                    updateShape(lineWeight, color)
                }
            })
        }
    }

    fun updateShape(
        lineWeight: Float? = null,
        color: Int? = null
    ) {
        if (color != null) paint.color = color
        // A null argument keeps the current paint value, so updateShape() with no arguments just
        // rebuilds the drawable.
        if (lineWeight != null) paint.strokeWidth = lineWeight

        val shapeDrawable = ShapeDrawable(
            PathShape(path, shapeWidth.toFloat(), shapeHeight.toFloat())
        )
        // The drawable gets a copy of the paint, so any later paint change shows only after
        // another updateShape.
        shapeDrawable.paint.set(paint)
        shapeDrawable.intrinsicWidth = shapeWidth
        shapeDrawable.intrinsicHeight = shapeHeight
        setImageDrawable(shapeDrawable)
    }

    fun getColor() = paint.color

    /**
     * The stroke width is truncated, so 2.7 is reported as 2.
     */
    fun getLineWeight() = paint.strokeWidth.toInt()

    fun getShapeIcon() = shapeIcon

    fun getShapeType() = Pair(shapeType, fillType)
}
