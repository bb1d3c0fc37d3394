/*
 * Confirms a remote wipe with the license server. execute passes the params to tokenAndApiCall,
 * which is inherited from SingleApiCall, built with the access-token use case and its params.
 * apiCall is the override that stamps the user's name onto the params and calls the online
 * repository.
 */
package com.evnevia.iformdomainsdk.domain.repository.license

import com.google.gson.JsonArray
import com.evnevia.iformdomainsdk.domain.ConfirmRemoteWipeParams
import com.evnevia.iformdomainsdk.domain.apicalls.SingleApiCall
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.AccessTokenParams
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.StoredAccessToken

class ConfirmRemoteWipeUseCase(
    private val licenseOnlineRepository: LicenseOnlineRepository,
    accessTokenUseCase: ApiUseCase<AccessTokenParams, StoredAccessToken>,
    accessTokenParams: AccessTokenParams
) : SingleApiCall<ConfirmRemoteWipeParams, JsonArray>(
    accessTokenUseCase,
    accessTokenParams
), ApiUseCase<ConfirmRemoteWipeParams, JsonArray> {
    override suspend fun apiCall(params: ConfirmRemoteWipeParams): ApiResponse<JsonArray> {
        // The request carries the signed-in user's name
        params.username = userInfo.username
        // The repository may return null. That case becomes a Failure with a fixed message, so
        // this method never returns null. The caller's params object has already been changed by
        // the line above.
        return licenseOnlineRepository.confirmRemoteWipe(params) ?: ApiResponse.Failure(Exception("No Response Body"))
    }

    override suspend fun execute(params: ConfirmRemoteWipeParams): LocalResponse<JsonArray>  = tokenAndApiCall(params)
}
