/*
 * Calls the server's record endpoints to fetch one record by page and record id, to create a
 * record, or to update one. Each call goes through safeCall, so results come back as an
 * ApiResponse. Create and update wrap the single upload body in a one-element list and get back a
 * list of JsonObjects. Every call forces the token non-null.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.record

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.data.repositoryimplementations.BaseApiRepository
import com.evnevia.iformdomainsdk.data.retrofit.ApiEndpoints
import com.evnevia.iformdomainsdk.domain.GetRecordParams
import com.evnevia.iformdomainsdk.domain.RecordUploadParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.record.RecordOnlineRepository

class RecordApiRepository(private val endpoints: ApiEndpoints) :
    BaseApiRepository(), RecordOnlineRepository {

    override suspend fun get(params: GetRecordParams): ApiResponse<JsonObject> {
        return safeCall {
            endpoints.getRecord(
                params.token!!,
                params.pageId,
                params.recordId
            )
        }
    }

    override suspend fun update(params: RecordUploadParams): ApiResponse<List<JsonObject>> {
        return safeCall {
            // Unlike create, update also forces body.serverRecordId non-null and passes it as the
            // target id, so a body that has not been created on the server throws here.
            endpoints.updateRecord(
                params.token!!,
                params.pageId,
                params.body.serverRecordId!!,
                listOf(params.body)
            )
        }
    }

    override suspend fun create(params: RecordUploadParams): ApiResponse<List<JsonObject>> {
        return safeCall {
            endpoints.createRecord(
                params.token!!,
                params.pageId,
                listOf(params.body)
            )
        }
    }
}
