/*
 * Network contract for confirming a remote wipe.
 */
package com.evnevia.iformdomainsdk.domain.repository.license

import com.google.gson.JsonArray
import com.evnevia.iformdomainsdk.domain.ConfirmRemoteWipeParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse

interface LicenseOnlineRepository {
    /**
     * A null result means there was no response body, which ConfirmRemoteWipeUseCase turns into a
     * Failure.
     */
    suspend fun confirmRemoteWipe(params: ConfirmRemoteWipeParams) : ApiResponse<JsonArray>?
}
