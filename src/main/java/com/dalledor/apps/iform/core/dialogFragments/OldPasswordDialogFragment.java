/*
 * Asks for an old password in a custom layout and reports the user's choice to the host, which
 * must implement OldPasswordCallback. The layout's own buttons stand in for AlertDialog buttons.
 * Submit sends the typed text, the delete button asks the host to delete the database, and cancel
 * only closes the dialog. Each path dismisses the dialog before it calls the host.
 */
package com.dalledor.apps.iform.core.dialogFragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.interfaces.OldPasswordCallback;

public class OldPasswordDialogFragment extends DialogFragment {

    private OldPasswordCallback mCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException if the host does not implement OldPasswordCallback.
        mCallback = (OldPasswordCallback) context;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mCallback = (OldPasswordCallback) activity;

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // The root is inflated with no parent because setView hands it to the dialog.
        View view = inflater.inflate(R.layout.fragment_old_password_dialog, null);

        final EditText oldPassword = (EditText) view.findViewById(R.id.old_password);

        Button submitButton = (Button) view.findViewById(R.id.submit);
        Button cancelButton = (Button) view.findViewById(R.id.cancel);
        Button deleteDb = (Button) view.findViewById(R.id.delete_db);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

                // No check is made here, so an empty field reaches the host as "".
                mCallback.onOldPasswordEntered(oldPassword.getText().toString());
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        deleteDb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

                // The host receives no password on this path, only the request to delete.
                mCallback.onDeleteDatabase();

            }
        });

        builder.setView(view);

        return builder.create();

    }
}
