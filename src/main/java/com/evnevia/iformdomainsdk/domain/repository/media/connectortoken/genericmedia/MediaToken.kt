/*
 * Gson model of a media connector token, plus the location and requester set locally, with an
 * expiry check.
 */
package com.evnevia.iformdomainsdk.domain.repository.media.connectortoken.genericmedia

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MediaToken(
    @SerializedName("MODIFIED_DATE")
    @Expose
    val serverModifiedDate: Long,

    @SerializedName("CURRENT_DATE")
    @Expose
    val serverCurrentDate: Long,

    @SerializedName("ACCESS_TOKEN")
    @Expose
    val token: String,

    @SerializedName("location")
    @Expose
    var location: Int,

    @SerializedName("requester")
    var requester: String
) {
    /**
     * Expired once the current time in seconds passes serverModifiedDate + 3500; for example, a
     * token modified at 1000 expires after 4500.
     */
    fun isExpired() =
        (System.currentTimeMillis() / 1000.0) > (serverModifiedDate + 3500)

}
