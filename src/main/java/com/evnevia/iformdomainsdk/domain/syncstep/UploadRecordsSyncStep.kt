/*
 * Hands the device id to the upload use case and returns the failure list it gives back as is,
 * without switching dispatcher.
 */
package com.evnevia.iformdomainsdk.domain.syncstep

import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.UseCase

internal class UploadRecordsSyncStep(
    private val uploadAllReadyRecordsUseCase: UseCase<String, List<LocalResponse.Failure>>,
    private val deviceId: String,
) : SyncStep<List<LocalResponse.Failure>> {
    override suspend fun perform(): List<LocalResponse.Failure> {
        return uploadAllReadyRecordsUseCase.execute(deviceId)
    }
}
