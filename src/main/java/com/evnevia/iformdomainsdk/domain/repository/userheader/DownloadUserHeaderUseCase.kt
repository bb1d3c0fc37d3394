/*
 * Fetches a UserHeader from the online repository through SingleApiCall, which is built with the
 * access-token use case and its params. execute passes the params to the inherited
 * tokenAndApiCall. apiCall is the override that sends the request.
 */
package com.evnevia.iformdomainsdk.domain.repository.userheader

import com.evnevia.iformdomainsdk.domain.UserHeaderParams
import com.evnevia.iformdomainsdk.domain.apicalls.SingleApiCall
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.AccessTokenParams
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.StoredAccessToken

class DownloadUserHeaderUseCase(private val userHeaderOnlineRepository: UserHeaderOnlineRepository,
                                accessTokenUseCase: ApiUseCase<in AccessTokenParams, StoredAccessToken>,
                                accessTokenParams: AccessTokenParams):
    SingleApiCall<UserHeaderParams, UserHeader>(accessTokenUseCase, accessTokenParams), ApiUseCase <UserHeaderParams, UserHeader>{
    override suspend fun apiCall(params: UserHeaderParams): ApiResponse<UserHeader> {
        // Overwrites the caller's params object in place with the id from the inherited userInfo.
        // Any userId the caller set is replaced, and the change stays visible to the caller.
        params.userId = userInfo.id
        return userHeaderOnlineRepository.get(params)
    }

    /**
     * Returns the LocalResponse from tokenAndApiCall unchanged.
     */
    override suspend fun execute(params: UserHeaderParams): LocalResponse<UserHeader> {
        return tokenAndApiCall(params)
    }



}
