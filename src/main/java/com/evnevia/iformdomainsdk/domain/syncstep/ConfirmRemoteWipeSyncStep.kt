/*
 * Sends a remote wipe confirmation for the device id given at construction. It returns the use
 * case's LocalResponse holding a JSON array and adds no handling of its own.
 */
package com.evnevia.iformdomainsdk.domain.syncstep

import com.google.gson.JsonArray
import com.evnevia.iformdomainsdk.domain.ConfirmRemoteWipeParams
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ConfirmRemoteWipeSyncStep(
    private val deviceId: String,
    private val useCase: ApiUseCase<in ConfirmRemoteWipeParams, JsonArray>,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : SyncStep<LocalResponse<JsonArray>> {

    /**
     * withContext moves the call onto the injected dispatcher, which is IO unless another is
     * passed in. It resumes on the caller's context once the call finishes.
     */
    override suspend fun perform(): LocalResponse<JsonArray> = withContext(ioDispatcher) {
        useCase.execute(ConfirmRemoteWipeParams(deviceId = deviceId))
    }
}
