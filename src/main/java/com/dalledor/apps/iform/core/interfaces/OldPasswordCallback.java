/*
 * Delivers an entered old password, or a request to delete the database.
 */
package com.dalledor.apps.iform.core.interfaces;

public interface OldPasswordCallback {
    void onOldPasswordEntered(String oldPassword);
    void onDeleteDatabase();
}
