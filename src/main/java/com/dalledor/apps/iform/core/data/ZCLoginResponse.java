/*
 * Mutable holder for a sign-in result: a response code and message, plus the username and password
 * they apply to. Every accessor reads or writes its field directly, with no checks, so unset
 * fields stay null, or 0 for the code.
 */
package com.dalledor.apps.iform.core.data;

/**
 * Result of a sign-in attempt with the credentials that were entered.
 */
public class ZCLoginResponse {
    private String mResponseMessage;
    private int mResponseCode;
    private String mUsername;
    private String mPassword;

    public String getResponseMessage() { return mResponseMessage; }
    public void setResponseMessage(String responseMessage) { mResponseMessage = responseMessage; }
    public int getResponseCode() { return mResponseCode; }
    public void setResponseCode(int responseCode) { mResponseCode = responseCode; }
    public String getUsername() { return mUsername; }
    public void setUsername(String username) { mUsername = username; }
    public String getPassword() { return mPassword; }
    public void setPassword(String password) { mPassword = password; }
}
