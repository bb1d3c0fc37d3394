package com.evnevia.iformdomainsdk.domain.repository.accesstoken

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class StoredAccessToken(
    @SerializedName("access_token")
    @Expose
    val accessToken: String,
    @SerializedName("time_received")
    @Expose
    val timeReceived: Long,
    @SerializedName("user_info")
    @Expose
    val userInfo: UserInfo
) {
    /**
     * Strictly after 45 minutes: received at 0 ms, it is still valid at 2,700,000 ms and expired
     * at 2,700,001.
     */
    fun isExpired(): Boolean {
        return System.currentTimeMillis() > (timeReceived + Companion.DURATION)
    }

    companion object {
        const val DURATION = (60 * 1000 * 45)// 1000 milliseconds in a second, 60 secs in a minute and we will treat it as expired after 45 mins
    }

}
