/*
 * Receives the result of a login as two lists of updated pages, and supplies a Context.
 */
package com.dalledor.apps.iform.core.server;

import android.content.Context;

import java.util.ArrayList;

public interface ILoginCallback {

    void loginCompleted(ArrayList<String> pagesUpdated, ArrayList<String> profilePagesUpdate );

    Context getContext();
}
