/*
 * Two callbacks, one for confirming an alert dialog and one for cancelling it.
 */
package com.dalledor.apps.iform.core.interfaces;

public interface AlertDialogCallback {
    void onAlertDialogOk();
    void onAlertDialogCancel();
}
