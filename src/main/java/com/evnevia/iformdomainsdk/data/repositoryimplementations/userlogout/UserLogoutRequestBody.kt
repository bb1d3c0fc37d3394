/*
 * Gson request body for logout, serialized as device_id and device_auth_key; the key is nullable
 * because its generation can fail.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.userlogout

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class UserLogoutRequestBody (

    @Expose
    @SerializedName(
        "device_id"
    )
    val deviceId: String,

    @Expose
    @SerializedName(
        "device_auth_key"
    )
    val deviceAuthKey: String?
)
