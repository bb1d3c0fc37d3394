/*
 * Holds device, app and notification details for login, plus an optional user id and token.
 */
package com.evnevia.iformdomainsdk.domain

import com.evnevia.iformdomainsdk.domain.repository.userlogin.UserLoginRequestBody

data class LoginParams(
        val deviceId: String,
        val deviceModel: String,
        val systemVersion: String,
        val applicationName: String,
        val appVersion: String,
        val notificationToken: String,
        var userId: Long? = null,
        override var token: String? = null
) : BaseParams(token) {

    /**
     * Copies six fields in order and adds the platform "Android"; userId and token are left out of
     * the body.
     */
    fun toLoginRequestBody(): UserLoginRequestBody =
            UserLoginRequestBody(deviceId, deviceModel, systemVersion, applicationName, appVersion,
                    notificationToken, "Android")
}
