/*
 * Runs the server logout off the main thread and reports back on it. doInBackground keeps the
 * first callback passed to execute. onPostExecute then calls logoutCompleted with the list given
 * to the constructor when logout returned true. Otherwise it calls logoutError with the message
 * caught from an XMLRPCException, which stays null if logout simply returned false.
 */
package com.dalledor.apps.iform.core.server;

import android.os.AsyncTask;

import java.util.ArrayList;

import org.xmlrpc.android.XMLRPCException;

/**
 * A class which handles logouts via Async
 */
public class LogoutHandler extends AsyncTask<ILogoutCallback, String, Boolean> {

    private ServerProxy _sp;
    private ILogoutCallback _callback;
    private ArrayList<String> _successList  = new ArrayList<>();
    private final ArrayList<String> _errorList = new ArrayList<>();
    private String mErrorMessage;

    public LogoutHandler(ArrayList<String> profilePages) {
        this._successList = profilePages;
    }

    @Override
    public Boolean doInBackground(ILogoutCallback... params) {

        _callback = params[0];
        _sp = ServerProxy.getInstance();
        try {
            return _sp.logout();
        } catch (XMLRPCException e) {
            mErrorMessage = e.getMessage();
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onPostExecute(Boolean success) {
        super.onPostExecute(success);

        if (success) {
            _callback.logoutCompleted(_successList, _errorList);
        } else {
            _callback.logoutError(mErrorMessage);
        }
    }
}
