/*
 * Gson-mapped token response; timeReceived has no serialized name and stays 0 until the caller
 * stamps it, then toStoredAccessToken packs token, timestamp and user info for storage.
 */
package com.evnevia.iformdomainsdk.domain.repository.accesstoken

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ApiAccessToken (
    @SerializedName("access_token")
    @Expose
    val accessToken: String,
    @SerializedName("token_type")
    @Expose
    val tokenType: String,
    @SerializedName("expires_in")
    @Expose
    val expiresIn: Int,
    @SerializedName("user_info")
    @Expose
    val userInfo: UserInfo,
) {
    var timeReceived = 0L
    fun toStoredAccessToken() = StoredAccessToken(accessToken, timeReceived, userInfo)
}
