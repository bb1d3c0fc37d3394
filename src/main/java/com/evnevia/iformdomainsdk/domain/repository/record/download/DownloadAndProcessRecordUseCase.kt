/*
 * Downloads each assigned record page by page, turns its JSON into a processed record, saves all
 * successes in one batch, and returns the assignment IDs that did not fail along with the distinct
 * failures. Progress goes to the callback: the total count once at the start, then one call for
 * each successful record. All work runs one record at a time on the IO dispatcher. The concurrent
 * queues only collect results, and the caller's assignment ID collection is changed in place.
 */
package com.evnevia.iformdomainsdk.domain.repository.record.download

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.domain.GetRecordParams
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.AssignedRecordCallback
import com.evnevia.iformdomainsdk.domain.repository.FailureData
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.UseCase
import com.evnevia.iformdomainsdk.domain.repository.page.PageLocalRepository
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DownloadAndProcessRecordUseCase(
    private val downloadRecordUseCase: ApiUseCase<GetRecordParams, JsonObject>,
    private val processRecordUseCase: UseCase<ProcessRecordParams, ProcessedRecord>,
    private val saveProcessedRecordsUseCase: UseCase<List<ProcessedRecord.Success>, Unit>,
    private val pageLocalRepository: PageLocalRepository,
    private val callback: AssignedRecordCallback,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : UseCase<DownloadAndProcessParams, ProcessedRecordsResponse> {

    /**
     * Returns only after every record has been tried. A failed download or processing step never
     * stops the loop; it just records the assignment ID and the failure.
     */
    override suspend fun execute(params: DownloadAndProcessParams): ProcessedRecordsResponse {
        return withContext(ioDispatcher) {
            val failedRecords = ConcurrentLinkedQueue<Long>()
            val processedRecords = ConcurrentLinkedQueue<ProcessedRecord.Success>()
            val failures = ConcurrentLinkedQueue<LocalResponse.Failure>()


            // Flatten all assigned records to count the total downloads
            val validRecordsList = params.recordAssignments.flatMap { it.assignedRecords }
            val recordsToDownloadCount = validRecordsList.size

            // The total is reported only when there is something to download. For assignments
            // holding 3 and 0 records it reports 3; with no records it reports nothing.
            if (recordsToDownloadCount > 0) {
                callback.totalDownloads(recordsToDownloadCount)
            }

            // Iterate over record assignments
            params.recordAssignments.forEach { assignment ->
                val pageId = assignment.serverRecordPageId

                assignment.assignedRecords.forEach { record ->

                    val pageName = pageLocalRepository.getAttribute(pageId, "LABEL") ?: ""

                    val getRecordParams =
                        GetRecordParams(
                            pageId,
                            record.serverRecordId
                        )
                    val recordResponse: LocalResponse<JsonObject> =
                        downloadRecordUseCase.execute(getRecordParams)
                    if (recordResponse is LocalResponse.Success) {

                        val processRecordParams =
                            ProcessRecordParams(
                                pageId,
                                pageName,
                                recordResponse.data,
                                false
                            )
                        val processed = processRecordUseCase.execute(processRecordParams)

                        // A result that is neither Success nor Error is not saved and not marked
                        // as failed, so its assignment ID stays in the returned list.
                        if (processed is ProcessedRecord.Success) {
                            processedRecords.add(processed)
                            callback.recordProcessed()
                        } else if (processed is ProcessedRecord.Error) {
                            failedRecords.add(record.assignmentId)
                            failures.addAll(processed.list)
                        }
                    } else if (recordResponse is LocalResponse.Failure) {
                        failedRecords.add(record.assignmentId)
                        // Before it is queued, the failure gets the page ID, the creating profile
                        // and the page name.
                        recordResponse.pageId = pageId
                        val profileID = pageLocalRepository.getCreatedByProfileID(pageId)
                        recordResponse.failureData = FailureData.PageFailure(pageId,profileID,pageName)
                        failures.add(recordResponse)
                    }
                }
            }
            // Saving happens once, after the loop, even when the list is empty.
            saveProcessedRecordsUseCase.execute(
                processedRecords.toList()
            )
            // Changes the caller's collection: with IDs 1, 2 and 3 and record 2 failing, both the
            // params and the response hold 1 and 3.
            params.allAssignmentIds.removeAll(failedRecords.toSet())

            val deferred = ProcessedRecordsResponse(
                params.allAssignmentIds,
                failures.distinct()
            )
            deferred
        }
    }

}
