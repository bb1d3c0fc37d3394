/*
 * Shows the stored values of one lookup record and lets the host select or deselect it. The caller
 * puts a JSON object string, a list position, a record id and the selected and read-only flags
 * into the arguments. onCreateDialog turns each key and value into a line with a bold label. The
 * positive button builds a ZCDataRecord from the id, loads it and hands it, with the position, to
 * the host's LookupDialogCallback. onResume runs once the dialog's buttons exist and disables the
 * positive button in read-only mode.
 */
package com.dalledor.apps.iform.core.dialogFragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCDataRecord;

import java.util.Map;

public class LookupDialogFragment  extends DialogFragment {

    public static final String EXTRA_RECORD_ID = "extra_record_id";

    public static final String EXTRA_POSITION = "extra_position";
    public static final String EXTRA_OBJECT = "extra_object";
    public static final String EXTRA_IS_SELECTED = "extra_is_selected";
    public static final String EXTRA_READ_ONLY ="extra_read_only";
    public static final String TAG_LOOKUP_DIALOG_FRAGMENT = "lookup_dialog_fragment";

    private LookupDialogCallback mCallback;

    /**
     * The position passed back is the EXTRA_POSITION argument, unchanged, so the host can match
     * the record to the row that opened the dialog.
     */
    public interface LookupDialogCallback{
        public void onLookupSelection(ZCDataRecord record, int position);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Both onAttach overloads cast the host to the callback, so a host that does not implement
        // LookupDialogCallback fails here with a ClassCastException.
        mCallback = (LookupDialogCallback) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mCallback = (LookupDialogCallback) activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();

        // The string must parse to a JSON object, since getAsJsonObject throws for any other JSON
        // type.
        String jsonString = arguments.getString(EXTRA_OBJECT);

        JsonParser parser = new JsonParser();
        JsonElement jsonElement = parser.parse(jsonString);
        JsonObject jsonObject = jsonElement.getAsJsonObject();

        int position = arguments.getInt(EXTRA_POSITION);

        boolean isSelected = arguments.getBoolean(EXTRA_IS_SELECTED);

        String positiveButtonLabel = getString(R.string.select);

        // Select and deselect use the same button and the same callback, so the host decides what
        // a second selection means.
        if (isSelected) positiveButtonLabel = getString(R.string.deselect);

        Spannable detailsToDisplay = null;

        //create the spannable text that contains all of the values and labels
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Entries come out in the JsonObject's insertion order; for example
        // {"Name":"Ann","Age":null} becomes "Name: Ann\nAge: \n" with "Name" and "Age" in bold.
        for (Map.Entry<String, JsonElement> entrySet : jsonObject.entrySet()) {

            SpannableStringBuilder entrybuilder = new SpannableStringBuilder();

            //set label for key
            entrybuilder.append(entrySet.getKey());
            //make key bold
            entrybuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, entrybuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            entrybuilder.append(": ");

            //append value
            if (entrySet.getValue().isJsonNull()) {
                entrybuilder.append("");
            } else {
                entrybuilder.append(entrySet.getValue().getAsString());
            }
            entrybuilder.append("\n");

            builder.append(entrybuilder);
        }

        detailsToDisplay = builder;

        final long recordId = arguments.getLong(EXTRA_RECORD_ID);

        //display dialog with details
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setTitle(getString(R.string.record_details))
                .setMessage(detailsToDisplay)
                .setPositiveButton(positiveButtonLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                        // The record is built and loaded only when the user confirms, not when the
                        // dialog opens.
                        ZCDataRecord zcDataRecord = new ZCDataRecord(recordId);
                        zcDataRecord.load();

                        mCallback.onLookupSelection(zcDataRecord, position);

                    }
                })
                .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });


        AlertDialog dialog = dialogBuilder.create();
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        // AlertDialog buttons are only available after the dialog has been set up and shown, so
        // the read-only check is done here rather than in onCreateDialog.
        AlertDialog dialog = (AlertDialog) getDialog();

        Bundle arguments = getArguments();
        if (arguments.getBoolean(EXTRA_READ_ONLY)) {
            Button posButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            posButton.setEnabled(false);
        }
    }
}
