/*
 * Holds one user: the fields marked @Expose map to server JSON keys, while profileId and version
 * are set locally, as SaveUsersUseCase does.
 */
package com.evnevia.iformdomainsdk.domain.repository.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class User (
    @Expose @SerializedName("id") val id: Long,
    @Expose @SerializedName("username") val username: String,
    @Expose @SerializedName("is_active") val isActive: Int,
    @Expose @SerializedName("heartbeat") val heartbeat: String,
    @Expose @SerializedName("is_group") val isGroup: Int,
    @Expose @SerializedName("first_name") val firstName: String,
    @Expose @SerializedName("last_name") val lastName: String,
    @Expose @SerializedName("email") val email: String,

    var profileId: Long,
    var version: Int = -1
)
