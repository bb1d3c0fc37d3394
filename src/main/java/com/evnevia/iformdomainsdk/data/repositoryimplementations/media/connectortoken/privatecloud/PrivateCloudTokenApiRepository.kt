/*
 * Requests a private cloud media token over the network by passing the caller's token and
 * params.toRequestParams() to ApiEndpoints.getPrivateMediaToken, inside BaseApiRepository's
 * safeCall.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.media.connectortoken.privatecloud

import com.evnevia.iformdomainsdk.data.repositoryimplementations.BaseApiRepository
import com.evnevia.iformdomainsdk.data.retrofit.ApiEndpoints
import com.evnevia.iformdomainsdk.domain.PrivateCloudParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.media.connectortoken.privatecloud.PrivateCloudTokenOnlineRepository
import com.evnevia.iformdomainsdk.domain.repository.media.connectortoken.privatecloud.PrivateCloudTokenResponse

class PrivateCloudTokenApiRepository(
        private val endpoints: ApiEndpoints
): BaseApiRepository(), PrivateCloudTokenOnlineRepository {
    override suspend fun get(
            params: PrivateCloudParams
    ): ApiResponse<PrivateCloudTokenResponse> = safeCall {
        // params.token must be non-null; !! throws NullPointerException otherwise.
        endpoints.getPrivateMediaToken(params.token!!, params.toRequestParams())
    }
}
