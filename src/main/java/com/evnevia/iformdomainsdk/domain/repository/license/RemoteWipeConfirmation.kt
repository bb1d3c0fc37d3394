/*
 * Gson-mapped wipe confirmation for a device, carrying a status, username and device id.
 */
package com.evnevia.iformdomainsdk.domain.repository.license

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RemoteWipeConfirmation(
    @SerializedName("device_status_id")
    @Expose
    val status: Int = -901,

    @SerializedName("username")
    @Expose
    val username: String,

    @SerializedName("device_id")
    @Expose
    val deviceId: String
)
