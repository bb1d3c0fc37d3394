/*
 * Slider for stroke width of the pencil, eraser or shape tool, whichever the drawing state
 * selects. Each read of seekBarListener creates a new listener seeded with that tool's width.
 */
package com.evnevia.iform.apps.elements.drawing.floatingmenu

import android.content.Context
import android.util.AttributeSet
import com.evnevia.iform.apps.elements.R
import com.evnevia.iform.apps.elements.drawing.DrawingFragment

class LineWeightSlider(context: Context, attrs: AttributeSet? = null, maximum: Int = 99 ) : Slider(context, attrs, maximum) {

    override val seekBarListener: SeekBarListener
        get() {
            // Correction 1 maps raw progress 0 to width 1.
            return SeekBarListener(correction = 1, actualProgress = when (viewModel.drawingState.value) {
                DrawingFragment.STATE.PENCIL -> viewModel.drawingData.pencil.strokeWidth
                DrawingFragment.STATE.ERASER -> viewModel.drawingData.eraser.strokeWidth
                // Any other state, including null, throws, so this slider may only be read in one
                // of these three states.
                DrawingFragment.STATE.SHAPES -> viewModel.drawingData.shape.strokeWidth
                else -> throw IllegalArgumentException("${viewModel.drawingState.value} has no line weight attribute")
            })
        }

    override val message: String
        get() = resources.getString(R.string.dialog_slider_size_message)

    override val unit: String
        get() = "pt"
}
