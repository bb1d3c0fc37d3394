/*
 * Sends one media upload request, combining the online repository call with the access token
 * handling inherited from SingleApiCall.
 */
package com.evnevia.iformdomainsdk.domain.repository.media.upload

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.domain.MediaUploadParams
import com.evnevia.iformdomainsdk.domain.apicalls.SingleApiCall
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.AccessTokenParams
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.StoredAccessToken

class MediaUploadUseCase(
    private val mediaOnlineRepository: MediaOnlineRepository,
    accessTokenUseCase: ApiUseCase<AccessTokenParams, StoredAccessToken>,
    accessTokenParams: AccessTokenParams
) : SingleApiCall<MediaUploadParams, JsonObject>(accessTokenUseCase, accessTokenParams),
    ApiUseCase<MediaUploadParams, JsonObject> {

    /**
     * The request hook passes params straight to the repository's update and returns its
     * ApiResponse unchanged.
     */
    override suspend fun apiCall(params: MediaUploadParams): ApiResponse<JsonObject> {
        return mediaOnlineRepository.update(params)
    }

    /**
     * Callers get the LocalResponse that the inherited tokenAndApiCall produces for the same
     * params; the prepare-and-upload use case branches on its Success and Failure cases.
     */
    override suspend fun execute(params: MediaUploadParams): LocalResponse<JsonObject> =
        tokenAndApiCall(params)
}
