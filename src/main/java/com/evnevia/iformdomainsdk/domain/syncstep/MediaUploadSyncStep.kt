/*
 * Wraps a media prepare-and-upload use case as a sync step, so a sync run can upload one record's
 * media for a page and get back its UploadMediaResponse.
 */
package com.evnevia.iformdomainsdk.domain.syncstep

import com.evnevia.iformdomainsdk.domain.repository.UseCase
import com.evnevia.iformdomainsdk.domain.repository.media.upload.UploadMediaResponse
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class MediaUploadSyncStep(
    private val mediaPrepareAndUploadUseCase: UseCase<Triple<Long, Long, Boolean>, UploadMediaResponse>,
    private val pageId: Long,
    private val recordId: Long,
    private val isRecordAssigned: Boolean,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : SyncStep<UploadMediaResponse> {

    override suspend fun perform(): UploadMediaResponse {
        // Triple is positional with two Long slots, so swapping pageId and recordId would still
        // compile; the use case gets them in this order.
        return mediaPrepareAndUploadUseCase.execute(Triple(pageId, recordId, isRecordAssigned))
    }
}
