/*
 * Sends changes to an existing record to the server. It mirrors record creation: the token use
 * case and params are passed to SingleApiCall. execute returns the inherited tokenAndApiCall
 * result. apiCall calls the repository's update rather than create.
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

class UpdateRecordUseCase(
    private val recordOnlineRepository: RecordOnlineRepository,
    accessTokenUseCase: ApiUseCase<in AccessTokenParams, StoredAccessToken>,
    accessTokenParams: AccessTokenParams
):
    SingleApiCall<RecordUploadParams, List<JsonObject>>(accessTokenUseCase, accessTokenParams),
    ApiUseCase<RecordUploadParams, List<JsonObject>> {

    //Update record
    override suspend fun apiCall(params: RecordUploadParams): ApiResponse<List<JsonObject>> {
        // Passes the same RecordUploadParams type used for creation; only the repository method
        // differs.
        return recordOnlineRepository.update(params)
    }

    override suspend fun execute(params: RecordUploadParams): LocalResponse<List<JsonObject>> {
        // The token handling and the change to a LocalResponse happen in the inherited
        // tokenAndApiCall.
        return tokenAndApiCall(params)
    }
}
