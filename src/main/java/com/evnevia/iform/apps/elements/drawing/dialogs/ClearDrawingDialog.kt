/*
 * Confirmation dialog for clearing the drawing: the affirm button notifies the DrawingViewModel
 * shared with the parent fragment and closes, and the negative button only dismisses.
 */
package com.evnevia.iform.apps.elements.drawing.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.evnevia.iform.apps.elements.R
import com.evnevia.iform.apps.elements.drawing.DrawingViewModel

class ClearDrawingDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireParentFragment throws if this dialog was not shown through a parent fragment's
        // child fragment manager.
        val viewModel = ViewModelProvider(requireParentFragment()).get(DrawingViewModel::class.java)

        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.dialog_delete_drawing_title)
            .setMessage(R.string.dialog_delete_drawing_message)
            .setPositiveButton(R.string.dialog_delete_drawing_affirm) { _, _ ->
                viewModel.clearDrawingDialogClosed()
                dismiss()
            }
            .setNegativeButton(R.string.menu_no) { _, _ ->
               dismiss()
            }
            .create()
    }
}
