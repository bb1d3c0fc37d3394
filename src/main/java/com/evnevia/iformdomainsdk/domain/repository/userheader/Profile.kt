package com.evnevia.iformdomainsdk.domain.repository.userheader

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Profile data from userheader response
 */
data class Profile(
    @Expose @SerializedName("ID") val id: Long,
    @Expose @SerializedName("VERSION") val version: Int
)
