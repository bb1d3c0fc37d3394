/*
 * Sends a record to post-processing through the online repository inside the access-token flow
 * inherited from SingleApiCall. The constructor passes the token use case and its params to that
 * base class. apiCall is the override that makes the repository request, and execute hands its
 * params to the inherited tokenAndApiCall.
 */
package com.evnevia.iformdomainsdk.domain.repository.postprocessing

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.domain.PostProcessingParams
import com.evnevia.iformdomainsdk.domain.apicalls.SingleApiCall
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.AccessTokenParams
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.StoredAccessToken

class PostProcessRecordUseCase(
    private val postProcessingOnlineRepository: PostProcessingOnlineRepository,
    accessTokenUseCase: ApiUseCase<AccessTokenParams, StoredAccessToken>,
    accessTokenParams: AccessTokenParams
) : SingleApiCall<PostProcessingParams, JsonObject>(
    accessTokenUseCase, accessTokenParams),
    ApiUseCase<PostProcessingParams, JsonObject> {

    /**
     * Returns the repository's ApiResponse unchanged, with no mapping or error handling here.
     */
    override suspend fun apiCall(params: PostProcessingParams): ApiResponse<JsonObject> {
        return postProcessingOnlineRepository.sendRecordToPostProcessing(params)
    }

    /**
     * Returns a LocalResponse from the inherited tokenAndApiCall, not straight from apiCall.
     */
    override suspend fun execute(params: PostProcessingParams): LocalResponse<JsonObject> {
        return tokenAndApiCall(params)
    }

}
