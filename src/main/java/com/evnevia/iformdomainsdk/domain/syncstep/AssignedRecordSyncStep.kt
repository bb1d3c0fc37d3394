/*
 * Runs the assigned-record sync step in a fixed order. The record assignments are first turned
 * into download parameters, and those parameters then drive downloading and processing the
 * records.
 */
package com.evnevia.iformdomainsdk.domain.syncstep

import com.evnevia.iformdomainsdk.domain.repository.UseCase
import com.evnevia.iformdomainsdk.domain.repository.record.download.DownloadAndProcessParams
import com.evnevia.iformdomainsdk.domain.repository.record.download.ProcessedRecordsResponse
import com.evnevia.iformdomainsdk.domain.repository.userheader.RecordAssignment

class AssignedRecordSyncStep(
    private val prepareRecordAssignmentsUseCase: UseCase<in List<RecordAssignment>, DownloadAndProcessParams>,
    private val downloadAndProcessRecordUseCase: UseCase<in DownloadAndProcessParams, ProcessedRecordsResponse>,
    private val recordAssignments: List<RecordAssignment>
): SyncStep<ProcessedRecordsResponse> {
    override suspend fun perform(): ProcessedRecordsResponse {
        // The assignments are fixed at construction, so every call to perform prepares the same
        // list again.
        val params = prepareRecordAssignmentsUseCase.execute(recordAssignments)
        // The processed response is returned as is. Nothing here catches errors, so an exception
        // from either use case propagates to the caller.
        return downloadAndProcessRecordUseCase.execute(params)
    }
}
