/*
 * Sends each record queued for server post-processing to the server, then deletes the local
 * records queued for removal. execute runs in two phases on the IO dispatcher. Each phase launches
 * one coroutine per queued entry and waits for all of them with joinAll before going on. Failures
 * from the concurrent coroutines are gathered in a lock-free queue. Progress is reported through
 * postProcessingCallback, with total set first and processingComplete called once per confirmed
 * record. The removal phase runs only if the first phase produced no failures.
 */
package com.evnevia.iformdomainsdk.domain.repository.postprocessing

import android.content.ContentValues
import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.domain.PostProcessingParams
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.FailureData
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.PostProcessingCallback
import com.evnevia.iformdomainsdk.domain.repository.UseCase
import com.evnevia.iformdomainsdk.domain.repository.page.PageLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.record.Record
import com.evnevia.iformdomainsdk.domain.repository.record.RecordLocalRepository
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PostProcessRecordsUseCase(
    private val postProcessRecordUseCase: ApiUseCase<PostProcessingParams, JsonObject>,
    private val postProcessingLocalRepository: PostProcessingLocalRepository,
    private val recordLocalRepository: RecordLocalRepository,
    private val pageLocalRepository: PageLocalRepository,
    private val deleteLocalRecordUseCase: UseCase<Long, Unit>,
    private val postProcessingCallback: PostProcessingCallback,
    private val ioDispatcher: CoroutineDispatcher) :
    UseCase<Unit, List<LocalResponse.Failure>> {

    override suspend fun execute(parameter: Unit): List<LocalResponse.Failure> {
        return withContext(ioDispatcher) {
            // Coroutines launched on the IO dispatcher may add to these queues from several
            // threads at once, so thread-safe queues are used.
            val errors = ConcurrentLinkedQueue<LocalResponse.Failure>()
            val successes = ConcurrentLinkedQueue<Record>()
            val tasks = ArrayList<Job>()
            // toHashSet drops entries that are equal, so each one is processed once. For example,
            // three entries of which two are equal give total(2).
            postProcessingLocalRepository.getPostProcessingRecordsForAction(PostProcessingRecord.ACTION_REQUIRES_SERVER_POST_PROCESSING)
                .toHashSet().also { it ->
                    postProcessingCallback.total(it.size)
                    it.forEach {
                        peekRecord ->
                        tasks.add(launch {
                            // If the data record no longer exists, this entry ends silently, with
                            // no error and no callback.
                            val dataRecord = recordLocalRepository.get(peekRecord.dataRecordId) ?: return@launch
                            // A record with ready child records is skipped and stays queued for a
                            // later run.
                            if (recordLocalRepository.dataRecordHasReadyChildRecords(dataRecord.id)){
                                return@launch
                            }

                            // The server call is keyed by the record's page id and server id.
                            val response = postProcessRecordUseCase.execute(PostProcessingParams(dataRecord.pageId, dataRecord.serverId))
                            when (response){
                                is LocalResponse.Failure -> {
                                    // Each failure is tagged with its page and page details, so
                                    // callers can tell which form failed.
                                    response.pageId = dataRecord.pageId
                                    response.failureData =
                                        FailureData.PageFailure(
                                            dataRecord.pageId,
                                            pageLocalRepository.getCreatedByProfileID(dataRecord.pageId),
                                            pageLocalRepository.getAttribute(dataRecord.pageId, "LABEL") as String
                                        )
                                    errors.add(response)
                                }
                                is LocalResponse.Success -> {
                                    val recordResult = response.data
                                    // A success counts only when the response carries an id equal
                                    // to this record's serverId. Otherwise the entry stays queued
                                    // and processingComplete is not called.
                                    if (recordResult.has("id") && recordResult["id"].asLong == dataRecord.serverId){
                                        dataRecord.uploadStatus = Record.UPLOAD_STATUS_COMPLETED
                                        // The queue entry is removed before the COMPLETED upload
                                        // status is written to the local record.
                                        postProcessingLocalRepository.removePostProcessingRecord(peekRecord)
                                        recordLocalRepository.updateRecord(dataRecord.id, ContentValues(1).apply {
                                            put("UPLOADSTATUS", dataRecord.uploadStatus)
                                        })
                                        successes.add(dataRecord)
                                        postProcessingCallback.processingComplete()
                                    }
                                }
                            }
                        })
                    }
                }
            // Waits for every post-processing coroutine before checking errors, so no failure is
            // missed.
            tasks.joinAll()
            // Any failure returns early and skips the removal phase. distinct drops failures that
            // are equal.
            if (errors.isNotEmpty()) return@withContext errors.distinct()
            // The list is cleared so that the second joinAll waits only on removal tasks.
            tasks.clear()

            postProcessingLocalRepository.getPostProcessingRecordsForAction(PostProcessingRecord.ACTION_REMOVE)
                .also { recordsToRemove ->
                    recordsToRemove.forEach {
                        recordToRemove -> tasks.add(launch {
                            // Removal is also deferred while the record still has ready child
                            // records.
                            if (recordLocalRepository.dataRecordHasReadyChildRecords(recordToRemove.dataRecordId)){
                                return@launch
                            }
                            // The queue entry is removed before the local record is deleted.
                            postProcessingLocalRepository.removePostProcessingRecord(recordToRemove)
                            deleteLocalRecordUseCase.execute(recordToRemove.dataRecordId)
                        })
                    }
                }

            tasks.joinAll()
            // errors is always empty here because of the early return above, so a full run returns
            // an empty list.
            return@withContext errors.distinct()
        }
    }
}
