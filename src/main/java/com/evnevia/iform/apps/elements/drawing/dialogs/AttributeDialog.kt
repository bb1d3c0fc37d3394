/*
 * Base class for attribute dialogs: cancelling reports the dialog's type code to the
 * DrawingViewModel scoped to the parent fragment, and resuming makes the window transparent and
 * undimmed.
 */
package com.evnevia.iform.apps.elements.drawing.dialogs

import android.content.DialogInterface
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.evnevia.iform.apps.elements.drawing.DrawingViewModel

abstract class AttributeDialog : DialogFragment() {
    /**
     * Code sent on cancel; it stays -1 unless a subclass or caller assigns one of the companion
     * constants.
     */
    var type = -1

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        ViewModelProvider(requireParentFragment())
            .get(DrawingViewModel::class.java)
            .attributeDialogClosed(type)
    }

    override fun onResume() {
        super.onResume()
        val window = dialog?.window
        val params = window?.attributes

        // The dim flag stays set but with zero amount, so content behind shows undarkened.
        params?.dimAmount = 0.0f
        params?.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND

        window?.attributes = params
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    companion object {
        const val LINE_WEIGHT = 1
        const val OPACITY = 2
        const val FONT_SIZE = 3
        const val FONT_TYPE = 4
    }
}
