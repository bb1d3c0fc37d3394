/*
 * Fetches a single record as a Gson JsonObject from RecordOnlineRepository, using GetRecordParams.
 * The access token use case and its params are not kept as fields here. They go straight to the
 * SingleApiCall base class, whose inherited tokenAndApiCall backs execute.
 */
package com.evnevia.iformdomainsdk.domain.repository.record.download

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.domain.GetRecordParams
import com.evnevia.iformdomainsdk.domain.apicalls.SingleApiCall
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.AccessTokenParams
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.StoredAccessToken
import com.evnevia.iformdomainsdk.domain.repository.record.RecordOnlineRepository

internal class DownloadRecordUseCase(
    private val recordOnlineRepository: RecordOnlineRepository,
    accessTokenUseCase: ApiUseCase<in AccessTokenParams, StoredAccessToken>,
    accessTokenParams: AccessTokenParams
) : SingleApiCall<GetRecordParams, JsonObject>(accessTokenUseCase, accessTokenParams), ApiUseCase<GetRecordParams, JsonObject> {

    /**
     * Returns the repository's ApiResponse unchanged and does no token handling of its own.
     */
    override suspend fun apiCall(params: GetRecordParams): ApiResponse<JsonObject> {
        return recordOnlineRepository.get(params)
    }

    /**
     * Callers get a LocalResponse. It comes from the inherited tokenAndApiCall, not directly from
     * the ApiResponse that apiCall returns.
     */
    override suspend fun execute(params: GetRecordParams): LocalResponse<JsonObject> {
        return tokenAndApiCall(params)
    }

}
