/*
 * Callback reporting whether a company name or a username was verified.
 */
package com.dalledor.apps.iform.core.util;

public interface VerifyUsernameOrCompanyCallback {
    void onCompanyNameVerified(Boolean result);
    void onUsernameVerified(Boolean result);
}
