/*
 * An abstract seek bar that, each time it draws, copies its listener's value into the drawing view
 * model and then paints a centered label at the top. The field it writes depends on two things:
 * the current drawing state and which subclass this is. setViewModel must run before the first
 * draw, because onDraw and actualProgress read the lateinit viewModel and listener. Subclasses
 * supply the label text, the unit and the listener.
 */
package com.evnevia.iform.apps.elements.drawing.floatingmenu

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatSeekBar

import com.evnevia.iform.apps.elements.R
import com.evnevia.iform.apps.elements.drawing.DrawingFragment.STATE.ERASER
import com.evnevia.iform.apps.elements.drawing.DrawingFragment.STATE.PENCIL
import com.evnevia.iform.apps.elements.drawing.DrawingFragment.STATE.SHAPES
import com.evnevia.iform.apps.elements.drawing.DrawingFragment.STATE.TEXT
import com.evnevia.iform.apps.elements.drawing.DrawingViewModel

abstract class Slider : AppCompatSeekBar {

    lateinit var viewModel: DrawingViewModel
        private set
    private lateinit var listener: SeekBarListener

    private var lastActualProgress = 0
    var initialProgress = 0
        private set

    private val paint = Paint().apply {
        color = Color.WHITE
        textSize = resources.getDimension(R.dimen.attribute_dialog_text_size)
    }

    constructor(context: Context, attrs: AttributeSet? = null, maximum: Int) : super(context, attrs) {
        // The caller's maximum becomes the seek bar's upper bound.
        max = maximum
    }

    public override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        when (viewModel.drawingState.value) {
            PENCIL -> {
                // Opacity is treated as a percent and scaled to 0..255 with integer division, so
                // 50 becomes 12750 / 100 = 127.
                if (this is LineWeightSlider) viewModel.drawingData.pencil.strokeWidth = listener.actualProgress
                else if (this is OpacitySlider) viewModel.drawingData.pencil.alpha = (255 * listener.actualProgress) / 100
            }
            ERASER -> { if (this is LineWeightSlider) viewModel.drawingData.eraser.strokeWidth = listener.actualProgress }
            TEXT -> {
                if (this is FontSizeSlider) {
                    viewModel.drawingData.textData.textSize = listener.actualProgress.toFloat()
                    // The text observer helper is also told the new size, not just the stored text
                    // data.
                    viewModel.textObserverHelper.sizeChanged(0f, listener.actualProgress.toFloat(), false)
                }
            }
            SHAPES -> {
                if (this is LineWeightSlider) {
                    viewModel.drawingData.shape.strokeWidth = listener.actualProgress
                    viewModel.shapeObserverHelper.lineWeightChanged(0f, listener.actualProgress.toFloat(), false)
                }
            }
            else -> {}
        }
        // x is half the width minus half the label width, which centers the label. y is descent
        // minus ascent, one line height, so the whole label sits inside the top edge.
        canvas?.drawText(
            "$message: ${listener.actualProgress} $unit",
            width / 2f - (paint.measureText("$message: ${listener.actualProgress} $unit") / 2f),
            paint.fontMetrics.descent - paint.fontMetrics.ascent, paint
        )
    }

    fun setViewModel(drawingViewModel: DrawingViewModel) {
        viewModel = drawingViewModel
        // The listener must be assigned first, since the next lines and the actualProgress getter
        // read it.
        listener = seekBarListener
        lastActualProgress = listener.actualProgress
        initialProgress = actualProgress
        setOnSeekBarChangeListener(listener)
        // The thumb position is the listener's value minus its correction, so a value of 5 with a
        // correction of 1 puts the thumb at 4.
        progress = listener.actualProgress - listener.correction
    }

    abstract val message: String
    abstract val unit: String
    abstract val seekBarListener: SeekBarListener

    /**
     * Delegates to the listener, so reading it before setViewModel throws.
     */
    val actualProgress: Int
    get() = listener.actualProgress
}
