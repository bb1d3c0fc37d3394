/*
 * Converts logout params into the request body by pairing the device id with a key from
 * KeyGenerator, which may be null.
 */
@file:JvmName("UserLogoutApiRepositoryKt")

package com.evnevia.iformdomainsdk.data.repositoryimplementations.userlogout

import com.evnevia.iformdomainsdk.domain.LogoutParams

fun LogoutParams.toLogoutRequestBody(): UserLogoutRequestBody {
    return UserLogoutRequestBody(
        deviceId = this.deviceId,
        deviceAuthKey = KeyGenerator.generateDeviceAuthKey(this.deviceId)
    )
}
