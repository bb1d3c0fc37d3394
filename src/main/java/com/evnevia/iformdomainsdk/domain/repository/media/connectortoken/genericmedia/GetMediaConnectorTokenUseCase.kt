/*
 * Returns a media connector token, reusing the stored one until it expires. Otherwise it fetches a
 * fresh token through the inherited tokenAndApiCall, stamps it with the request's location and
 * requester, and saves it locally. execute reads the local repository first and getNewMediaToken
 * handles the network path. apiCall supplies the online repository request to the SingleApiCall
 * base.
 */
package com.evnevia.iformdomainsdk.domain.repository.media.connectortoken.genericmedia

import com.evnevia.iformdomainsdk.domain.MediaConnectorParams
import com.evnevia.iformdomainsdk.domain.apicalls.SingleApiCall
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.AccessTokenParams
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.StoredAccessToken

class GetMediaConnectorTokenUseCase(
    private val mediaConnectorTokenOnlineRepository: MediaConnectorTokenOnlineRepository,
    private val mediaConnectorTokenLocalRepository: MediaConnectorTokenLocalRepository,
    accessTokenUseCase: ApiUseCase<AccessTokenParams, StoredAccessToken>,
    accessTokenParams: AccessTokenParams
) :
    SingleApiCall<MediaConnectorParams, MediaConnectorResponse>(accessTokenUseCase, accessTokenParams), ApiUseCase<MediaConnectorParams, MediaToken> {

    /**
     * On success the token is saved and the save's own LocalResponse is returned, so callers get
     * the stored result; a network failure is passed back unchanged.
     */
    private suspend fun getNewMediaToken(params: MediaConnectorParams): LocalResponse<MediaToken> {
        val networkCallResponse = tokenAndApiCall(params)
        when (networkCallResponse) {
            is LocalResponse.Success -> {
                val mediaTokenFromServer = networkCallResponse.data.mediaToken
                // Overwrites location and requester with the request's values before saving.
                mediaTokenFromServer.location = params.location
                mediaTokenFromServer.requester = params.requester
                return mediaConnectorTokenLocalRepository.save(mediaTokenFromServer)
            }

            is LocalResponse.Failure -> {
                return networkCallResponse
            }
        }


    }

    override suspend fun apiCall(params: MediaConnectorParams): ApiResponse<MediaConnectorResponse> {
        return mediaConnectorTokenOnlineRepository.get(params)
    }

    override suspend fun execute(params: MediaConnectorParams): LocalResponse<MediaToken> {
        // Any non-Success local result, such as no stored token, falls through to a network fetch.
        val mediaTokenFromDb = mediaConnectorTokenLocalRepository.get(params)
        when (mediaTokenFromDb) {
            is LocalResponse.Success -> {
                val tokenData = mediaTokenFromDb.data
                return if (tokenData.isExpired()) {
                    //Get new media connector token
                    getNewMediaToken(params)
                } else {
                    LocalResponse.Success(tokenData)
                }
            }

            else -> {
                //Get new media connector token
                return getNewMediaToken(params)
            }
        }
    }

}
