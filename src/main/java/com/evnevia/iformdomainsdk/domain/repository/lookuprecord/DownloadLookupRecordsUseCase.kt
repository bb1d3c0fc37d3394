/*
 * Downloads lookup records as a list of Gson JsonObjects by passing LookupRecordParams to the
 * inherited tokenAndApiCall of SingleApiCall, whose constructor receives the access-token use case
 * and its params, while apiCall supplies the repository request itself.
 */
package com.evnevia.iformdomainsdk.domain.repository.lookuprecord

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.domain.LookupRecordParams
import com.evnevia.iformdomainsdk.domain.apicalls.SingleApiCall
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.AccessTokenParams
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.StoredAccessToken

class DownloadLookupRecordsUseCase(
    private val lookupRecordOnlineRepository: LookupRecordOnlineRepository,
    accessTokenUseCase: ApiUseCase<AccessTokenParams, StoredAccessToken>,
    accessTokenParams: AccessTokenParams
) :
    SingleApiCall<LookupRecordParams, List<JsonObject>>(accessTokenUseCase, accessTokenParams), ApiUseCase<LookupRecordParams, List<JsonObject>> {

    /**
     * Hook for the SingleApiCall base that issues only the online repository get and returns its
     * raw ApiResponse.
     */
    override suspend fun apiCall(params: LookupRecordParams): ApiResponse<List<JsonObject>> {
        return lookupRecordOnlineRepository.get(params)
    }

    override suspend fun execute(params: LookupRecordParams): LocalResponse<List<JsonObject>> {
        val response = tokenAndApiCall(params)

        // A failure is tagged with the request's pageId before it is returned, so the failure
        // names the page it came from; a success passes through untouched.
        return if (response is LocalResponse.Failure) {
            response.pageId = params.pageId
            response
        } else response

    }

}
