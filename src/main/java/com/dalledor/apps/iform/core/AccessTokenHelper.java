/*
 * Requests a password-grant access token with a blocking Retrofit call and caches it as JSON in
 * the default shared preferences under Constants.KEY_ACCESS_TOKEN. The caller gives a host without
 * a scheme, and Constants.PROTOCOL is put in front of it. A received token is stamped with the
 * current time before it is serialized, so the stored JSON records when it arrived. Errors are
 * logged and the method returns null.
 */
package com.dalledor.apps.iform.core;

import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.dalledor.apps.apisdk.AccessToken;
import com.dalledor.apps.apisdk.ApiCalls;
import com.dalledor.apps.apisdk.RetrofitClient;
import com.dalledor.apps.iform.core.interfaces.RetrofitResponseListener;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AccessTokenHelper {

    private static final String TAG = "AccessTokenHelper";

    private RetrofitResponseListener mListener;

    public AccessTokenHelper(RetrofitResponseListener listener) {
        mListener = listener;
    }

    public AccessTokenHelper() {}

    /**
     * call.execute() blocks, so this must run off the main thread. It returns null on an HTTP
     * error, an IOException or an empty body.
     */
    public AccessToken getAccessTokenFromServer(String baseUrl, String username, String password) {
        String callingUrl = Constants.PROTOCOL + baseUrl;
        Retrofit client = RetrofitClient.getRetrofitClient(callingUrl);
        ApiCalls service = client.create(ApiCalls.class);
        // Only the username is trimmed, so leading or trailing spaces in the password are sent
        // unchanged.
        Call<AccessToken> call = service.getAccessToken("password", "YOUR_CLIENT_ID",
                "YOUR_CLIENT_SECRET", username.trim(), password);

        // Because i starts at 1, the body runs once and one request is made.
        for (int i = 1; i > 0; --i) {
            try {
                Response<AccessToken> resp = call.execute();
                ResponseBody errorBody = resp.errorBody();
                // A null errorBody means a successful response, but a success with a null body
                // still falls through to return null.
                if (errorBody == null) {  // no error
                    AccessToken accessToken = resp.body();
                    if (accessToken != null) {
                        String accessTokenJson;
                        long millis = System.currentTimeMillis();
                        Gson gson = new Gson();
                        // This must come before toJson so that the stored JSON includes the
                        // receive time.
                        accessToken.setTimeReceived(millis);
                        accessTokenJson = gson.toJson(accessToken);
                        // store the received access token
                        PreferenceManager.getDefaultSharedPreferences(EMApplication.getInstance()
                                .getApplicationContext())
                                .edit()
                                .putString(Constants.KEY_ACCESS_TOKEN, accessTokenJson)
                                .apply();
                        return accessToken;
                    }
                } else {
                    Log.e(TAG, "Error calling " + resp.raw().request().url());
                    // string() consumes the error body, so it can be read only once.
                    Log.e(TAG, "Error getting access token: " + errorBody.string());
                    call = call.clone();
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                call = call.clone();
            }
        }
        return null;
    }

}
