/*
 * Shows a wait dialog with no buttons, with an optional title and message. getInstance puts only
 * non-null strings into the arguments. onCreateDialog decides by key presence: a missing title
 * falls back to the refreshing string, and a missing message leaves the layout's text as it is.
 */
package com.dalledor.apps.iform.core.dialogFragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dalledor.apps.iform.core.R;

public class PleaseWaitDialogFragment extends DialogFragment {
    //constants
    public static final String TITLE_EXTRA = "title_extra";
    public static final String MESSAGE_EXTRA = "message_extra";

    /**
     * The framework needs a public no-argument constructor to re-create the fragment, and the
     * arguments set by getInstance survive that re-creation.
     */
    public PleaseWaitDialogFragment() {
    }

    public static PleaseWaitDialogFragment getInstance(@Nullable String title, @Nullable String message) {

        PleaseWaitDialogFragment pleaseWaitDialogFragment = new PleaseWaitDialogFragment();

        Bundle bundle = new Bundle();
        // A null title leaves the key out, so containsKey in onCreateDialog sends it to the
        // default title.
        if (title != null) {
            bundle.putString(TITLE_EXTRA, title);
        }

        if (message != null) {
            bundle.putString(MESSAGE_EXTRA, message);
        }

        pleaseWaitDialogFragment.setArguments(bundle);

        return pleaseWaitDialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        //create custom layout
        View view = inflater.inflate(R.layout.fragment_dialog_please_wait, null);

        //message view
        TextView text = (TextView) view.findViewById(R.id.message);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);

        Bundle bundle = getArguments();

        // The bundle is null when the fragment was built with the constructor instead of
        // getInstance, and then the default title is used.
        if ( (bundle != null) && (bundle.containsKey(TITLE_EXTRA)) ) {
            builder.setTitle(bundle.getString(TITLE_EXTRA));
        } else {
            builder.setTitle(R.string.refreshing);
        }

        if ( (bundle != null) && (bundle.containsKey(MESSAGE_EXTRA)) ) {
            text.setText( bundle.getString(MESSAGE_EXTRA) );
        }

        return builder.create();
    }
}
