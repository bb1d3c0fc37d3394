/*
 * Turns one downloaded JSON record into a Record plus per-element Datafield values, or into a list
 * of failures. execute builds the Record from the whole JSON object, then handles each other key
 * by finding its element on the page, creating a DownloadField for that element's data type and
 * converting the value. Coroutines write their results and failures into shared concurrent queues,
 * and the outcome is chosen only after all jobs are joined.
 */
package com.evnevia.iformdomainsdk.domain.repository.record.download

import com.google.gson.JsonPrimitive
import com.evnevia.iformdomainsdk.domain.repository.FailureData
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.UseCase
import com.evnevia.iformdomainsdk.domain.repository.datafield.Datafield
import com.evnevia.iformdomainsdk.domain.repository.element.ElementLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.page.PageLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.record.Record
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProcessRecordUseCase(
    private val elementLocalRepository: ElementLocalRepository,
    private val downloadFieldFactory: DownloadField.Factory,
    private val pageLocalRepository: PageLocalRepository,
    private val ioDispatcher: CoroutineDispatcher
) : UseCase<ProcessRecordParams, ProcessedRecord> {

    override suspend fun execute(params: ProcessRecordParams): ProcessedRecord {
        val record = Record.toRecord(params.jsonRecord, params.pageId, params.isLookup)
        // These are lock-free queues because launched coroutines may append to them from
        // dispatcher threads.
        val datafields = ConcurrentLinkedQueue<Datafield>()
        val errors = ConcurrentLinkedQueue<LocalResponse.Failure>()

        val jobs: MutableList<Job> = mutableListOf()
        // Keys in Record.RECORD_KEYS belong to the Record itself, so they are not treated as
        // element values.
        params.jsonRecord.entrySet().forEach { (key, value) ->
            if (key in Record.RECORD_KEYS) return@forEach

            // withContext suspends until every coroutine launched in its block completes, so each
            // key's job has finished before the next key is taken.
            withContext(ioDispatcher) {
                jobs.add(
                    launch {
                        // The result is a Triple read as element id, data type and an optional
                        // label, and null means no element with this name is on the page.
                        val elementData = elementLocalRepository.getIdDataTypeFromNamePageId(key, params.pageId)
                        if (elementData == null) {
                            errors.add(
                                LocalResponse.Failure(
                                    message = "Unable to identify element with name '$key'",
                                    pageId = params.pageId
                                )
                            )
                            // An unknown key records a failure but does not stop the remaining
                            // keys.
                            return@launch
                        }

                        val downloadField = downloadFieldFactory.createDownloadField(
                            elementId = elementData.first,
                            dataType = elementData.second,
                            isLookup = params.isLookup
                        )

                        // Empty string values are skipped, except for data type 6
                        if (elementData.second != 6 &&
                            value is JsonPrimitive && value.asJsonPrimitive.isString && value.asString.isEmpty()
                        )
                            return@launch

                        // Any other LocalResponse variant is ignored and produces neither a
                        // datafield nor an error.
                        when (val response = downloadField.getValue(value)) {
                            is LocalResponse.Success -> {
                                datafields.add(
                                    Datafield(
                                        params.pageId,
                                        elementData.first,
                                        -1L,
                                        response.data
                                    )
                                )
                            }

                            is LocalResponse.Failure -> {
                                // The converter's failure is given page context in place, and the
                                // label falls back to the JSON key when the element has none.
                                response.pageId = params.pageId
                                response.failureData = FailureData.ElementFailure(
                                    elementLabel = elementData.third ?: key,
                                    pageId = params.pageId,
                                    profileId = pageLocalRepository.getCreatedByProfileID(pageId = params.pageId),
                                    pageLabel = params.pageLabel
                                )
                                errors.add(response)
                            }

                            else -> Unit
                        }
                    }
                )
            }

        }

        jobs.joinAll()

        // A single failure anywhere makes the whole record an Error and discards the successful
        // datafields; otherwise parent_page_id is read from the JSON as a Long.
        return if (errors.isNotEmpty()) ProcessedRecord.Error(errors.toList())
        else ProcessedRecord.Success(record, datafields.toList(), params.jsonRecord.get("parent_page_id").asLong)
    }
}
