/*
 * Confirms deletion of one page's records and reports the chosen scope to a
 * DeleteRecordClickListener. The arguments set the mode: deleting selected records or a single
 * record hides the radio choices, and otherwise the user picks drafts, uploaded or all.
 * onCreateDialog builds the view with a Delete button that has no listener. onResume, which runs
 * once the dialog's buttons exist, disables Delete, enables it only while the confirm checkbox is
 * ticked, and installs the handler that maps the choice to an ID_DELETE_* code.
 * setOnDeleteRecordClickListener must be called before Delete is pressed, because the listener is
 * used without a null check.
 */
package com.dalledor.apps.iform.core.dialogFragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.interfaces.DeleteRecordClickListener;

public class DeleteRecordsDialogFragment extends DialogFragment {
    /**
     * Codes passed to onDeleteRecord, each naming one deletion scope.
     */
    public static final int ID_DELETE_DRAFT = 200;
    public static final int ID_DELETE_UPLOADED = 300;
    public static final int ID_DELETE_SELECTED = 400;
    public static final int ID_DELETE_ALL = 500;
    public static final int ID_DELETE_SINGLE = 600;
    public static final String EXTRA_DELETING_SELECTED = "extra_deleting_selected";
    public static final String EXTRA_DELETING_SINGLE = "extra_deleting_single";
    public static final String EXTRA_PAGE_ID = "extra_page_id";

    private DeleteRecordClickListener mClickListener;
    /**
     * Read from the arguments in onCreateDialog and sent with every delete code; getLong yields 0
     * if the key is absent.
     */
    private long mPageId;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Arguments are required, since getArguments() is used without a null check.
        Bundle args = getArguments();
        mPageId = args.getLong(EXTRA_PAGE_ID);
        final boolean mDeletingSelected = args.getBoolean(EXTRA_DELETING_SELECTED, false);
        final boolean mDeletingSingle = args.getBoolean(EXTRA_DELETING_SINGLE, false);

        // Setup views
        View deleteRecordsView = LayoutInflater.from(getContext()).inflate(R.layout.delete_records_fragment, null);
        TextView descriptTextView = (TextView) deleteRecordsView.findViewById(R.id.tv_deleting_all_type);
        TextView notRecoverableTextView = (TextView) deleteRecordsView.findViewById(R.id.tv_not_recoverable);
        LinearLayout confirmLinLayout = (LinearLayout) deleteRecordsView.findViewById(R.id.ll_confirm_delete);
        RadioGroup choicesRadioGroup = (RadioGroup) deleteRecordsView.findViewById(R.id.rg_delete_choices);

        // Setup UI based on whether bundle indicates to delete selected or not
        if (mDeletingSelected) {
            choicesRadioGroup.setVisibility(View.GONE);
            descriptTextView.setText(R.string.deleting_all_selected);
            notRecoverableTextView.setVisibility(View.VISIBLE);
            confirmLinLayout.setVisibility(View.VISIBLE);
        }

        // Setup UI based on whether only one record is being deleted or not
        if (mDeletingSingle) {
            choicesRadioGroup.setVisibility(View.GONE);
            descriptTextView.setText(R.string.deleting_single_records);
            notRecoverableTextView.setVisibility(View.VISIBLE);
            confirmLinLayout.setVisibility(View.VISIBLE);
        }

        // Change UI visibility depending on which radio button is selected
        choicesRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int currentSelectedId = group.getCheckedRadioButtonId();

                // Each of the three choices shows its description together with the
                // irreversibility warning and the confirm checkbox.
                if (checkedId == R.id.rb_delete_drafts) {
                    descriptTextView.setText(R.string.deleting_all_drafts);
                    notRecoverableTextView.setVisibility(View.VISIBLE);
                    confirmLinLayout.setVisibility(View.VISIBLE);
                } else if (checkedId == R.id.rb_delete_uploaded) {
                    descriptTextView.setText(R.string.deleting_all_completed);
                    notRecoverableTextView.setVisibility(View.VISIBLE);
                    confirmLinLayout.setVisibility(View.VISIBLE);
                } else if (checkedId == R.id.rb_delete_all) {
                    descriptTextView.setText(R.string.deleting_all_records);
                    notRecoverableTextView.setVisibility(View.VISIBLE);
                    confirmLinLayout.setVisibility(View.VISIBLE);
                } else if (checkedId == currentSelectedId) {
                    group.clearCheck();
                    descriptTextView.setVisibility(View.INVISIBLE);
                    notRecoverableTextView.setVisibility(View.INVISIBLE);
                    confirmLinLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Setup AlertDialog
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
        alertBuilder.setTitle(R.string.warning);
        alertBuilder.setView(deleteRecordsView);
        // A null listener here; the real handler is attached in onResume, so that the delete code
        // is sent before the dialog closes itself.
        alertBuilder.setPositiveButton(R.string.delete, null);
        alertBuilder.setNegativeButton(R.string.cancel_button, null);
        return alertBuilder.create();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Center title text
        TextView alertTitle = (TextView) getDialog().findViewById(R.id.alertTitle);
        if (alertTitle != null) {
            alertTitle.setGravity(Gravity.CENTER);
        }

        final AlertDialog dialog = (AlertDialog) getDialog();
        final Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Disabled on each resume; only a change of the confirm checkbox to checked enables it
        // again.
        positiveButton.setEnabled(false);

        final RadioGroup group = (RadioGroup) dialog.findViewById(R.id.rg_delete_choices);
        // Without the radio group no handler is installed, and Delete keeps the default behaviour
        // of just closing the dialog.
        if (group != null) {
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int checkedId = group.getCheckedRadioButtonId();
                    if (checkedId == R.id.rb_delete_drafts) {
                        mClickListener.onDeleteRecord(ID_DELETE_DRAFT, mPageId);
                    } else if (checkedId == R.id.rb_delete_uploaded) {
                        mClickListener.onDeleteRecord(ID_DELETE_UPLOADED, mPageId);
                    } else if (checkedId == R.id.rb_delete_all) {
                        mClickListener.onDeleteRecord(ID_DELETE_ALL, mPageId);
                    } else {
                        // No choice is checked, so use the delete mode given in the arguments
                        Bundle args = getArguments();
                        // Selected is tested first, so ID_DELETE_SELECTED wins when both flags are
                        // set. With only the single flag, 600 is sent with the page id.
                        if (args.getBoolean(EXTRA_DELETING_SELECTED, false)) {
                            mClickListener.onDeleteRecord(ID_DELETE_SELECTED, mPageId);
                        } else if (args.getBoolean(EXTRA_DELETING_SINGLE, false)) {
                            // If neither flag is set and no choice is checked, no code is sent,
                            // but the dialog still closes.
                            mClickListener.onDeleteRecord(ID_DELETE_SINGLE, mPageId);
                        }
                    }

                    // An explicit dismiss is needed because this listener replaces AlertDialog's
                    // own button handling.
                    dialog.dismiss();
                }
            });
        }

        CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.cb_delete_confirm);
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Delete follows the checkbox both ways, so unticking it disables Delete
                    // again.
                    if (isChecked) {
                        positiveButton.setEnabled(true);
                    } else {
                        positiveButton.setEnabled(false);
                    }
                }
            });
        }
    }

    /**
     * The field is not restored if the system re-creates the fragment, so set it again after
     * re-creation.
     */
    public void setOnDeleteRecordClickListener(DeleteRecordClickListener clickListener) {
        this.mClickListener = clickListener;
    }
}
