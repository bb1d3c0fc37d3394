/*
 * Deletes media by passing DeleteMediaParams to the inherited tokenAndApiCall of SingleApiCall,
 * whose constructor receives the access-token use case and its params; the result comes back as a
 * LocalResponse holding a list of JsonObjects.
 */
package com.evnevia.iformdomainsdk.domain.repository.media

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.domain.DeleteMediaParams
import com.evnevia.iformdomainsdk.domain.apicalls.SingleApiCall
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.AccessTokenParams
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.StoredAccessToken
import com.evnevia.iformdomainsdk.domain.repository.media.upload.MediaOnlineRepository

class DeleteMediaUseCase(
    private val mediaOnlineRepository: MediaOnlineRepository,
    accessTokenUseCase: ApiUseCase<AccessTokenParams, StoredAccessToken>,
    accessTokenParams: AccessTokenParams
) :
    SingleApiCall<DeleteMediaParams, List<JsonObject>>(accessTokenUseCase, accessTokenParams), ApiUseCase<DeleteMediaParams, List<JsonObject>> {

    /**
     * Hook for the SingleApiCall base that issues only the repository delete and returns its raw
     * ApiResponse.
     */
    override suspend fun apiCall(params: DeleteMediaParams): ApiResponse<List<JsonObject>> {
        return mediaOnlineRepository.delete(params)
    }

    /**
     * Unlike the lookup download, a failure is returned here without a pageId.
     */
    override suspend fun execute(params: DeleteMediaParams): LocalResponse<List<JsonObject>> {
        return tokenAndApiCall(params)
    }

}
