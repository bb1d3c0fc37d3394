/*
 * Slider for text size in points whose starting value comes from the view model's current text
 * size, truncated to an integer, e.g. 12.7 becomes 12.
 */
package com.evnevia.iform.apps.elements.drawing.floatingmenu

import android.content.Context
import android.util.AttributeSet
import com.evnevia.iform.apps.elements.R

class FontSizeSlider (context: Context, attrs: AttributeSet? = null, maximum: Int = 72 ) : Slider(context, attrs, maximum) {

    override val seekBarListener: SeekBarListener
        get() {
            // Each read creates a fresh listener. Correction 8 maps raw seek bar progress 0 to 8
            // pt.
            return SeekBarListener(viewModel.drawingData.textData.textSize.toInt(), correction = 8)
        }

    override val message: String
        get() = resources.getString(R.string.dialog_slider_size_message)

    override val unit: String
        get() = "pt"
}
