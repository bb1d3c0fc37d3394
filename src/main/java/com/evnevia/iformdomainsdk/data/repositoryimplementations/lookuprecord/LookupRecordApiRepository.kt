/*
 * Fetches lookup records for one page over the API by turning the requested record ids into a
 * single filter expression. That expression goes to the endpoint with the token and page id, and
 * the call is wrapped in the base class's safeCall.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.lookuprecord

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.data.repositoryimplementations.BaseApiRepository
import com.evnevia.iformdomainsdk.data.retrofit.ApiEndpoints
import com.evnevia.iformdomainsdk.domain.LookupRecordParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.lookuprecord.LookupRecordOnlineRepository

internal class LookupRecordApiRepository(
    private val endpoints: ApiEndpoints
) : BaseApiRepository(),
    LookupRecordOnlineRepository {
    override suspend fun get(params: LookupRecordParams): ApiResponse<List<JsonObject>> {
        // The ids are joined with a pipe, so ids 5 and 7 give id((="5")|(="7")) and an empty id
        // list gives id().
        val ids = buildString {
            append("id(")
            var piped = ""
            params.recordIds.forEach { id ->
                append(piped)
                append("(=\"${id}\")")
                piped = "|"
            }
            append(")")
        }

        return safeCall {
            // The token must be set here, because the !! operator throws on a null token.
            endpoints.getLookupRecordsForPage(params.token!!, params.pageId, ids)
        }
    }
}
