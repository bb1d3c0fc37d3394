/*
 * Submits the reason and password entered in the database-upload dialog.
 */
package com.dalledor.apps.iform.core.interfaces;

public interface UploadDbDialogCallback {
    void onPasswordSubmit(String reason, String password);
}
