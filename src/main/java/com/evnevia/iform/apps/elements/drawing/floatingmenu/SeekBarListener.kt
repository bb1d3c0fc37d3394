package com.evnevia.iform.apps.elements.drawing.floatingmenu

import android.widget.SeekBar

// Keeps the seek bar progress shifted by the correction offset
class SeekBarListener (var actualProgress: Int, val correction: Int) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Only user changes are shifted. For example, progress 0 with correction 1 gives 1, while
        // the constructor value is stored unshifted.
        actualProgress = progress + correction
    }
    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
