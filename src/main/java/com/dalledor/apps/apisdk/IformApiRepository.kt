/*
 * Implements post by running postFeedback inside safeCall, so both exceptions and HTTP errors
 * arrive as ApiResponse values.
 */
package com.dalledor.apps.apisdk

import com.google.gson.JsonElement

class IformApiRepository(
    private val apiCallsKt: ApiCallsKt
) : BaseApiRepository(),
    ApiRepository {

    override suspend fun post(url:String, data: JsonElement): ApiResponse<String> {
        return safeCall { apiCallsKt.postFeedback(url, data) }
    }

}
