/*
 * Downloads the lookup records of one page in batches, processes each downloaded record
 * concurrently, saves the successful ones and returns every failure collected along the way.
 * gatherFlow starts one parallel download per batch of ids and sends each result into a flow, and
 * execute consumes that flow on the IO dispatcher. A failed download becomes a page-level failure.
 * A successful download fans out into per-record processing, whose successes are saved and counted
 * through the callback and whose errors join the failure list.
 */
package com.evnevia.iformdomainsdk.domain.repository.lookuprecord

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.domain.LookupRecordParams
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.FailureData
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.LookupCallback
import com.evnevia.iformdomainsdk.domain.repository.UseCase
import com.evnevia.iformdomainsdk.domain.repository.page.PageLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.record.download.ProcessRecordParams
import com.evnevia.iformdomainsdk.domain.repository.record.download.ProcessedRecord
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Takes a pair of page id and record ids and returns the failures, deduplicated.
 */
internal class DownloadAndProcessAllLookupRecordsForPageUseCase(
    private val downloadLookupRecordsUseCase: ApiUseCase<LookupRecordParams, List<JsonObject>>,
    private val processRecordUseCase: UseCase<ProcessRecordParams, ProcessedRecord>,
    private val saveProcessedRecordsUseCase: UseCase<List<ProcessedRecord.Success>, Unit>,
    private val pageLocalRepository: PageLocalRepository,
    private val callback: LookupCallback,
    private val ioDispatcher: CoroutineDispatcher
) : UseCase<Pair<Long, List<Long>>, List<LocalResponse.Failure>> {

    @ExperimentalCoroutinesApi
    override suspend fun execute(params: Pair<Long, List<Long>>): List<LocalResponse.Failure> {
        val pageId = params.first
        val recordIds = params.second
        // Batches the ids in groups of 100, so 250 ids give batches of 100, 100 and 50, which
        // means three download calls; an empty list gives no batches and an empty result.
        val idChunks = recordIds.chunked(100)
        // Collects failures from both the download stage and the processing stage until they are
        // returned.
        val parentErrors = ConcurrentLinkedQueue<LocalResponse.Failure>()
        // Read once and reused for every record and failure of this page; a null label is passed
        // on as an empty string.
        val pageLabel: String? = pageLocalRepository.getAttribute(pageId, "LABEL")

        //this suspends until all the jobs are done
        withContext(ioDispatcher) {
            // Results arrive in whatever order the downloads finish, not in batch order, and each
            // one is handled fully before the next.
            gatherFlow(pageId, idChunks).collect { result ->
                when (result) {
                    is LocalResponse.Failure -> {
                        //handle data fetch errors here.
                        //init the field values for a page failure record
                        result.pageId = pageId
                        result.failureData = FailureData.PageFailure(
                            pageId,
                            pageLocalRepository.getCreatedByProfileID(pageId),
                            pageLabel ?: ""
                        )
                        parentErrors.add(result)
                    }
                    is LocalResponse.Success -> {
                        //split this into the gathering of completable IO jobs
                        result.data.map {
                            // One coroutine per downloaded record, all running in the withContext
                            // scope on the IO dispatcher; awaitAll resumes only when every record
                            // of this batch is processed.
                            async {
                                processRecordUseCase.execute(
                                    ProcessRecordParams(
                                        pageId,
                                        pageLabel ?: "",
                                        it,
                                        true
                                    )
                                )
                            }
                        }.awaitAll().run {
                            // Saving and the callback happen only if the batch has at least one
                            // success, so the callback gets one count per such batch, not a
                            // running total.
                            filterIsInstance<ProcessedRecord.Success>()
                                .takeIf { it.isNotEmpty() }
                                ?.also { successList ->
                                    //persist the data
                                    saveProcessedRecordsUseCase.execute(successList)
                                    callback.processingComplete(successList.size)
                                }
                            // Each error result carries its own list of failures, which are
                            // flattened into the shared list.
                            filterIsInstance<ProcessedRecord.Error>().flatMap { error ->
                                error.list
                            }.takeIf { it.isNotEmpty() }?.also { partialErrorList ->
                                parentErrors.addAll(partialErrorList)
                            }
                        }
                    }
                }
            }
        }
        // Drops equal failures, keeping the first occurrence of each.
        return parentErrors.distinct()
    }

    /**
     * Starts a download job for each chunk of record ids and emits every result into the returned flow
     */
    @ExperimentalCoroutinesApi
    private fun gatherFlow(pageId: Long, recordIds: List<List<Long>>): Flow<LocalResponse<List<JsonObject>>> = channelFlow {
        // Keeps the flow open until every launched download has sent its result; the flow
        // completes only after that.
        coroutineScope {
            recordIds.forEach { list ->
                launch {
                    val result = downloadLookupRecordsUseCase.execute(
                        LookupRecordParams(
                            pageId,
                            list
                        )
                    )
                    // Sends the download's result to the collector, whether it succeeded or
                    // failed.
                    send(result)
                }
            }
        }
    }
}
