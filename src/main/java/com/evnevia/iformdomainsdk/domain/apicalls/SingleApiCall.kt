/*
 * Runs one authenticated request by first fetching an access token through the inherited
 * tokenCall. On success it stores the token's user info, sets a bearer header on the params, and
 * hands them to the subclass's apiCall. A token failure is returned as is, and no request is made.
 */
package com.evnevia.iformdomainsdk.domain.apicalls

import com.evnevia.iformdomainsdk.domain.BaseParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.AccessTokenParams
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.StoredAccessToken

abstract class SingleApiCall<in K : BaseParams, out T>(
    accessTokenUseCase: ApiUseCase<AccessTokenParams, StoredAccessToken>,
    accessTokenParams: AccessTokenParams
) : BaseApiCall(accessTokenUseCase, accessTokenParams) {

    suspend fun tokenAndApiCall(params: K): LocalResponse<T> {
        return when (val tokenResponse = tokenCall(accessTokenParams)) {
            is LocalResponse.Success -> {
                userInfo = tokenResponse.data.userInfo
                // This changes the caller's params object, so it still carries the token after the
                // call returns.
                params.token = "Bearer ${tokenResponse.data.accessToken}"
                apiCall(params).toLocalResponse()
            }
            is LocalResponse.Failure -> {
                tokenResponse
            }
        }
    }

    /**
     * Subclasses make the actual request, and params.token is already set when this runs.
     */
    abstract suspend fun apiCall(params: K): ApiResponse<T>

}
