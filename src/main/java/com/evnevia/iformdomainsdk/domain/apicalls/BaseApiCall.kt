/*
 * Provides the token step shared by the API call classes. Subclasses call tokenCall with their
 * accessTokenParams to get a StoredAccessToken, and then copy its userInfo into the userInfo
 * field.
 */
package com.evnevia.iformdomainsdk.domain.apicalls

import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.AccessTokenParams
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.StoredAccessToken
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.UserInfo

abstract class BaseApiCall(accessTokenUseCase: ApiUseCase<in AccessTokenParams, StoredAccessToken>, val accessTokenParams: AccessTokenParams) {

    private val newAccessTokenUseCase : ApiUseCase<AccessTokenParams, StoredAccessToken> = accessTokenUseCase as ApiUseCase<AccessTokenParams, StoredAccessToken>
    /**
     * This field is only set after a successful token call, so reading it before one throws an
     * UninitializedPropertyAccessException.
     */
    lateinit var userInfo: UserInfo

    suspend fun tokenCall(params: AccessTokenParams): LocalResponse<StoredAccessToken> {
        return newAccessTokenUseCase.execute(params)
    }
}
