/*
 * Uploads all ready records one level at a time and collects their failures. On the IO dispatcher
 * it first runs the repository's integrity check and reports the count of ready records to the
 * callback. It then uploads the unfinished parent records concurrently through uploadReadyParents.
 * The server ids from successful uploads, together with those of partially uploaded parents, are
 * used to look up the records that point at them, and those records are uploaded next. Each
 * round's successes seed the following round until a lookup comes back empty, and the errors from
 * every round form the result.
 */
package com.evnevia.iformdomainsdk.domain.repository.record.upload

import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.TotalToProcessCallback
import com.evnevia.iformdomainsdk.domain.repository.UseCase
import com.evnevia.iformdomainsdk.domain.repository.record.Record
import com.evnevia.iformdomainsdk.domain.repository.record.RecordLocalRepository

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class UploadAllReadyRecordsUseCase(
    private val recordLocalRepository: RecordLocalRepository,
    private val uploadRecordUseCase: UseCase<UploadRecordParams, UploadRecordResponse>,
    private val totalToProcessCallback: TotalToProcessCallback,
    private val ioDispatcher: CoroutineDispatcher
) : UseCase<String /*deviceId*/, List<LocalResponse.Failure>> {


    /**
     * Starts one upload per id in parallel and waits for all of them, so the results come back in
     * the same order as the ids.
     */
    private suspend fun uploadReadyParents(
        readyToUploadParentRecords: List<Long>, // parentRecordId
        deviceId: String,
    ): List<UploadRecordResponse> {
        return if (readyToUploadParentRecords.isNotEmpty()) {
            coroutineScope {
                val deferred = readyToUploadParentRecords.map { parentRecordId ->
                    async {
                        uploadRecordUseCase.execute(
                            UploadRecordParams(
                                parentRecordId,
                                deviceId
                            )
                        )
                    }
                }
                // If any upload throws, coroutineScope cancels the others and rethrows, so no
                // partial list is returned.
                deferred.awaitAll()
            }
        } else {
            emptyList()
        }
    }


    override suspend fun execute(params: String /*deviceId*/): List<LocalResponse.Failure> {

        // Filled across every round and returned even when the loop ends early.
        val failures = mutableListOf<LocalResponse.Failure>()

        withContext(ioDispatcher) {

            // Make sure all have parentServerIds
            recordLocalRepository.dataIntegrityCheckForMissingParentServerIds()

            // How many records to process
            totalToProcessCallback.total(recordLocalRepository.getCountRecordsReadyForUpload().toInt())

            val parentRecords = recordLocalRepository.getAllParentRecordsReadyOrPartialUpload()

            // ids of parents without a server id or not yet uploaded
            val notCompletedParents = parentRecords
                .filter { parentRecord -> parentRecord.serverId == 0L || parentRecord.uploadStatus < Record.UPLOAD_STATUS_COMPLETED }
                .map { parentRecord -> parentRecord.id }

            // parents with complete upload but not completed child items
            val completedParentServerIds = parentRecords
                .filter { parentRecord -> parentRecord.uploadStatus == Record.UPLOAD_STATUS_PARTIAL }
                .map { parentRecord -> parentRecord.serverId }
                .toMutableList()


            var uploadResponses = uploadReadyParents(notCompletedParents, params)
            failures.addAll(
                uploadResponses
                    .filterIsInstance<UploadRecordResponse.Error>()
                    .flatMap { it.errors })
            // A successful upload's server id is read from the "id" field of its JSON response and
            // added to the server ids of the partially uploaded parents.
            completedParentServerIds.addAll(
                uploadResponses
                    .filterIsInstance<UploadRecordResponse.Success>()
                    .map { it.jsonResponse.get("id").asLong })

            // For example, parents with server ids 10 and 11 give the ids of the records whose
            // parent server id is 10 or 11.
            var readyToUploadRecordIds =
                recordLocalRepository.getRecordIdsWithParentServerIds(completedParentServerIds)

            if (readyToUploadRecordIds.isEmpty()) {
                // Only leaves the withContext block, so the failures gathered so far are still
                // returned.
                return@withContext
            } else {
                uploadResponses = uploadReadyParents(readyToUploadRecordIds, params)
            }

            while (true) {

                failures.addAll(
                    uploadResponses
                        .filterIsInstance<UploadRecordResponse.Error>()
                        .flatMap { it.errors })

                // Only this round's successes are used, so each pass goes one level deeper:
                // children found through 10 are uploaded, and their new server ids find the next
                // level.
                readyToUploadRecordIds =
                    recordLocalRepository.getRecordIdsWithParentServerIds(uploadResponses
                        .filterIsInstance<UploadRecordResponse.Success>()
                        .map { it.jsonResponse.get("id").asLong })

                if (readyToUploadRecordIds.isEmpty()) {
                    return@withContext
                } else {
                    uploadResponses = uploadReadyParents(readyToUploadRecordIds, params)
                }
            }
        }

        return failures
    }
}
