package com.evnevia.iformdomainsdk.domain.repository.userheader

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * User assigned to page from userheader response
 */
data class UserAssignedToPage(
    @Expose @SerializedName("USER_ID") val userId: Long,
    @Expose @SerializedName("IS_GROUP") val isGroup: Int
)
