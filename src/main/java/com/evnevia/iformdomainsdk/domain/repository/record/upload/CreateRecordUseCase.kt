/*
 * Sends a new record to the server. The token use case and token params go straight to the
 * SingleApiCall base class. execute hands the request to the inherited tokenAndApiCall, which
 * returns a LocalResponse. apiCall supplies the actual request through the online repository.
 */
package com.evnevia.iformdomainsdk.domain.repository.record.upload

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.domain.RecordUploadParams
import com.evnevia.iformdomainsdk.domain.apicalls.SingleApiCall
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.AccessTokenParams
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.StoredAccessToken
import com.evnevia.iformdomainsdk.domain.repository.record.RecordOnlineRepository

class CreateRecordUseCase(
    private val recordOnlineRepository: RecordOnlineRepository,
    accessTokenUseCase: ApiUseCase<in AccessTokenParams, StoredAccessToken>,
    accessTokenParams: AccessTokenParams)
    : SingleApiCall<RecordUploadParams, List<JsonObject>>(accessTokenUseCase, accessTokenParams),
        ApiUseCase<RecordUploadParams, List<JsonObject>> {

    //Create record
    override suspend fun apiCall(params: RecordUploadParams): ApiResponse<List<JsonObject>> {
        // Returns the repository's raw ApiResponse, with no mapping here; the inherited flow
        // produces the LocalResponse.
        return recordOnlineRepository.create(params)
    }

    override suspend fun execute(params: RecordUploadParams): LocalResponse<List<JsonObject>> {

        // Callers get the result of tokenAndApiCall, which is given the upload params unchanged.
        return tokenAndApiCall(params)
    }

}
