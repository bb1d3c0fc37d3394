/*
 * Turns a list of record assignments into download parameters. A page's dynamic attributes decide
 * whether it may refresh completed assigned records, and each top-level assigned record is checked
 * against the local record store. A first pass gathers every assignment id, the assignment ids
 * that need a download and the local record ids to delete. A second pass regroups the download ids
 * by page, and deletion runs only after both passes.
 */
package com.evnevia.iformdomainsdk.domain.repository.record

import com.google.gson.JsonPrimitive
import com.evnevia.iformdomainsdk.domain.repository.DynamicAttribute
import com.evnevia.iformdomainsdk.domain.repository.UseCase
import com.evnevia.iformdomainsdk.domain.repository.page.PageDynamicAttributeRepository
import com.evnevia.iformdomainsdk.domain.repository.record.download.DownloadAndProcessParams
import com.evnevia.iformdomainsdk.domain.repository.userheader.AssignedRecord
import com.evnevia.iformdomainsdk.domain.repository.userheader.RecordAssignment

class PrepareRecordAssignmentsUseCase(
    private val pageDynamicAttributeRepository: PageDynamicAttributeRepository,
    private val recordLocalRepository: RecordLocalRepository,
    private val deleteRecordUseCase: UseCase<Long, Unit>
) : UseCase<List<RecordAssignment>, DownloadAndProcessParams> {

    override suspend fun execute(params: List<RecordAssignment>): DownloadAndProcessParams {
        val toDownload = mutableListOf<RecordAssignment>()
        // Sets, so an assignment id repeated within or across pages is kept once; mutableSetOf
        // keeps insertion order for the returned list.
        val assignmentsToRequest = mutableSetOf<Long>()
        val completedAssignmentsToRequest = mutableSetOf<Long>()
        val recordIdsToDelete = mutableListOf<Long>()

        params.forEach { recordAssignment ->
            val attributes =
                pageDynamicAttributeRepository.get(recordAssignment.serverRecordPageId)
            val attribute = attributes.find {
                it.attributeName.equals(
                    DynamicAttribute.UPDATE_ASSIGNED_COMPLETED_RECORDS,
                    ignoreCase = true
                )
            }

            // Only a JSON boolean true enables the update path; a missing attribute, a
            // non-primitive value or a string such as "true" all give false.
            val updateAssignedCompletedRecords = if (attribute?.value is JsonPrimitive) {
                val jsonPrimitive = (attribute.value as JsonPrimitive).asJsonPrimitive
                jsonPrimitive.isBoolean && jsonPrimitive.asBoolean
            } else {
                false
            }

            if (updateAssignedCompletedRecords) {
                recordAssignment.assignedRecords.forEach { assignedRecord ->
                    assignmentsToRequest.add(assignedRecord.assignmentId)

                    // Only records whose top page id and top record id are both 0 are looked up
                    // locally; any other record still has its assignment id requested but is never
                    // queued for download here.
                    if (assignedRecord.serverRecordTopPageId == 0L && assignedRecord.serverRecordTopRecordId == 0L) {
                        val recordId = recordLocalRepository.getRecordIdFromPageIdServerId(
                            recordAssignment.serverRecordPageId,
                            assignedRecord.serverRecordId
                        )
                        // A record with no local id is downloaded. A local record that the
                        // repository says should be updated is downloaded and its local copy
                        // queued for deletion. Any other local record is left alone. The null
                        // branch comes first so recordId is non-null when added to
                        // recordIdsToDelete.
                        when {
                            recordId == null -> {
                                completedAssignmentsToRequest.add(assignedRecord.assignmentId)
                            }

                            recordLocalRepository.shouldUpdateAssignedRecord(
                                assignedRecord.serverRecordId,
                                recordAssignment.serverRecordPageId
                            ) -> {
                                completedAssignmentsToRequest.add(assignedRecord.assignmentId)
                                recordIdsToDelete.add(recordId)
                            }
                        }
                    }

                }

            } else {
                // Without the attribute, existing local records are never replaced; only records
                // absent locally are downloaded.
                recordAssignment.assignedRecords.forEach { assignedRecord ->
                    assignmentsToRequest.add(assignedRecord.assignmentId)

                    if (assignedRecord.serverRecordTopPageId == 0L && assignedRecord.serverRecordTopRecordId == 0L) {
                        val recordId = recordLocalRepository.getRecordIdFromPageIdServerId(
                            recordAssignment.serverRecordPageId,
                            assignedRecord.serverRecordId
                        )
                        if (recordId == null) {
                            completedAssignmentsToRequest.add(assignedRecord.assignmentId)
                        }
                    }
                }
            }
        }

        // Membership is checked by assignment id alone, so an id marked in one page also selects
        // any record with the same id in another page.
        params.forEach { recordAssignment ->
            val assignedRecords = mutableListOf<AssignedRecord>()
            recordAssignment.assignedRecords.forEach { assignedRecord ->
                if (completedAssignmentsToRequest.contains(assignedRecord.assignmentId)) {
                    assignedRecords.add(assignedRecord)
                }
            }
            // Pages with nothing to download are left out of the result.
            if (assignedRecords.isNotEmpty()) {
                toDownload.add(RecordAssignment(recordAssignment.serverRecordPageId, assignedRecords))
            }
        }

        // Delete the necessary records.
        recordIdsToDelete.forEach { recordId ->
            deleteRecordUseCase.execute(recordId)
        }

        // The result pairs the download list with every assignment id seen in the input, not just
        // those being downloaded.
        return DownloadAndProcessParams(toDownload, assignmentsToRequest.toMutableList())
    }
}
