package com.dalledor.apps.apisdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dalledor.apps.apisdk.interfaces.RetrofitResponse;

import org.threeten.bp.LocalDateTime;

/**
 * Gson-mapped OAuth token response. On a successful response it writes itself to
 * SharedPreferences.
 */
public class AccessToken implements RetrofitResponse {

    @SerializedName("access_token")
    @Expose
    private String accessToken;
    @SerializedName("token_type")
    @Expose
    private String tokenType;
    @SerializedName("expires_in")
    @Expose
    private Integer expiresIn;
    @SerializedName("time_received")
    @Expose
    private long timeReceived;



    /**
     *
     * @return
     *     The accessToken
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     *
     * @param accessToken
     *     The access_token
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     *
     * @return
     *     The tokenType
     */
    public String getTokenType() {
        return tokenType;
    }

    /**
     *
     * @param tokenType
     *     The token_type
     */
    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    /**
     *
     * @return
     *     The expiresIn
     */
    public Integer getExpiresIn() {
        return expiresIn;
    }

    /**
     *
     * @param expiresIn
     *     The expires_in
     */
    public void setExpiresIn(Integer expiresIn) {
        this.expiresIn = expiresIn;
    }

    /**
     *
     * @return
     *     The timeReceived
     */
    public long getTimeReceived() {
        return timeReceived;
    }

    /**
     *
     * @param timeReceived long of the time received in millis unit
     */
    public void setTimeReceived(long timeReceived) {
        this.timeReceived = timeReceived;
    }

    /**
     * Checks whether the time received is over 45 minutes.
     *
     * @param currentTimeMillis current time in millis from epoch
     * @return Returns true if the time expired, false otherwise
     */
    public boolean isExpired(long currentTimeMillis){
        boolean isExpired = false;
        // 1000 * 60 * 45 = 2,700,000 ms, which fits in an int before widening to long.
        long _45Minutes = 1000 * 60 * 45;
        // The comparison is strict, so at exactly timeReceived + 2,700,000 the token still counts
        // as valid. expiresIn is not consulted here.
        if(currentTimeMillis > (timeReceived + _45Minutes)){
            isExpired = true;
        }
        return isExpired;
    }

    private void writeAccessTokenToSharedPrefs(Context context, String[] writeInfo){
        // Expiry is measured from now rather than from timeReceived. A null expiresIn fails on
        // unboxing with a NullPointerException.
        LocalDateTime expire = LocalDateTime.now().plusSeconds(getExpiresIn());
        // writeInfo must have at least four entries: [0] prefs file name, [1] token key, [2]
        // token-type key, [3] expiry key.
        SharedPreferences sharedPreferences = context.getSharedPreferences(writeInfo[0], Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(writeInfo[1], getAccessToken());
        edit.putString(writeInfo[2], getTokenType());
        // Stored as LocalDateTime.toString(), which is ISO-8601 local time with no zone or offset.
        edit.putString(writeInfo[3], expire.toString());
        // apply() commits to memory at once and writes to disk asynchronously, so a later reader
        // in this process sees the new values.
        edit.apply();
    }

    @Override
    public void onSuccessfulResponse(Object... writeInfo) {
        // Expects writeInfo[0] to be a Context and writeInfo[1] a String[]. Other types throw
        // ClassCastException.
        Context context = (Context) writeInfo[0];
        String[] sharedPrefData = (String[]) writeInfo[1];

        writeAccessTokenToSharedPrefs(context, sharedPrefData);
    }

    @Override
    public void onFailureResponse() {
    }
}
