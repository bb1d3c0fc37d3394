/*
 * Builds the palette of seven shape previews, each drawn in the current drawing color, and turns a
 * tapped preview into shape settings on the shared view model. loadAdapterData fills the inherited
 * adapter in a fixed order. onItemSelected reads the tapped position against that same order, so
 * the list and both when blocks must change together. A selection writes the icon, a name, a shape
 * type and a fill type into viewModel.drawingData.shape before the parent chooser runs.
 */
package com.evnevia.iform.apps.elements.drawing.dialogs

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.PathShape
import com.evnevia.iform.apps.elements.drawing.ShapeDrawView
import com.evnevia.iform.apps.elements.drawing.dpToPx

/**
 * Presents the user with a dialog displaying all available shapes to choose from.
 */
class ShapeChooserDialog : ChooserDialog() {

    // Width of the path for the different line types.
    private val stroke = 10F

    /**
     * Each preview takes the drawing color held at the moment this runs.
     */
    override fun loadAdapterData() {
        // outline square
        val outlineSquare = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // A transparent fill with a colored stroke gives an outline; the filled versions below
            // set only the color.
            setColor(ColorStateList.valueOf(Color.TRANSPARENT))
            setStroke(stroke.toInt(), ColorStateList.valueOf(viewModel.drawingData.color))
        }


        // fill square
        val fillSquare = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(ColorStateList.valueOf(viewModel.drawingData.color))
        }

        // One Path is drawn, copied, reset and redrawn for both triangles; dim is the side of the
        // square box the PathShape scales from.
        val path = Path()
        val dim = dpToPx(75, requireContext())
        val half = dim / 2

        // Outline Triangle
        path.moveTo(half, 0F + stroke)
        // The outline's corners sit stroke pixels inside the box so the stroke is not cut off at
        // the edges; with dim 200 they are (100, 10), (190, 190) and (10, 190).
        path.lineTo(dim - stroke, dim - stroke)
        path.lineTo(0F + stroke, dim - stroke)
        path.close()

        // Path(path) copies the outline so the reset below does not change this drawable;
        // intrinsic sizes of -1 leave it with no fixed size, so it fills the bounds it is given.
        val outlineTriangle = ShapeDrawable(PathShape(Path(path), dim, dim)).apply {
            intrinsicWidth = -1
            intrinsicHeight = -1
        }
        outlineTriangle.paint.set(Paint().apply {
                flags = Paint.ANTI_ALIAS_FLAG
                color = viewModel.drawingData.color
                style = Paint.Style.STROKE
                strokeWidth = this@ShapeChooserDialog.stroke
            }
        )
        path.reset()

        // Fill Triangle
        path.moveTo(half, 0F)
        // The filled triangle has no stroke, so it spans the full box from (half, 0); path is not
        // reused after this, so it goes in without a copy.
        path.lineTo(dim, dim)
        path.lineTo(0F, dim)
        path.close()

        val fillTriangle = ShapeDrawable(PathShape(path, dim, dim)).apply {
            intrinsicWidth = -1
            intrinsicHeight = -1
        }

        fillTriangle.paint.set(Paint()
            .apply {
                flags = Paint.ANTI_ALIAS_FLAG
                color = viewModel.drawingData.color
                style = Paint.Style.FILL
            }
        )


        val outlineCircle = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(ColorStateList.valueOf(Color.TRANSPARENT))
            setStroke(stroke.toInt(), ColorStateList.valueOf(viewModel.drawingData.color))
        }

        val fillCircle = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(ColorStateList.valueOf(viewModel.drawingData.color))
        }

        val line = GradientDrawable().apply {
            shape = GradientDrawable.LINE
            setStroke(stroke.toInt(), ColorStateList.valueOf(viewModel.drawingData.color))
        }

        // This order fixes the positions 0 to 6 that onItemSelected decodes.
        adapter.updateData(listOf(
            ChooserItem.ShapeItem(outlineSquare),
            ChooserItem.ShapeItem(fillSquare),
            ChooserItem.ShapeItem(outlineTriangle),
            ChooserItem.ShapeItem(fillTriangle),
            ChooserItem.ShapeItem(outlineCircle),
            ChooserItem.ShapeItem(fillCircle),
            ChooserItem.ShapeItem(line),
        ))
    }

    override fun onItemSelected(item: ChooserItem, position: Int) {
        viewModel.drawingData.shape.shapeIcon = item.drawable
        viewModel.drawingData.shape.shape = when (position) {
            0 -> "outlinesquare"
            1 -> "fillsquare"
            2 -> "outlinetriangle"
            3 -> "filltriangle"
            4 -> "outlinecircle"
            5 -> "fillcircle"
            6 -> "line"
            else -> throw IllegalArgumentException("Invalid shape")
        }

        // Uses the same position mapping as above; for example, position 3 gives the name
        // filltriangle and the pair TRIANGLE with FILL.
        val (type, fillType) = when (position) {
            0 -> ShapeDrawView.RECTANGLE to ShapeDrawView.STROKE
            1 -> ShapeDrawView.RECTANGLE to ShapeDrawView.FILL
            2 -> ShapeDrawView.TRIANGLE to ShapeDrawView.STROKE
            3 -> ShapeDrawView.TRIANGLE to ShapeDrawView.FILL
            4 -> ShapeDrawView.CIRCLE to ShapeDrawView.STROKE
            5 -> ShapeDrawView.CIRCLE to ShapeDrawView.FILL
            6 -> ShapeDrawView.LINE to ShapeDrawView.STROKE
            else -> throw IllegalArgumentException("Invalid Shape")
        }
        viewModel.drawingData.shape.shapeType = type
        viewModel.drawingData.shape.fillType = fillType
        super.onItemSelected(item, position)
    }
}
