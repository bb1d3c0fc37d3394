/*
 * Collects a reason and a password for uploading the database and passes both to the host's
 * UploadDbDialogCallback. onCreateDialog inflates the form, fills in the reason from EXTRA_REASON
 * and registers both buttons with null listeners. onResume then sets the buttons' click handlers
 * directly, so a failed check keeps the dialog open. submit requires both fields to be non-empty,
 * shows a toast otherwise, and hides the keyboard in either case.
 */
package com.dalledor.apps.iform.core.dialogFragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.interfaces.UploadDbDialogCallback;

public class UploadDbDialogFragment extends DialogFragment {

    public static final String EXTRA_REASON = "extra_reason";

    private UploadDbDialogCallback mCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement
        // UploadDbDialogCallback.
        mCallback = (UploadDbDialogCallback) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallback = (UploadDbDialogCallback) activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The reason is optional; when it is null the field keeps the layout's content.
        String reason = getArguments().getString(EXTRA_REASON);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());

        //inflate custom view
        View customView = inflater.inflate(R.layout.dialog_upload_database, null, false);

        EditText editText = customView.findViewById(R.id.et_db_upload_reason);

        if (reason != null) {
            editText.setText(reason);
        }

        // Turning off horizontal scrolling and capping lines at 4 lets a long reason wrap onto up
        // to four visible lines instead of one scrolling line.
        editText.setHorizontallyScrolling(false);
        editText.setMaxLines(4);

        dialogBuilder.setView(customView);
        dialogBuilder.setTitle(getString(R.string.upload_db_title));


        // With a null listener the AlertDialog would still dismiss on a click; onResume replaces
        // the button's own OnClickListener so the dialog only closes when submit succeeds.
        dialogBuilder.setPositiveButton(R.string.submit_button, null);
        dialogBuilder.setNegativeButton(R.string.cancel_button, null);

        AlertDialog dialog = dialogBuilder.create();

        return dialog;
    }

    private void submit(EditText reason, EditText password) {
        // Both fields must be non-empty, and whitespace counts as content. For example, reason "x"
        // with an empty password shows the toast and leaves the dialog open.
        if (!reason.getText().toString().isEmpty() && !password.getText().toString().isEmpty()) {

            mCallback.onPasswordSubmit(reason.getText().toString(), password.getText().toString());
            dismiss();
        } else {
            Toast.makeText(getActivity(), R.string.all_fields_required, Toast.LENGTH_LONG).show();
        }

        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // The password field's window token is used to hide the keyboard, whether or not the
        // submit went through.
        imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
    }


    @Override
    public void onResume() {
        super.onResume();

        //center the dialog title
        int alertTitleId = androidx.appcompat.R.id.alertTitle;

        // The title view is looked up by the appcompat id and may be absent, so it is centred only
        // when found.
        TextView titleTv = (TextView) getDialog().findViewById(alertTitleId);

        if (titleTv != null) {
            titleTv.setGravity(Gravity.CENTER);
        }


        AlertDialog dialog = (AlertDialog) getDialog();
        final EditText reasonEt = (EditText) dialog.findViewById(R.id.et_db_upload_reason);
        final EditText passwordEt = (EditText) dialog.findViewById(R.id.et_db_upload_password);

        Button posButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        // If either field is not found, no handlers are set and the buttons keep the dialog's
        // default dismiss-on-click behaviour.
        if (reasonEt != null && passwordEt != null) {
            posButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submit(reasonEt, passwordEt);
                }
            });

            Button negButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            negButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            //action listener for keyboard
            passwordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // The Done key on the password field submits the same way as the positive
                    // button; returning true consumes the action, and other actions fall through.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        submit(reasonEt, passwordEt);
                        return true;
                    }

                    return false;
                }
            });
        }

    }
}
