/*
 * Callback for loading the privacy agreement and closing the free-trial screen.
 */
package com.dalledor.apps.iform.core.util;

public interface TermsCallback {
    void loadPrivacyAgreement();
    void closeFreeTrialActivity();
}
