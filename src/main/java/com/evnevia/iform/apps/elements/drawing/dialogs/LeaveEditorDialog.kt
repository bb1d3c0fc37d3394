package com.evnevia.iform.apps.elements.drawing.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.evnevia.iform.apps.elements.EditorFragment
import com.evnevia.iform.apps.elements.R

/**
 * Presents the user with a dialog to confirm whether or not they want to leave the property
 * drawing editor without saving changes. [DialogFragment.getParentFragment] is [EditorFragment].
 */
class LeaveEditorDialog : DialogFragment() {

    companion object {
        /**
         * Creates a new [LeaveEditorDialog]
         * @param save When true, this is dialog is for the user to confirm making changes to
         * their sketch after pressing the save button.
         * @return Fully constructed [LeaveEditorDialog].
         */
        fun getInstance(save: Boolean): LeaveEditorDialog {
            val args = Bundle(1)
            args.putBoolean("extra_back_or_save", save)
            return LeaveEditorDialog().apply { arguments = args }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // The flag comes from the arguments, not a field, so a dialog recreated after a
        // configuration change keeps its save or leave mode.
        val action = requireArguments().getBoolean("extra_back_or_save")
        val message: String
        val title: String
        if (action) {
            message = getString(R.string.dialog_save_drawing_message)
            title = getString(R.string.save_button)
        } else {
            message = getString(R.string.dialog_leave_drawing_message)
            title = getString(R.string.dialog_leave_drawing_title)
        }

        val dialog = AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setTitle(title)
                .setPositiveButton(R.string.yes) { _, _ ->
                    if (action) {
                        (requireParentFragment() as EditorFragment<*>).save()
                    } else {
                        (requireParentFragment() as EditorFragment<*>).callback.isEnabled = false
                        // The parent's callback is disabled first, then the back stack is popped,
                        // then back is pressed again.
                        requireActivity().supportFragmentManager.popBackStack()
                        requireActivity().onBackPressed()
                    }
                    // Both branches dismiss here, so Yes always closes the dialog.
                    dismiss()
                }
                .setNegativeButton(R.string.no) { _, _ ->
                    dismiss()
                }
        // Back presses and outside taps do not dismiss it; only Yes or No can.
        setCancelable(false)
        return dialog.create()
    }
}
