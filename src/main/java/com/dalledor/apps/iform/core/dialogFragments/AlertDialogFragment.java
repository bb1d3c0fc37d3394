/*
 * Shows an alert with a title, a message, a positive button and an optional negative button, and
 * reports which button was pressed to the host through AlertDialogCallback. getInstance packs the
 * caller's texts and the negative-button flag into the fragment's arguments. onCreateDialog reads
 * them back and falls back to string resources for anything absent. The host is cast to
 * AlertDialogCallback when the fragment attaches, so it must implement that interface. Each button
 * dismisses the dialog before notifying the callback.
 */
package com.dalledor.apps.iform.core.dialogFragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.interfaces.AlertDialogCallback;

public class AlertDialogFragment extends DialogFragment {
    public static final String ALERT_FRAGMENT_TITLE_KEY = "alert_fragment_title_key";
    public static final String ALERT_FRAGMENT_MESSAGE_KEY = "alert_fragment_message_key";
    public static final String POS_BUTTON_TEXT_KEY = "pos_button_text_key";
    public static final String NEG_BUTTON_TEXT_KEY = "neg_button_text_key";
    public static final String SHOW_NEG_BUTTON_KEY = "show_cancel_button_key";

    /**
     * Set from the host in onAttach; the button handlers still check it for null before use.
     */
    private AlertDialogCallback mCallback;

    public AlertDialogFragment() {

    }

    /**
     * Create instances here rather than with the bare constructor, because onCreateDialog calls
     * getArguments() without a null check. Null button texts are left out of the bundle so the
     * resource defaults apply later.
     */
    public static AlertDialogFragment getInstance(
            @NonNull String alertTitle,
            @NonNull String alertMessage,
            @Nullable String positiveButtonText,
            boolean showNegativeButton,
            @Nullable String negativeButtonText) {

        AlertDialogFragment fragment = new AlertDialogFragment();

        // Load additional properties into the bundle
        Bundle args = new Bundle(2);
        args.putString(ALERT_FRAGMENT_TITLE_KEY, alertTitle);
        // Stored as a CharSequence to match the getCharSequence read in onCreateDialog.
        args.putCharSequence(ALERT_FRAGMENT_MESSAGE_KEY, alertMessage);
        if (positiveButtonText != null) {
            args.putString(POS_BUTTON_TEXT_KEY, positiveButtonText);
        }
        // Always written, so instances built here never reach the default-true branch in
        // onCreateDialog.
        args.putBoolean(SHOW_NEG_BUTTON_KEY, showNegativeButton);
        if (negativeButtonText != null) {
            args.putString(NEG_BUTTON_TEXT_KEY, negativeButtonText);
        }
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement AlertDialogCallback.
        mCallback = (AlertDialogCallback)context;
    }

    // This method creates an AlertDialog with a positive and an optional negative button
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        CharSequence alertMessage = bundle.getCharSequence(ALERT_FRAGMENT_MESSAGE_KEY);
        boolean showNegativeButton;

        // A missing key means the negative button is shown, for example when arguments were set
        // without the flag.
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
        // getInstance always stores a title, so the notice default is used only for bundles built
        // some other way.
        if (bundle.containsKey(ALERT_FRAGMENT_TITLE_KEY)) {
            title = bundle.getString(ALERT_FRAGMENT_TITLE_KEY);
        } else {
            title = getString(R.string.notice);
        }

        builder.setTitle(title)
                .setMessage(alertMessage)
                .setPositiveButton(pos_button_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Dismiss first so the dialog is closed before the host reacts to the
                        // result.
                        dismiss();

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
     * Older attach callback; it repeats the same cast so the callback is set on either attach
     * path.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallback = (AlertDialogCallback)activity;
    }
}
