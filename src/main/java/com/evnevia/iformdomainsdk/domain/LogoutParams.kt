/*
 * Holds the device id for logout, plus an optional user id and token.
 */
package com.evnevia.iformdomainsdk.domain

data class LogoutParams(
        val deviceId: String,
        var userId: Long? = null,
        override var token: String? = null
) : BaseParams(token)
