/*
 * Saves successfully processed downloaded records locally. Lookup records first have any local
 * copy with the same page and server id removed through the injected delete use case. Then all
 * records are inserted, and their datafields are saved in one batch.
 */
package com.evnevia.iformdomainsdk.domain.repository.record.download

import com.evnevia.iformdomainsdk.domain.repository.UseCase
import com.evnevia.iformdomainsdk.domain.repository.datafield.DatafieldLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.media.upload.MediaLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.record.RecordLocalRepository

class SaveProcessedRecordsUseCase (
    private val recordLocalRepository: RecordLocalRepository,
    private val datafieldLocalRepository: DatafieldLocalRepository,
    private val mediaLocalRepository: MediaLocalRepository,
    private val deleteRecordUseCase: UseCase<in Long, Unit>
    ) : UseCase<List<ProcessedRecord.Success>, Unit> {

        /**
         * Deletion must run before insertion so a refreshed lookup record replaces its old local
         * row rather than sitting beside it.
         */
        override suspend fun execute(params: List<ProcessedRecord.Success>) {
            // delete current lookup-records with matching serverIds
            for (processedRecord in params) {
                if (processedRecord.record.isLookup) {
                    // Null means no local record has this page and server id, so nothing is
                    // deleted.
                    val recordId = recordLocalRepository.getRecordIdFromPageIdServerId(
                        processedRecord.record.pageId,
                        processedRecord.record.serverId
                    )

                    recordId?.let { deleteRecordUseCase.execute(recordId) }
                }
            }

            // Each returned item exposes its datafields, which are flattened into one list for a
            // single insert.
            val recordIds = recordLocalRepository.insertProcessedRecords(params)

            val datafields = recordIds.map { processedRecord ->
                processedRecord.datafields
            }.flatten()

            // The media repository is passed along so datafield saving can use it.
            datafieldLocalRepository.insertDatafields(datafields, mediaLocalRepository = mediaLocalRepository)

        }
    }
