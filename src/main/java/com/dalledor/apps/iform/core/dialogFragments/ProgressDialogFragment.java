/*
 * Shows one row per file being downloaded, a name label and a horizontal progress bar, and starts
 * each download through the host's S3DownloadListener as its row is added. Each view is tagged
 * with the file path plus a suffix, so setProgress, which the host calls as downloads advance, can
 * find the right row in mView. mFilesCount is the number of real files and mFinishedCount counts
 * the files that report 100. When the two are equal the OK button is enabled and Cancel disabled.
 * onStart stores mDialog, so setProgress relies on it having run first.
 */
package com.dalledor.apps.iform.core.dialogFragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCCompanyInfo;
import com.dalledor.apps.iform.core.interfaces.S3DownloadListener;

import java.util.ArrayList;

public class ProgressDialogFragment extends DialogFragment {

    //constants
    public static final String FILENAME_LIST_KEY = "filename_key";

    private S3DownloadListener mListener;
    private AlertDialog mDialog;

    /**
     * Starts at the list size in onCreateDialog and goes down by one for each skipped media
     * directory entry.
     */
    private int mFilesCount;
    private int mFinishedCount;

    private View mView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (S3DownloadListener) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (S3DownloadListener) activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        //we get an arrayList of file names from the arguments.
        Bundle arguments = getArguments();
        // The file list argument is required, since its size is read right away.
        ArrayList<String> filenameList = arguments.getStringArrayList(FILENAME_LIST_KEY);

        //save this number so that when updating dialog we see how many files to download out of.
        mFilesCount = filenameList.size();

        //get the layout to make AlertDialog from
        LayoutInflater inflater = LayoutInflater.from(getContext());
        mView = inflater.inflate(R.layout.fragment_dialog_progress, null);


        //get AlertDialog builder
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setView(mView);
        dialogBuilder.setTitle(R.string.downloading);

        //get a ZCCompanyInfo object that stores baseColorInt
        ZCCompanyInfo companyInfo = ZCCompanyInfo.getSharedCompanyInfo();
        //get the parent layout of this view
        LinearLayout linearLayout = (LinearLayout) mView.findViewById(R.id.root_ll);

        ColorStateList colorStateList = ColorStateList.valueOf(companyInfo.getBaseColorInt());

        for(String filename: filenameList) {

            // Example: "docs/report.pdf" splits to ["docs","report.pdf"] and gets a row labelled
            // "report.pdf". "docs/media_0001/" splits to ["docs","media_0001"] because trailing
            // empty strings are dropped, and it is skipped. Both conditions are needed: a file
            // named "media_12" without a trailing slash still gets a row.
            String[] fileArray = filename.split("/");
            //don't add media_000X directory to end of fileArray
            if (!(fileArray[fileArray.length - 1].matches("media_\\d+") && (filename.endsWith("/")))) {

                //make a textView
                TextView filenameTextView = new TextView(getContext());

                String formatted = fileArray[fileArray.length-1];

                filenameTextView.setText(formatted);
                // Tags use the full path, so files with the same name in different folders get
                // separate rows.
                filenameTextView.setTag(filename + "textview");

                //make a progressBar
                ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
                progressBar.setTag(filename + "progressbar");
                // A maximum of 100 matches the progress == 100 check that counts a file as
                // finished.
                progressBar.setMax(100);

                //add progress bars and filename views
                linearLayout.addView(filenameTextView);
                linearLayout.addView(progressBar);

                //start downloading file
                mListener.startDownload(filename);
            } else {
                // Lowering the total keeps the "finished/total" title and the completion check in
                // line with the rows that were actually started.
                mFilesCount--;
            }
        }


        dialogBuilder.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The host is told to stop downloading before the dialog closes.
                mListener.onDownloadCanceled();
                dismiss();
            }
        });
        dialogBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        return dialogBuilder.create();

    }

    @Override
    public void onStart() {
        super.onStart();

        //disable okay button until file downloads are complete
        mDialog = (AlertDialog) getDialog();
        // Dialog buttons only exist once the dialog is started, which is why OK is disabled here
        // and not in onCreateDialog.
        Button positiveButton = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setEnabled(false);

    }

    //we need to get progress here;
    public void setProgress(final int progress, final String filename, final String errorMessage) {
        final TextView textView = (TextView) mView.findViewWithTag(filename + "textview");
        final ProgressBar progressBar = (ProgressBar) mView.findViewWithTag(filename + "progressbar");

        // Only a value of exactly 100 counts as finished; for example, with 3 files the second to
        // reach 100 sets the title to the downloading text followed by "2/3 files.".
        if (progress == 100) {
            mFinishedCount++;
            String title = getString(R.string.downloading) + " " + mFinishedCount + "/" + mFilesCount + " files.";
            mDialog.setTitle(title);
        }

        //if all files are downloaded and user has not cancelled the download then enable okay button
        if ( (mFinishedCount == mFilesCount) && getDialog().isShowing() ) {
            Button positiveButton = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setEnabled(true);
            Button cancelButton = mDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            cancelButton.setEnabled(false);
        }


        // Progress bar updates are posted to the UI thread with runOnUiThread; the title and label
        // changes above and below are made directly.
        if (errorMessage == null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                progressBar.setProgress(progress);
                }
            });

        } else {
            // On an error the error prefix goes in front of the file label, the bar is tinted red
            // and filled, and a toast shows the message. An error does not add to mFinishedCount
            // unless progress is also 100.
            String errorString = getResources().getString(R.string.error_downloading) + textView.getText();
            textView.setText(errorString);

            //make progress bar red if error with s3 download
            ColorStateList colorStateList = ColorStateList.valueOf(Color.RED);

            progressBar.setProgressTintList(colorStateList);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(100);
                }
            });

            //make toast to notify user;
            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }

}
