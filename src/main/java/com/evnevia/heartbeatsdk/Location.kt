package com.evnevia.heartbeatsdk

import com.google.gson.annotations.SerializedName

/**
 * One position of the signed-in user as posted to the tracking URL; time is epoch milliseconds.
 */
data class Location(
    @SerializedName("user_id") val userId: Long,
    @SerializedName("username") val username: String,
    @SerializedName("profile_id") val profileId: Long,
    @SerializedName("latitude") val latitude: Double,
    @SerializedName("longitude") val longitude: Double,
    @SerializedName("altitude") val altitude: Double,
    @SerializedName("accuracy") val accuracy: Float,
    @SerializedName("time") val time: Long
)
