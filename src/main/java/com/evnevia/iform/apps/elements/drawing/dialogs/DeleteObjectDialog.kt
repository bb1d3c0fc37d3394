/*
 * Confirmation dialog for deleting one drawing object identified by a tag. getInstance stores the
 * tag in the arguments, and the affirm button passes it to deleteObjectDialogClosed on the
 * DrawingViewModel shared with the parent fragment. The negative button only dismisses.
 */
package com.evnevia.iform.apps.elements.drawing.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.evnevia.iform.apps.elements.R
import com.evnevia.iform.apps.elements.drawing.DrawingViewModel

class DeleteObjectDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val viewModel = ViewModelProvider(requireParentFragment()).get(DrawingViewModel::class.java)
        // Null if the dialog was created without getInstance, in which case the affirm button's !!
        // throws.
        val objectTag = requireArguments().getString(EXTRA_TAG)

        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.dialog_delete_object)
            .setMessage(R.string.dialog_delete_object_message)
            .setPositiveButton(R.string.dialog_delete_drawing_affirm) { _, _ ->
                viewModel.deleteObjectDialogClosed(objectTag!!)
                dismiss()
            }
            .setNegativeButton(R.string.menu_no) { _, _ ->
                dismiss()
            }
            .create()
    }

    companion object {
        private const val EXTRA_TAG = "extra_tag"

        /**
         * Use this rather than the constructor so the tag survives fragment recreation through the
         * arguments.
         */
        fun getInstance(tag: String): DeleteObjectDialog {
            val dialog = DeleteObjectDialog()

            val args = Bundle(1)
            args.putString(EXTRA_TAG, tag)

            dialog.arguments = args
            return dialog
        }
    }
}
