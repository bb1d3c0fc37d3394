/*
 * Every method posts its work to the activity's UI thread with runOnUiThread, so callers on worker
 * threads can use it. The loading dialog is created once and reused, so repeated show calls only
 * change its message.
 */
package com.dalledor.apps.iform.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

/**
 * Loading and error dialogs for an activity; safe to call from any thread.
 */
public class UIHelper {
    private final Activity mActivity;
    private ProgressDialog mLoadingDialog;

    public UIHelper(Activity activity) {
        mActivity = activity;
    }

    /** Shows a non-cancelable spinner with the message, or updates the one already showing. */
    public void showLoadingDialog(final String message) {
        mActivity.runOnUiThread(() -> {
            // Nothing is shown once the activity is finishing, because a dialog on a closing
            // window cannot be displayed.
            if (mActivity.isFinishing())
                return;
            if (mLoadingDialog == null) {
                mLoadingDialog = new ProgressDialog(mActivity);
                mLoadingDialog.setCancelable(false);
                mLoadingDialog.setIndeterminate(true);
            }
            mLoadingDialog.setMessage(message);
            if (!mLoadingDialog.isShowing())
                mLoadingDialog.show();
        });
    }

    public void dismissLoadingDialog() {
        mActivity.runOnUiThread(() -> {
            // Does nothing when no loading dialog exists or it is already hidden; the dialog
            // object is kept and reused by the next show.
            if (mLoadingDialog != null && mLoadingDialog.isShowing())
                mLoadingDialog.dismiss();
        });
    }

    public void showErrorDialogOnGuiThread(final String message) {
        mActivity.runOnUiThread(() -> {
            // Each call builds a new alert, so two errors in a row show two stacked dialogs.
            if (!mActivity.isFinishing())
                new AlertDialog.Builder(mActivity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
        });
    }
}
