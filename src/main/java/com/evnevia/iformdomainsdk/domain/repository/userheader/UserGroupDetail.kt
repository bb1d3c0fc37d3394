/*
 * Maps one user-to-group membership record from JSON, with Gson reading each uppercase key into
 * its Kotlin property; UserHeader carries a list of these.
 */
package com.evnevia.iformdomainsdk.domain.repository.userheader

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class UserGroupDetail(
    @Expose
    @SerializedName("USERGROUP_ID")
    val id: Long,

    @Expose
    @SerializedName("USERGROUP_GROUP_ID")
    val groupId: Long,

    @Expose
    @SerializedName("USERGROUP_USER_ID")
    val userId: Long,

    @Expose
    @SerializedName("USER_GROUP_NAME")
    val groupName: String,

    @Expose
    @SerializedName("USER_GROUP_VERSION")
    val version: Int
)
