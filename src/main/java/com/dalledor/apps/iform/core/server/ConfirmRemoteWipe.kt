/*
 * Forwards the remote-wipe confirmation for one device to SyncStepHelper with the given
 * credentials, server and device id, and returns its LocalResponse unchanged.
 */
package com.dalledor.apps.iform.core.server

import com.google.gson.JsonArray
import com.evnevia.iformdomainsdk.data.SyncStepHelper
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse

internal suspend fun confirmRemoteWipe(
    username: String,
    password: String,
    server: String,
    deviceId: String
): LocalResponse<JsonArray> {
    return SyncStepHelper.confirmRemoteWipe(
        username = username,
        password = password,
        server = server,
        deviceId = deviceId
    )
}
