package com.evnevia.iform.apps.elements.drawing.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputFilter
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.evnevia.iform.apps.elements.R
import com.evnevia.iform.apps.elements.drawing.DrawingViewModel
import com.evnevia.iform.apps.elements.drawing.showKeyboard

/**
 * Presents the user with an [AlertDialog] to edit the content of a [TextData.text] in the
 * property drawing editor. This dialog consists of a single [EditText] and the device keyboard.
 */
class ModifyTextDialog : DialogFragment() {

    companion object {
        /**
         * Creates a new [ModifyTextDialog]
         * @param currentText The initial text of the text object being edited.
         */
        fun getInstance(currentText: String): ModifyTextDialog {
            val args = Bundle(1)
            args.putString("extra_text", currentText)
            return ModifyTextDialog().apply { arguments = args }
        }
    }

    lateinit var editText: EditText

    /**
     * Cancelling submits the current text just like OK, so an edit is kept when the dialog is
     * cancelled. editText is assigned in onCreateDialog, which runs before any cancel.
     */
    override fun onCancel(dialog: DialogInterface) {
        ViewModelProvider(requireParentFragment()).get(DrawingViewModel::class.java)
                .textEntered(editText.text.toString())
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        editText = EditText(requireContext())
        // Caps input at 200 characters. The filter also applies to setText, so longer initial text
        // is cut.
        editText.filters = arrayOf(InputFilter.LengthFilter(200))
        val model = ViewModelProvider(requireParentFragment()).get(DrawingViewModel::class.java)
        val builder = AlertDialog.Builder(requireContext())
                .setView(editText)
                .setPositiveButton(R.string.ok) { _, _ ->
                    model.textEntered(editText.text.toString())
                }

        // A missing argument gives null, which leaves the field empty.
        editText.setText(requireArguments().getString("extra_text"))
        return builder.create()
    }

    /**
     * Focus and keyboard are requested in onResume, after the dialog window exists.
     */
    override fun onResume() {
        super.onResume()
        editText.requestFocus()
        editText.showKeyboard()
    }
}
