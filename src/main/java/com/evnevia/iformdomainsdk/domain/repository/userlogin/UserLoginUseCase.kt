/*
 * Performs the login request by passing LoginParams through the SingleApiCall base class. execute
 * hands the params to the inherited tokenAndApiCall. The apiCall override stamps the inherited
 * user id onto the params and onto the API logger, then forwards the params to the online
 * repository.
 */
package com.evnevia.iformdomainsdk.domain.repository.userlogin

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.domain.ApiLoggerImpl
import com.evnevia.iformdomainsdk.domain.LoginParams
import com.evnevia.iformdomainsdk.domain.apicalls.SingleApiCall
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.AccessTokenParams
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.StoredAccessToken

class UserLoginUseCase(
    private val loginOnlineRepository: UserLoginOnlineRepository,
    accessTokenUseCase: ApiUseCase<AccessTokenParams, StoredAccessToken>,
    accessTokenParams: AccessTokenParams
) : SingleApiCall<LoginParams, JsonObject>(accessTokenUseCase, accessTokenParams),
    ApiUseCase<LoginParams, JsonObject> {

    /**
     * Overrides the base-class hook and mutates the params it is given, so a caller that reuses a
     * LoginParams instance sees its userId overwritten.
     */
    override suspend fun apiCall(params: LoginParams): ApiResponse<JsonObject> {
        params.userId = userInfo.id
        // Tag subsequent API log entries with the logged-in user and client versions
        ApiLoggerImpl.userId = userInfo.id
        ApiLoggerImpl.appVersion = params.appVersion
        ApiLoggerImpl.systemVersion = params.systemVersion
        // The repository receives the params only after userId has been filled in above; the
        // logger assignments go through ApiLoggerImpl's type name, so they change state shared by
        // every caller.
        return loginOnlineRepository.update(params)
    }

    /**
     * Returns a LocalResponse rather than the ApiResponse that apiCall produces; any conversion is
     * left to the inherited tokenAndApiCall.
     */
    override suspend fun execute(params: LoginParams): LocalResponse<JsonObject> = tokenAndApiCall(params)
}
