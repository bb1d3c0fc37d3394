/*
 * Tells the server that a remote wipe has been carried out. It sends a single
 * RemoteWipeConfirmation built from the params through the confirmRemoteWipe endpoint and returns
 * the JSON array through safeCall.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.license

import com.google.gson.JsonArray
import com.evnevia.iformdomainsdk.data.repositoryimplementations.BaseApiRepository
import com.evnevia.iformdomainsdk.data.retrofit.ApiEndpoints
import com.evnevia.iformdomainsdk.domain.ConfirmRemoteWipeParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.license.LicenseOnlineRepository
import com.evnevia.iformdomainsdk.domain.repository.license.RemoteWipeConfirmation

internal class LicenseApiRepository(
    private val endpoints :ApiEndpoints
) :
    LicenseOnlineRepository, BaseApiRepository() {
    override suspend fun confirmRemoteWipe(params: ConfirmRemoteWipeParams): ApiResponse<JsonArray> =
        safeCall {
            endpoints.confirmRemoteWipe(
                params.token!!,
                listOf(RemoteWipeConfirmation(deviceId = params.deviceId, username = params.username!!))
            )
        }
}
