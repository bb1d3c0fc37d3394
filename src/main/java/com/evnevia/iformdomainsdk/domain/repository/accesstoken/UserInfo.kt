/*
 * Gson-mapped user identity from the token response's user_info object, kept alongside the stored
 * access token.
 */
package com.evnevia.iformdomainsdk.domain.repository.accesstoken

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class UserInfo(
    @SerializedName("id")
    @Expose
    val id: Long,
    @SerializedName("profile_id")
    @Expose
    val profileId: Long,
    @SerializedName("username")
    @Expose
    val username: String,
)
