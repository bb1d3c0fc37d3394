/*
 * Supplies an access token for a username and password, preferring one cached as JSON in the
 * default shared preferences over a network request. getAccessToken returns the cached token while
 * it is unexpired; otherwise it calls the API client with a fixed grant type and credentials, and
 * maps the raw response through handleApiResponse. Only on Success does saveToken stamp the
 * current time on the token and store it under the same key it is read from.
 */
package com.dalledor.apps.iform.core.repositories

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.dalledor.apps.apisdk.AccessToken
import com.dalledor.apps.apisdk.ApiCallsKt

/**
 * Concrete implementation of the [AccessTokenRepository] interface.
 * */
class IformAccessTokenRepository(
    private val apiCallsKt: ApiCallsKt,
    private val context: Context
) :
    BaseApiRepository(), AccessTokenRepository {
    companion object {
        private const val API_KEY = "YOUR_API_KEY"
        private const val API_SECRET = "YOUR_API_SECRET"
        private const val GRANT_TYPE = "password"
    }

    private fun saveToken(token: AccessToken, preferences: SharedPreferences) {
        token.timeReceived = System.currentTimeMillis()
        preferences.edit().putString("access_token", Gson().toJson(token)).apply()
    }

    override suspend fun getAccessToken(
        username: String,
        password: String
    ): ApiResponse<AccessToken> {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val tokenJson = preferences.getString("access_token", null)
        if (tokenJson != null) {
            val token = Gson().fromJson(tokenJson, AccessToken::class.java)
            // A cached token that has not expired is returned without a network call
            if (!token.isExpired(System.currentTimeMillis())) {
                return ApiResponse.Success(token!!)
            }
        }

        // Only the username is trimmed; the password is sent exactly as given.
        val response =
            apiCallsKt.getAccessToken(GRANT_TYPE, API_KEY, API_SECRET, username.trim(), password)

        val apiResponse = handleApiResponse<AccessToken>(response)
        if (apiResponse is ApiResponse.Success) {
            val token = apiResponse.data
            saveToken(token, preferences)
        }
        return apiResponse
    }
}
