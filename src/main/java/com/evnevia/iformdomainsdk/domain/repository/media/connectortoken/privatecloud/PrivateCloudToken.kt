/*
 * Private-cloud token parsed and stored through Gson. token and storageUrl come from the server
 * keys, while the mutable country, region, requester and timeReceived fields are stamped by the
 * use case after fetching.
 */
package com.evnevia.iformdomainsdk.domain.repository.media.connectortoken.privatecloud

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PrivateCloudToken(@field:Expose @field:SerializedName("AUTH_TOKEN") val token: String,
                             @field:Expose @field:SerializedName("STORAGE_URL") val storageUrl: String,
                             @field:Expose @field:SerializedName("country") var country: String,
                             @field:Expose @field:SerializedName("region") var region: String,
                             @field:Expose @field:SerializedName("requester") var requester: String,
                             @field:Expose @field:SerializedName("time_received") var timeReceived: Long) {

    /**
     * Compares the current time with timeReceived, both in milliseconds. A token received at
     * 1,000,000 is still valid at 1,086,000 and expired from 1,086,001, and a timeReceived of 0
     * makes it expired at once.
     */
    fun isExpired(): Boolean {
        val timeNow = System.currentTimeMillis()

        return timeNow > (timeReceived + 86000)
    }
}
