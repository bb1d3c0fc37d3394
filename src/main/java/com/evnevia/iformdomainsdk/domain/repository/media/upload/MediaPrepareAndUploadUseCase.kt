/*
 * Prepares media from a flow and uploads each prepared item for one page. For each PreparedMedia
 * the prepare use case emits, a job launched on the IO dispatcher builds a JSON body from the
 * extension and base64 data and sends it through the upload use case. Successes that return a url
 * go into one concurrent queue, and failures, tagged with the page id, go into another. Once the
 * flow completes and every recorded job has joined, the two queues decide between Success and
 * Error.
 */
package com.evnevia.iformdomainsdk.domain.repository.media.upload

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.domain.MediaUploadParams
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.UseCase
import com.evnevia.iformdomainsdk.domain.syncstep.UploadedMedia
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect

class MediaPrepareAndUploadUseCase(
    private val mediaUploadUseCase: ApiUseCase<MediaUploadParams, JsonObject>,
    private val mediaPrepareUseCase: UseCase<PrepareMediaParams, Flow<PreparedMedia>>,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : UseCase<Triple<Long, Long, Boolean>, UploadMediaResponse> {

    /**
     * The triple's first value is the page id used for uploads and for tagging failures; the
     * second and third are passed unchanged into PrepareMediaParams.
     */
    override suspend fun execute(params: Triple<Long, Long, Boolean>): UploadMediaResponse {
        //Thread-safe queues, filled from the upload coroutines
        val uploaded =
            ConcurrentLinkedQueue<UploadedMedia>()
        val failures =
            ConcurrentLinkedQueue<LocalResponse.Failure>()
        val jobs: MutableList<Job> = mutableListOf()

        try {
            mediaPrepareUseCase.execute(PrepareMediaParams(params.second, params.third))
                .collect { job ->
                    //withContext added so that IO is used regardless of the callers dispatcher
                    //withContext suspends inside the Flow upstream, so the producer can only emit as fast as the collector processes.
                    withContext(ioDispatcher) {
                        // Each job is recorded so that joinAll below can wait for it before the
                        // queues are read.
                        jobs.add(launch {
                            val jsonFileData = JsonObject().apply {
                                addProperty("extension", job.extension)
                                addProperty("file_data", job.base64Media)
                            }
                            val mediaUploadParams = MediaUploadParams(
                                params.first,
                                jsonFileData
                            )
                            val mediaApiResponse = mediaUploadUseCase.execute(mediaUploadParams)
                            when (mediaApiResponse) {
                                is LocalResponse.Success -> {
                                    // A success body without a url key adds nothing to either
                                    // queue, so that item appears in neither result list.
                                    if (mediaApiResponse.data.has("url")) {
                                        val mediaUrl = mediaApiResponse.data["url"].asString
                                        uploaded.add(
                                            UploadedMedia(
                                                job.datafieldId,
                                                job.elementId,
                                                job.datafieldType,
                                                mediaUrl,
                                                job.file_name
                                            )
                                        )
                                    }
                                }

                                is LocalResponse.Failure -> {
                                    // The failure is stamped with this page id before it is
                                    // queued, so callers can tell which page it belongs to.
                                    mediaApiResponse.pageId = params.first
                                    failures.add(
                                        mediaApiResponse,
                                    )
                                }
                            }
                        })
                    }
                }
            jobs.joinAll()

            // Any single failure makes the whole result an Error; with three items where two
            // upload and one fails, Error carries the two urls and the one failure.
            return if (failures.isNotEmpty()) UploadMediaResponse.Error(
                uploaded.map { it.url },
                failures.toList()
            )
            else UploadMediaResponse.Success(uploaded.toList())
        } catch (e: Exception) {
            // Cancellation is rethrown so that the caller's coroutine cancellation propagates
            // instead of being reported as an upload failure.
            if (e is CancellationException) throw e
            val errorMessage = e.message ?: "Unknown error preparing and uploading media"
            // An exception from preparing or uploading becomes one more failure carrying the page
            // id, and anything already in the queues is kept in the Error result.
            failures.add(LocalResponse.Failure(errorMessage, pageId = params.first))
            return UploadMediaResponse.Error(uploaded.map { it.url }, failures.toList())
        }
    }
}
