/*
 * Returns a usable access token, preferring the locally stored one. An unexpired local token is
 * returned as is; an expired one or any local non-success leads to an online fetch, which is
 * timestamped, saved locally and returned, while online errors come back as a LocalResponse
 * failure.
 */
package com.evnevia.iformdomainsdk.domain.repository.accesstoken

import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse

class GetAccessTokenUseCase(
    private val accessTokenOnlineRepository: AccessTokenOnlineRepository,
    private val accessTokenLocalRepository: AccessTokenLocalRepository
) : ApiUseCase<AccessTokenParams, StoredAccessToken> {

    override suspend fun execute(params: AccessTokenParams): LocalResponse<StoredAccessToken> {

        return when (val localAccessTokenResponse: LocalResponse<StoredAccessToken> =
            accessTokenLocalRepository.get(params)) {
            is LocalResponse.Success -> {
                val storedToken: StoredAccessToken = localAccessTokenResponse.data
                // A token counts as expired 45 minutes (2,700,000 ms) after timeReceived, so one
                // stamped at T is refetched from T + 2,700,001 ms.
                if (storedToken.isExpired()) getNewToken(params) else LocalResponse.Success(storedToken)
            }
            else -> getNewToken(params)
        }

    }

    private suspend fun getNewToken(params: AccessTokenParams): LocalResponse<StoredAccessToken> {
        when (val result = accessTokenOnlineRepository.get(params)) {
            is ApiResponse.Success -> {
                val apiToken = result.data.body()!!

                //set our timestamp
                apiToken.timeReceived = System.currentTimeMillis()

                //save our new token
                accessTokenLocalRepository.save(apiToken.toStoredAccessToken())

                // Returns a fresh copy equal to the saved one; the timestamp must be set before
                // both conversions, or the saved token would carry 0 and read as expired next
                // call.
                return LocalResponse.Success(apiToken.toStoredAccessToken())

            }
            is ApiResponse.ApiError, is ApiResponse.Failure -> return result.toLocalResponse() as LocalResponse.Failure
        }
    }

}
