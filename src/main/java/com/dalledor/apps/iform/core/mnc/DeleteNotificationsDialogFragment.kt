package com.dalledor.apps.iform.core.mnc

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.dalledor.apps.iform.core.R
import com.dalledor.apps.iform.core.databinding.MncDeleteNotificationsBinding

/**
 * setOnDeleteNotificationClickListener must be called before the dialog can be clicked or
 * dismissed, or the lateinit listener throws.
 */
class DeleteNotificationsDialogFragment : DialogFragment() {
    /**
     * Listener that receives the delete choices made in this dialog
     */
    private lateinit var mClickListener: DeleteNotificationClickListener

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args: Bundle? = arguments
        // requireArguments is reached only when arguments exist, so a missing bundle means false
        // rather than an exception.
        val isSingleDeleting: Boolean =
            if (args != null) requireArguments().getBoolean(EXTRA_DELETING_SINGLE, false) else false

        val delBinding: MncDeleteNotificationsBinding =
            MncDeleteNotificationsBinding.inflate(LayoutInflater.from(context))

        // Single mode hides the choices and shows the confirmation at once, since there is nothing
        // to pick.
        if (isSingleDeleting) {
            delBinding.rgDeleteChoices.visibility = View.GONE
            delBinding.tvDeletingAllType.setText(R.string.deleting_single_noti)
            delBinding.tvNotRecoverable.visibility = View.VISIBLE
            delBinding.llConfirmDelete.visibility = View.VISIBLE
        }
        delBinding.rgDeleteChoices.setOnCheckedChangeListener { v: RadioGroup, checkedId: Int ->
            val checkedViewId = v.checkedRadioButtonId
            when (checkedId) {
                R.id.rb_delete_unread -> {
                    delBinding.tvDeletingAllType.setText(R.string.deleting_all_unread)
                    delBinding.tvNotRecoverable.visibility = View.VISIBLE
                    delBinding.llConfirmDelete.visibility = View.VISIBLE
                }
                R.id.rb_delete_read -> {
                    delBinding.tvDeletingAllType.setText(R.string.deleting_all_read)
                    delBinding.tvNotRecoverable.visibility = View.VISIBLE
                    delBinding.llConfirmDelete.visibility = View.VISIBLE
                }
                R.id.rb_delete_all -> {
                    delBinding.tvDeletingAllType.setText(R.string.deleting_all)
                    delBinding.tvNotRecoverable.visibility = View.VISIBLE
                    delBinding.llConfirmDelete.visibility = View.VISIBLE
                }
                // Any other id, including the -1 sent when the group is cleared, hides the
                // confirmation views.
                checkedViewId -> {
                    v.clearCheck()
                    delBinding.tvDeletingAllType.visibility = View.INVISIBLE
                    delBinding.tvNotRecoverable.visibility = View.INVISIBLE
                    delBinding.llConfirmDelete.visibility = View.INVISIBLE
                }
            }
        }
        val builder = AlertDialog.Builder(requireContext()).apply {
            setTitle(R.string.warning)
            setView(delBinding.root)
            // A null listener here; the real click handling is attached in onResume so the dialog
            // closes only through that handler.
            setPositiveButton(R.string.delete, null)
            setNegativeButton(R.string.cancel_button, null)

        }

        return builder.create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        val args: Bundle? = arguments
        val isSingleDeleting: Boolean =
            if (args != null) requireArguments().getBoolean(EXTRA_DELETING_SINGLE, false) else false
        // Runs on every dismissal in single mode, including the one made by the positive button.
        if (isSingleDeleting) mClickListener.onCancelDelete()
        super.onDismiss(dialog)
    }

    /**
     * Update view elements when the dialog actually opens
     */
    override fun onResume() {
        super.onResume()
        // Buttons and views of an AlertDialog are looked up only after it is shown, hence
        // onResume.
        val title: TextView? = requireDialog().findViewById(R.id.alertTitle)
        title?.gravity = Gravity.CENTER
        val sDialog: AlertDialog = requireDialog() as AlertDialog
        val positiveButton: Button = sDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        // Stays disabled until the confirm checkbox is ticked.
        positiveButton.isEnabled = false
        val delChoices: RadioGroup? =
            sDialog.findViewById<RadioGroup>(R.id.rg_delete_choices)
        // A GONE radio group is still found, so single mode also gets this handler; with nothing
        // checked it falls to ID_DELETE_SINGLE.
        if (delChoices != null) {
            positiveButton.setOnClickListener { v: View? ->
                if (delChoices.checkedRadioButtonId == R.id.rb_delete_unread) mClickListener.onDeleteNotification(
                    ID_DELETE_UNREAD
                ) else if (delChoices.checkedRadioButtonId == R.id.rb_delete_read) mClickListener.onDeleteNotification(
                    ID_DELETE_READ
                ) else if (delChoices.checkedRadioButtonId == R.id.rb_delete_all) mClickListener.onDeleteNotification(
                    ID_DELETE_ALL
                ) else if (arguments != null && requireArguments()
                        .getBoolean(EXTRA_DELETING_SINGLE, false)
                ) mClickListener.onDeleteNotification(ID_DELETE_SINGLE)
                sDialog.dismiss()
            }
        }
        val confirmDeleteBox: CheckBox? = sDialog.findViewById(R.id.cb_delete_confirm)
        confirmDeleteBox?.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            positiveButton.isEnabled = isChecked
        }
    }

    fun setOnDeleteNotificationClickListener(listener: DeleteNotificationClickListener) {
        mClickListener = listener
    }

    /**
     * Type codes passed to onDeleteNotification, and the argument key that selects single mode.
     */
    companion object {
        const val ID_DELETE_UNREAD = 200
        const val ID_DELETE_READ = 300
        const val ID_DELETE_ALL = 400
        const val ID_DELETE_SINGLE = 500

        const val EXTRA_DELETING_SINGLE = "extra_deleting_single"
    }
}
