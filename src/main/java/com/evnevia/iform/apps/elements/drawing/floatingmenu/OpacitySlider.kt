/*
 * Slider for pencil opacity shown as a percentage, seeded from the view model's pencil alpha.
 */
package com.evnevia.iform.apps.elements.drawing.floatingmenu

import android.content.Context
import android.util.AttributeSet
import com.evnevia.iform.apps.elements.R
import kotlin.math.roundToInt

class OpacitySlider (context: Context, attrs: AttributeSet? = null, maximum: Int = 99 ) : Slider(context, attrs, maximum) {

    override val seekBarListener: SeekBarListener
        get() {
            // Converts alpha 0 to 255 into a percent, e.g. 128 gives 50.2, rounded to 50;
            // correction 1 maps raw progress 0 to 1.
            return SeekBarListener(actualProgress = (viewModel.drawingData.pencil.alpha / 255.0 * 100).roundToInt(), correction = 1)
        }

    override val message: String
        get() = resources.getString(R.string.dialog_slider_opacity_message)

    override val unit: String
        get() = "%"
}
