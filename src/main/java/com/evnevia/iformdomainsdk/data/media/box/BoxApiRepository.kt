/*
 * Searches Box for a file through the Retrofit endpoint, wrapping the call in the base class's
 * safeCall to produce an ApiResponse.
 */
package com.evnevia.iformdomainsdk.data.media.box

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.data.repositoryimplementations.BaseApiRepository
import com.evnevia.iformdomainsdk.data.retrofit.ApiEndpoints
import com.evnevia.iformdomainsdk.domain.BoxParams
import com.evnevia.iformdomainsdk.domain.media.box.BoxOnlineRepository
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse

class BoxApiRepository internal constructor(
    private val endpoints: ApiEndpoints
) : BaseApiRepository(), BoxOnlineRepository {
    override suspend fun get(params: BoxParams): ApiResponse<JsonObject> {
        return safeCall {
            // params.token must be set, since a null token throws NullPointerException; query,
            // limit and offset pass through as given.
            endpoints.searchBoxForFile(
                token = params.token!!,
                query = params.query,
                limit = params.limit,
                offset = params.offset
            )
        }
    }
}
