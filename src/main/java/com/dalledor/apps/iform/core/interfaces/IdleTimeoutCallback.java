/*
 * Idle-timeout events: timer end, dialog close with password, ten failed attempts.
 */
package com.dalledor.apps.iform.core.interfaces;

public interface IdleTimeoutCallback {
    void onTimerFinished();
    void onDialogClosed(boolean switchUser, String password);
    void onTenInvalidAttempts();
}
