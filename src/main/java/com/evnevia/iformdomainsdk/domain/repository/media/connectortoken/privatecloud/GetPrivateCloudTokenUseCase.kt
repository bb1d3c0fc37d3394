/*
 * Supplies a private-cloud token, returning the stored one while it has not expired and fetching a
 * new one otherwise. execute checks the local repository first. On a miss or an expired token,
 * getNewPrivateCloudToken calls tokenAndApiCall, inherited from SingleApiCall, which is built with
 * the access-token use case and its params; apiCall is the hook that forwards to the online
 * repository. A fetched token is stamped with request details and the receive time, then saved,
 * and the result of the save is what execute returns.
 */
package com.evnevia.iformdomainsdk.domain.repository.media.connectortoken.privatecloud

import com.evnevia.iformdomainsdk.domain.PrivateCloudParams
import com.evnevia.iformdomainsdk.domain.apicalls.SingleApiCall
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.AccessTokenParams
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.StoredAccessToken

class GetPrivateCloudTokenUseCase(private val privateCloudOnlineRepository: PrivateCloudTokenOnlineRepository,
                                  private val privateCloudTokenLocalRepository: PrivateCloudTokenLocalRepository,
                                  accessTokenUseCase: ApiUseCase<in AccessTokenParams, StoredAccessToken>,
                                  accessTokenParams: AccessTokenParams)
    : SingleApiCall<PrivateCloudParams, PrivateCloudTokenResponse>(accessTokenUseCase, accessTokenParams), ApiUseCase<PrivateCloudParams, PrivateCloudToken> {

    // Reuses the stored token while it is still valid, otherwise fetches and stores a new one.
    override suspend fun execute(params: PrivateCloudParams): LocalResponse<PrivateCloudToken> {
        // Any response other than Success, such as a failure or a missing entry, falls through to
        // a fresh fetch below.
        val localTokenResponse = privateCloudTokenLocalRepository.get(params)

        return when (localTokenResponse) {
            is LocalResponse.Success -> {
                val storedToken = localTokenResponse.data

                // Expiry is judged from the stored timeReceived, so a token saved long ago is
                // refetched even if it is otherwise intact.
                if (!storedToken.isExpired())
                    LocalResponse.Success(storedToken)
                else
                    getNewPrivateCloudToken(params)
            }
            else -> {
                getNewPrivateCloudToken(params)
            }
        }
    }

    private suspend fun getNewPrivateCloudToken(params: PrivateCloudParams): LocalResponse<PrivateCloudToken> {
        return when (val tokenResponse = tokenAndApiCall(params)) {
            is LocalResponse.Success -> {
                val privateCloudToken = tokenResponse.data.privateCloudToken

                // Overwrites these fields with the request's requester, country and region and the
                // current clock, so that isExpired measures from the moment of this fetch.
                privateCloudToken.apply {
                    this.requester = params.requester
                    this.timeReceived = System.currentTimeMillis()
                    this.country = params.country
                    this.region = params.region
                }

                // The caller gets whatever save returns, not the fetched token directly.
                privateCloudTokenLocalRepository.save(privateCloudToken)
            }
            is LocalResponse.Failure -> {
                // Failures from the access-token step or the API call are passed on unchanged, and
                // nothing is stored.
                tokenResponse
            }
        }
    }

    override suspend fun apiCall(params: PrivateCloudParams) = privateCloudOnlineRepository.get(params)
}
