/*
 * Deletes record assignments online by building one filter query from the assignment ids and
 * sending it, with the token and user id, to the delete endpoint inside safeCall.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.recordassignment

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.data.repositoryimplementations.BaseApiRepository
import com.evnevia.iformdomainsdk.data.retrofit.ApiEndpoints
import com.evnevia.iformdomainsdk.domain.RecordAssignmentParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.recordassignment.RecordAssignmentOnlineRepository

class RecordAssignmentApiRepository(
    private val endpoints: ApiEndpoints
) : BaseApiRepository(), RecordAssignmentOnlineRepository {

    override suspend fun delete(data: RecordAssignmentParams): ApiResponse<List<JsonObject>> {
        val assignmentIdsString = StringBuilder().apply {
            append("id(")
            // The fold's accumulator is the separator: it is empty before the first id and "|"
            // after that, so ids 5 and 7 give id((="5")|(="7")), and an empty list gives id().
            data.assignmentIds.fold("") { fold, id ->
                append(fold)
                append("(=\"$id\")")
                "|"
            }
            append(")")
        }

        return safeCall { endpoints.deleteRecordAssignments(
            token = data.token!!,
            userId = data.userId!!,
            query = assignmentIdsString.toString()
        ) }
    }
}
