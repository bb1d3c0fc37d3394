/*
 * Receives a logout's outcome, as lists of user names and error messages or as one error message,
 * and supplies a Context.
 */
package com.dalledor.apps.iform.core.server;

import android.content.Context;

import java.util.ArrayList;

public interface ILogoutCallback {

    void logoutCompleted(ArrayList<String> userNames, ArrayList<String> errorMessages );

    void logoutError(String errorMessage);

    Context getContext();
}
