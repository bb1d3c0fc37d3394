/*
 * Implements ApiRepository by calling ApiCallsKt.getOptionListDependencies and passing whatever it
 * returns through handleApiResponse, which turns it into an ApiResponse of JsonArray.
 */
package com.dalledor.apps.iform.core.repositories

import com.google.gson.JsonArray
import com.dalledor.apps.apisdk.ApiCallsKt

class IFormApiRepository(val apiCallsKt: ApiCallsKt): BaseApiRepository(), ApiRepository {
    override suspend fun getOptionListDependencies(
        token: String,
        optionListId: Long
    ): ApiResponse<JsonArray> {
        val response = apiCallsKt.getOptionListDependencies(token, optionListId)
        return handleApiResponse(response)
    }
}
