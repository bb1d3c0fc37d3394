/*
 * Uploads one locally stored form record to the server, with its media, and then updates local
 * state to match the result. The steps run in a fixed order: load the record, upload its media,
 * build the request body, then create or update the record on the server. Any media that was
 * uploaded is deleted again when a later step fails. On success, the new server id and upload
 * status are written back and child records are relinked to the new server id. Removal and server
 * post-processing are only queued through PostProcessingLocalRepository, and the callback is
 * notified.
 */
package com.evnevia.iformdomainsdk.domain.repository.record.upload

import android.content.ContentValues
import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.data.repositoryimplementations.datafield.DatafieldSqlRepository
import com.evnevia.iformdomainsdk.domain.DeleteMediaParams
import com.evnevia.iformdomainsdk.domain.RecordUploadParams
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.FailureData
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.RecordUploadCallback
import com.evnevia.iformdomainsdk.domain.repository.UseCase
import com.evnevia.iformdomainsdk.domain.repository.media.upload.MediaLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.media.upload.UploadMediaResponse
import com.evnevia.iformdomainsdk.domain.repository.page.PageLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.postprocessing.PostProcessingLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.postprocessing.PostProcessingRecord
import com.evnevia.iformdomainsdk.domain.repository.record.Record
import com.evnevia.iformdomainsdk.domain.repository.record.RecordLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.record.RecordUploadBody
import com.evnevia.iformdomainsdk.domain.repository.record.UploadRecord
import com.evnevia.iformdomainsdk.domain.syncstep.UploadedMedia
import java.net.HttpURLConnection

/**
 * The injected use cases do the network and body-building work, and the repositories own all
 * persisted state. deleteOnUpload is the default removal policy; a page's REFERENCE_ID_4 attribute
 * can override it on the success path.
 */
