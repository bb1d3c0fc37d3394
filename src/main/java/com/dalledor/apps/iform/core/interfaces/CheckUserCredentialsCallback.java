package com.dalledor.apps.iform.core.interfaces;

import com.dalledor.apps.iform.core.data.ZCLoginResponse;

/**
 * Interface definition for checking of user credentials.
 */
public interface CheckUserCredentialsCallback {

    /**
     * Called when credentials check is complete.
     */
    void onCredentialsChecked(ZCLoginResponse userLogin);
}
