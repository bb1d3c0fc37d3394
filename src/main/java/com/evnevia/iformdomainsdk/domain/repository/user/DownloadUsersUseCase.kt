/*
 * Fetches the user list from the server for the given UserParams. The class extends SingleApiCall,
 * built with the access-token use case and its parameters. apiCall is a direct get on the online
 * repository with no changes to params. execute returns the inherited tokenAndApiCall result as a
 * LocalResponse.
 */
package com.evnevia.iformdomainsdk.domain.repository.user

import com.evnevia.iformdomainsdk.domain.UserParams
import com.evnevia.iformdomainsdk.domain.apicalls.SingleApiCall
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.AccessTokenParams
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.StoredAccessToken

class DownloadUsersUseCase(
    private val userOnlineRepository: UserOnlineRepository,
    accessTokenUseCase: ApiUseCase<AccessTokenParams, StoredAccessToken>,
    accessTokenParams: AccessTokenParams
) : SingleApiCall<UserParams, List<User>>(accessTokenUseCase, accessTokenParams), ApiUseCase<UserParams, List<User>> {
    override suspend fun apiCall(params: UserParams): ApiResponse<List<User>> {
        return userOnlineRepository.get(params)
    }

    /**
     * Unlike the record-assignment removal, nothing is written into params before the call.
     */
    override suspend fun execute(params: UserParams): LocalResponse<List<User>> =
        tokenAndApiCall(params)
}