class UploadRecordUseCase(
    private val createRecordUseCase: ApiUseCase<RecordUploadParams, List<JsonObject>>,
    private val updateRecordUseCase: ApiUseCase<RecordUploadParams, List<JsonObject>>,
    private val prepareRecordUseCase: UseCase<Pair<UploadRecord, List<UploadedMedia>>, RecordUploadBody>,
    private val mediaPrepareAndUploadCase: UseCase<Triple<Long, Long, Boolean>, UploadMediaResponse>,
    private val deleteMediaUseCase: ApiUseCase<DeleteMediaParams, List<JsonObject>>,
    private val recordLocalRepository: RecordLocalRepository,
    private val postProcessingLocalRepository: PostProcessingLocalRepository,
    private val mediaLocalRepository: MediaLocalRepository,
    private val pageLocalRepository: PageLocalRepository,
    private val datafieldSqlRepository: DatafieldSqlRepository,
    private val uploadCallback: RecordUploadCallback,
    private val deleteOnUpload: Boolean
) : UseCase<UploadRecordParams, UploadRecordResponse> {

    /**
     * Returns Success holding the server's JSON for the record, or Error holding one or more
     * LocalResponse.Failure entries. Media failures and record failures are tagged with page id,
     * creator profile and label so the caller can report them per page.
     */
    override suspend fun execute(params: UploadRecordParams): UploadRecordResponse {
        // A null from the repository ends the upload at once with a single failure naming
        // params.recordId, before any network call.
        val record: UploadRecord =
            recordLocalRepository.getRecordReadyForUpload(params)
                ?: return UploadRecordResponse.Error(
                    listOf(
                        LocalResponse.Failure(
                            "Unable to locate local record with id " + params.recordId
                        )
                    )
                )

        // parentPageId comes from the parent record's PAGE_ID attribute. For example, parentId 0
        // gives 0, parentId 7 with PAGE_ID "42" gives 42, and a missing attribute gives 0.
        record.parentPageId = if (record.parentId > 0) {
            recordLocalRepository.getAttribute(
                record.parentId,
                "PAGE_ID"
            )?.toLong() ?: 0
        } else {
            0
        }

        // This status lives only on the in-memory object here; it reaches the database only
        // through the SERVER_ID and UPLOADSTATUS write on the success path.
        record.uploadStatus = Record.UPLOAD_STATUS_UPLOADING

        /**
         * This will upload all media
         */
        val mediaPrepareAndUploadResponse: UploadMediaResponse =
            mediaPrepareAndUploadCase.execute(
                Triple(record.pageId, record.id, record.serverRecordId > 0)
            )

        /**
         * Take all the successful uploaded mediaObject items, and send hits to the deleteMediaUseCase, which in
         * turn reverts the upload of said mediaObject.
         */
        when (mediaPrepareAndUploadResponse) {
            is UploadMediaResponse.Error -> {
                // Each URL that did upload before the media step failed is wrapped as {"url": ...}
                // so deleteMediaUseCase can remove it from the server. The upload then fails with
                // nothing half-sent.
                val jsons = mediaPrepareAndUploadResponse.successUrls
                    .map { JsonObject().apply { addProperty("url", it) } }
                deleteMediaUseCase.execute(DeleteMediaParams(record.pageId, jsons))
                mediaPrepareAndUploadResponse.failures.forEach {
                    // Every media failure is tagged with the same page context before the whole
                    // batch is returned.
                    it.failureData = FailureData.PageFailure(
                        record.pageId,
                        pageLocalRepository.getCreatedByProfileID(record.pageId),
                        pageLocalRepository.getAttribute(record.pageId, "LABEL") ?: ""
                    )
                }
                return UploadRecordResponse.Error(mediaPrepareAndUploadResponse.failures)
            }
            is UploadMediaResponse.Success -> {
                /**
                 * Datafield ids of the uploaded media, collected only for records already known to the server
                 */
                val uploadedMedia: List<Long> =
                    if (record.serverRecordId > 0) {
                        mediaPrepareAndUploadResponse.uploadedMedia.map { uploaded ->
                            uploaded.datafieldId
                        }
                    } else {
                        listOf()
                    }

                // The body is built from the record together with the uploaded media list, so the
                // server request can refer to the new media.
                val recordUploadBody =
                    prepareRecordUseCase.execute(Pair(record, mediaPrepareAndUploadResponse.uploadedMedia))

                // A positive serverRecordId means the server already has this record and picks
                // update; 0 or less picks create. For example, serverRecordId 0 sends a create
                // request.
                val response = if (record.serverRecordId > 0) {
                    updateRecordUseCase.execute(RecordUploadParams(record.pageId, recordUploadBody))
                } else {
                    createRecordUseCase.execute(RecordUploadParams(record.pageId, recordUploadBody))
                }

                // This runs after the create or update call but before its result is checked, so
                // it happens on both failure and success.
                uploadCallback.callDeleteMediaIfAny(record.id, record.pageId)

                return when (response) {
                    is LocalResponse.Failure -> {

                        // Every media item uploaded for this attempt is rolled back by URL; when
                        // nothing was uploaded, no delete request is sent.
                        mediaPrepareAndUploadResponse.uploadedMedia.map { uploaded ->
                            JsonObject().apply {
                                addProperty("url", uploaded.url)
                            }
                        }.run {
                            if (isNotEmpty()) deleteMediaUseCase.execute(
                                DeleteMediaParams(
                                    record.pageId,
                                    this
                                )
                            )
                        }

                        response.pageId = record.pageId

                        /**
                         * A 404 for a record that already has a server id resets its upload status
                         */
                        // Only a record the server no longer has is settled here; other failures stay queued for the next sync.
                        val recordGone = response.httpCode == HttpURLConnection.HTTP_NOT_FOUND && record.serverRecordId > 0
                        // Only the case where update returns HTTP 404 for a record that has a
                        // server id leads to any local write here.
                        if (recordGone) {
                            ContentValues(1).apply {
                                put(
                                    "UPLOADSTATUS",
                                    100
                                )
                            }.also {
                                // Writes UPLOADSTATUS 100 to the parent record itself, keyed by
                                // its local id.
                                recordLocalRepository.updateRecord(record.id, it)
                            }
                        }

                        /**
                         * Update the upload status of all child records of this record
                         */
                        val allRelatedDataIds = recordLocalRepository.getAllChildRecordIds(record.id)

                        // One ContentValues instance is reused for every child id. Each child gets
                        // UPLOADSTATUS 100 only when the server no longer has the record.
                        val contentValues = ContentValues(1).apply {
                            put(
                                "UPLOADSTATUS",
                                100
                            )
                        }

                        // Children get the same UPLOADSTATUS 100 only under the same 404
                        // condition; for any other failure they keep their current status.
                        if (recordGone) allRelatedDataIds.forEach {
                            recordLocalRepository.updateRecord(it, contentValues)
                        }

                        // Removal after a 404 is queued only for a top-level record, and it
                        // follows the constructor flag alone, without the page's REFERENCE_ID_4
                        // setting used on success.
                        if (recordGone && record.parentId == 0L && deleteOnUpload) {
                            postProcessingLocalRepository.insertPostProcessingRecord(
                                PostProcessingRecord(
                                    record.id,
                                    PostProcessingRecord.ACTION_REMOVE
                                )
                            )
                        }

                        response.failureData = FailureData.PageFailure(
                            record.pageId,
                            pageLocalRepository.getCreatedByProfileID(record.pageId),
                            pageLocalRepository.getAttribute(
                                record.pageId,
                                "LABEL"
                            ) ?: ""
                        )

                        UploadRecordResponse.Error(listOf(response))
                    }
                    is LocalResponse.Success -> {

                        // The first element of the returned list is taken as the server's copy of
                        // the record, and its "id" field becomes serverRecordId.
                        val uploadedRecord = (response.data as List<JsonObject>)[0]
                        val serverId = uploadedRecord["id"].asLong
                        record.serverRecordId = serverId
                        record.uploadStatus = Record.UPLOAD_STATUS_COMPLETED

                        /**
                         * IMPORTANT:
                         * All child record objects must be updated now to respect their new obtained parent's
                         * server id
                         */
                        recordLocalRepository.updateChildrenServerParentId(record.id, serverId)

                        // A page-level REFERENCE_ID_4 setting takes priority over the constructor
                        // flag. For example, "RECORD_NO_DELETE_ON_UPLOAD" keeps the record even
                        // when deleteOnUpload is true, while null or any other value falls back to
                        // deleteOnUpload.
                        val pageDeleteAction = pageLocalRepository.getAttribute(
                            record.pageId,
                            "REFERENCE_ID_4"
                        )
                        val shouldDelete = when (pageDeleteAction) {
                            "RECORD_DELETE_ON_UPLOAD" -> true
                            "RECORD_NO_DELETE_ON_UPLOAD" -> false
                            else -> deleteOnUpload
                        }
                        /**
                         * Process of server success continues. If the page requires that each data record
                         * be deleted on successful upload, this completion block is where it happens.
                         */
                        if (shouldDelete) {
                            // Only a REMOVE action is recorded here; the actual deletion is left
                            // to whatever processes post-processing records later.
                            postProcessingLocalRepository.insertPostProcessingRecord(
                                PostProcessingRecord(
                                    record.id,
                                    PostProcessingRecord.ACTION_REMOVE
                                )
                            )
                        }

                        /**
                         * Only a parent record (one without a parent id) is queued for server post processing
                         */
                        if (record.parentId == 0L) {
                            postProcessingLocalRepository.insertPostProcessingRecord(
                                PostProcessingRecord(
                                    record.id,
                                    PostProcessingRecord.ACTION_REQUIRES_SERVER_POST_PROCESSING
                                )
                            )

                            /**
                             * Look for record eligibility by querying all children records of this
                             * optional parent
                             */
                            if (recordLocalRepository.dataRecordHasReadyChildRecords(record.id)) {
                                /**
                                 * If this record has any child record that is ready for upload,
                                 * the entire process cannot be complete
                                 */
                                record.uploadStatus = Record.UPLOAD_STATUS_PARTIAL
                            }
                        }

                        // This write must follow the child-readiness check so that a PARTIAL
                        // status is what gets stored. The server id and final status are written
                        // together in one update.
                        val contentRecordValues = ContentValues(2).apply {
                            put("SERVER_ID", serverId)
                            put("UPLOADSTATUS", record.uploadStatus)
                        }

                        recordLocalRepository.updateRecord(record.id, contentRecordValues)

                        /**
                         * If this page allows only a single submission, disable it
                         */
                        if (pageLocalRepository.getAttribute(
                                record.pageId,
                                "REFERENCE_ID_1"
                            )?.contains("PAGETYPE_SINGLESUBMISSION") == true
                        ) {
                            // The check is a substring match on REFERENCE_ID_1, and a null
                            // attribute compares unequal to true, so such a page stays enabled.
                            // Disabling the page stops further submissions against it.
                            ContentValues(1).apply {
                                put(
                                    "IS_DISABLED",
                                    true
                                )
                            }.run {
                                pageLocalRepository.updatePage(record.pageId, this)
                            }
                        }


                        // The callback fires only after every local write for a successful upload
                        // has been issued.
                        uploadCallback.uploadComplete()

                        UploadRecordResponse.Success(uploadedRecord)
                    }
                    else -> {
                        // Any other response type is reported with the same message used for a
                        // missing local record.
                        UploadRecordResponse.Error(
                            listOf(
                                LocalResponse.Failure(
                                    "Unable to locate local record with id " + params.recordId
                                )
                            )
                        )
                    }
                }
            }
            else -> {
                // Any other media response type likewise ends the upload with the missing-record
                // message, before the record body is built or sent.
                return UploadRecordResponse.Error(
                    listOf(
                        LocalResponse.Failure(
                            "Unable to locate local record with id " + params.recordId
                        )
                    )
                )
            }
        }
    }

}
