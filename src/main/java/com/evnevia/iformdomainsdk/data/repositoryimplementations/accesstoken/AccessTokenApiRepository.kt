/*
 * Fetches an access token from the network by passing the fixed grant type, API key and secret,
 * along with the caller's username and password, to the getAccessToken endpoint. safeCall wraps
 * the call, so non-cancellation exceptions come back as Failure values.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.accesstoken

import com.evnevia.iformdomainsdk.data.repositoryimplementations.BaseApiRepository
import com.evnevia.iformdomainsdk.data.retrofit.ApiEndpoints
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.AccessTokenOnlineRepository
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.AccessTokenParams
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.ApiAccessToken

class AccessTokenApiRepository(private val apiEndpoints: ApiEndpoints) : BaseApiRepository(), AccessTokenOnlineRepository {
    override suspend fun get(params: AccessTokenParams): ApiResponse<ApiAccessToken> = safeCall {
        apiEndpoints.getAccessToken(GRANT_TYPE, API_KEY, API_SECRET, params.username, params.password)
    }
}
