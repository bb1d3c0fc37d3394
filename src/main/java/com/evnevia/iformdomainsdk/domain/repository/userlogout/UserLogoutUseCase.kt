/*
 * Performs the logout request through the SingleApiCall base class, like the login use case but
 * without setting the API logger fields. execute passes LogoutParams to the inherited
 * tokenAndApiCall. The apiCall override copies the inherited user id into the params before
 * calling the online repository.
 */
package com.evnevia.iformdomainsdk.domain.repository.userlogout

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.domain.LogoutParams
import com.evnevia.iformdomainsdk.domain.apicalls.SingleApiCall
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.AccessTokenParams
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.StoredAccessToken

class UserLogoutUseCase(
    private val logoutRepository: UserLogoutOnlineRepository,
    accessTokenUseCase: ApiUseCase<AccessTokenParams, StoredAccessToken>,
    accessTokenParams: AccessTokenParams
) : SingleApiCall<LogoutParams, JsonObject>(accessTokenUseCase, accessTokenParams),
    ApiUseCase<LogoutParams, JsonObject> {

    override suspend fun apiCall(params: LogoutParams): ApiResponse<JsonObject> {
        // Overwrites any userId the caller set, so the repository gets the id from the inherited
        // userInfo.
        params.userId = userInfo.id
        return logoutRepository.update(params)
    }

    override suspend fun execute(params: LogoutParams): LocalResponse<JsonObject> = tokenAndApiCall(params)
}
