/*
 * Gson model of the device and application details. Each property's SerializedName sets its
 * snake_case JSON key, and Expose keeps the field when Gson is built to include only exposed
 * fields.
 */
package com.evnevia.iformdomainsdk.domain.repository.userlogin

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class UserLoginRequestBody(
    @Expose
    @SerializedName("device_id") val deviceId: String,
    @Expose
    @SerializedName("device_model") val deviceModel: String,
    @Expose
    @SerializedName("device_system_version") val systemVersion: String,
    @Expose
    @SerializedName("application_name") val applicationName: String,
    @Expose
    @SerializedName("application_version") val appVersion: String,
    @Expose
    @SerializedName("device_notification_token") val notificationToken: String,
    @Expose
    @SerializedName("os_name") val osName: String
)
