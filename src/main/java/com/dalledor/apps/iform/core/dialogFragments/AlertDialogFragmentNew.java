/*
 * Builds the same alert as AlertDialogFragment, from arguments with string-resource defaults, but
 * takes its callback from setOnCallBackListener instead of casting the host. Any object can
 * therefore receive the button result, and the host needs no particular interface. The listener
 * lives only in a field. A fragment re-created by the system starts with it null until the setter
 * is called again, and then the buttons only dismiss.
 */
package com.dalledor.apps.iform.core.dialogFragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.interfaces.AlertDialogCallback;

public class AlertDialogFragmentNew extends DialogFragment {
    public static final String ALERT_FRAGMENT_TITLE_KEY = "alert_fragment_title_key";
    public static final String ALERT_FRAGMENT_MESSAGE_KEY = "alert_fragment_message_key";
    public static final String POS_BUTTON_TEXT_KEY = "pos_button_text_key";
    public static final String NEG_BUTTON_TEXT_KEY = "neg_button_text_key";
    public static final String SHOW_NEG_BUTTON_KEY = "show_cancel_button_key";

    /**
     * Null until setOnCallBackListener is called; no attach-time cast ever sets it.
     */
    private AlertDialogCallback mCallback;

    public AlertDialogFragmentNew() {

    }

    /**
     * onCreateDialog reads getArguments() without a null check, so instances must come from here.
     * Null button texts are omitted so the defaults apply.
     */
    public static AlertDialogFragmentNew getInstance(
            @NonNull String alertTitle,
            @NonNull String alertMessage,
            @Nullable String positiveButtonText,
            boolean showNegativeButton,
            @Nullable String negativeButtonText) {

        AlertDialogFragmentNew fragment = new AlertDialogFragmentNew();

        // Load additional properties into the bundle
        Bundle args = new Bundle(2);
        args.putString(ALERT_FRAGMENT_TITLE_KEY, alertTitle);
        args.putCharSequence(ALERT_FRAGMENT_MESSAGE_KEY, alertMessage);
        if (positiveButtonText != null) {
            args.putString(POS_BUTTON_TEXT_KEY, positiveButtonText);
        }
        // Always stored, so the default-true branch in onCreateDialog is reached only for bundles
        // built elsewhere.
        args.putBoolean(SHOW_NEG_BUTTON_KEY, showNegativeButton);
        if (negativeButtonText != null) {
            args.putString(NEG_BUTTON_TEXT_KEY, negativeButtonText);
        }
        fragment.setArguments(args);

        return fragment;
    }

    // This method creates an AlertDialog with a positive and an optional negative button
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        CharSequence alertMessage = bundle.getCharSequence(ALERT_FRAGMENT_MESSAGE_KEY);
        boolean showNegativeButton;

        if (bundle.containsKey(SHOW_NEG_BUTTON_KEY)) {
            showNegativeButton = bundle.getBoolean(SHOW_NEG_BUTTON_KEY);
        } else {
            showNegativeButton = true;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String pos_button_text;
        // Check the bundle to see if a positive button text has been defined. If not, use the default.
        if (bundle.containsKey(POS_BUTTON_TEXT_KEY)) {
            pos_button_text = bundle.getString(POS_BUTTON_TEXT_KEY);
        } else {
            pos_button_text = getString(R.string.ok);
        }

        String title;
        // Always present for factory-built instances; the notice string is only a fallback.
        if (bundle.containsKey(ALERT_FRAGMENT_TITLE_KEY)) {
            title = bundle.getString(ALERT_FRAGMENT_TITLE_KEY);
        } else {
            title = getString(R.string.notice);
        }

        builder.setTitle(title)
                .setMessage(alertMessage)
                .setPositiveButton(pos_button_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Dismiss before notifying so the listener sees a closed dialog.
                        dismiss();

                        // Covers the case where no listener was ever set, or it was lost on
                        // re-creation.
                        if(mCallback != null){
                            mCallback.onAlertDialogOk();
                        }
                    }
                });

        if (showNegativeButton) {
            String neg_button_text;

            if (bundle.containsKey(NEG_BUTTON_TEXT_KEY)) {
                neg_button_text = bundle.getString(NEG_BUTTON_TEXT_KEY);
            } else {
                neg_button_text = getString(R.string.cancel_button);
            }

            builder.setNegativeButton(neg_button_text, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dismiss();

                    if(mCallback != null){
                        mCallback.onAlertDialogCancel();
                    }
                }
            });
        }

        return builder.create();
    }

    /**
     * The click handlers read the field when pressed, so the most recently set listener receives
     * the result.
     */
    public void setOnCallBackListener(AlertDialogCallback mCallback){
        AlertDialogFragmentNew.this.mCallback = mCallback;
    }
}
