/*
 * Removes record assignments on the IO dispatcher by sending the ids to the removal use case in
 * groups and collecting the failures it reports. A failed group does not stop the later groups
 * from being sent.
 */
package com.evnevia.iformdomainsdk.domain.syncstep

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.domain.RecordAssignmentParams
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

internal class RemoveAssignedRecordsSyncStep(
    private val removeRecordAssignmentsUseCase: ApiUseCase<RecordAssignmentParams, List<JsonObject>>,
    private val assignmentIds: List<Long>,
    private val ioDispatcher: CoroutineDispatcher,
) : SyncStep<List<LocalResponse.Failure>> {
    override suspend fun perform(): List<LocalResponse.Failure> {
        // Assignments are removed in batches of 10; failed batches are collected and returned without duplicates.
        val idBatches = assignmentIds.chunked(10)
        val failures = ConcurrentLinkedQueue<LocalResponse.Failure>()
        return withContext(ioDispatcher) {
            for (ids in idBatches) {
                val params = RecordAssignmentParams(ids)
                val result = removeRecordAssignmentsUseCase.execute(params)
                if (result is LocalResponse.Failure) {
                    failures.add(result)
                }
            }
            // Equal failures from different groups collapse to one, as decided by Failure's
            // equals.
            failures.distinct()
        }
    }
}
