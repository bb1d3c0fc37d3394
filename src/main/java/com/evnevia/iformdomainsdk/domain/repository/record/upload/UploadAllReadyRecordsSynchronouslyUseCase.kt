/*
 * Uploads locally stored records that are ready, one by one on the IO dispatcher, and returns the
 * errors of the first record that fails.
 */
package com.evnevia.iformdomainsdk.domain.repository.record.upload

import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.TotalToProcessCallback
import com.evnevia.iformdomainsdk.domain.repository.UseCase
import com.evnevia.iformdomainsdk.domain.repository.record.RecordLocalRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class UploadAllReadyRecordsSynchronouslyUseCase(
    private val recordLocalRepository: RecordLocalRepository,
    private val uploadRecordUseCase: UseCase<UploadRecordParams, UploadRecordResponse>,
    private val totalToProcessCallback: TotalToProcessCallback,
    private val ioDispatcher: CoroutineDispatcher
) : UseCase<String, List<LocalResponse.Failure>> {

    /**
     * An empty list means every ready record uploaded or none was ready; params goes unchanged
     * into each UploadRecordParams.
     */
    override suspend fun execute(params: String): List<LocalResponse.Failure> {
        val errorList: MutableList<LocalResponse.Failure> = ArrayList()
        withContext(ioDispatcher) {
            // Called before the ready ids are read, so the total and the loop see whatever this
            // check changes.
            recordLocalRepository.dataIntegrityCheckForMissingParentServerIds()
            val recordIds: List<Long> = recordLocalRepository.getRecordIdsReadyForUpload()
            // Reports the full count even if uploading stops early: with 5 ready and the 2nd
            // failing, this reports 5 but only 2 are attempted.
            totalToProcessCallback.total(recordIds.size)
            for (recordId in recordIds) {
                val result: UploadRecordResponse = uploadRecordUseCase.execute(UploadRecordParams(recordId, params))
                // Uploading stops at the first record that fails
                if (result is UploadRecordResponse.Error) {
                    errorList.addAll(result.errors)
                    break
                }
            }
        }
        // The list is filled inside withContext, so it is complete when returned.
        return errorList
    }
}
