package com.dalledor.apps.iform.core.dialogFragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dalledor.apps.iform.core.R;

/**
 * Shown (tag "sync_dialog_fragment") while a sync runs: the current step's text and a button that
 * asks the activity to cancel the sync. The activity dismisses it when the sync ends.
 */
public class SyncDialogFragment extends DialogFragment {

    public interface CancelSyncCallback {
        void cancelSync();
    }

    private String mMessage = "";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(mMessage)
                .setNegativeButton(R.string.cancel_button, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set here so that the button does not close the dialog before the sync has stopped.
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> {
            if (getActivity() instanceof CancelSyncCallback) {
                ((CancelSyncCallback) getActivity()).cancelSync();
            }
        });
    }

    public void setMessage(String message) {
        mMessage = message;
        if (getDialog() != null) {
            ((AlertDialog) getDialog()).setMessage(message);
        }
    }
}
