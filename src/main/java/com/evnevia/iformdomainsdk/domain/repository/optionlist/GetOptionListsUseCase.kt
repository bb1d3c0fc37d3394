/*
 * Fetches option lists from the online repository as a use case built on the access-token handling
 * of its SingleApiCall base. The constructor passes the token use case and its params to the base
 * class. execute delegates to the inherited tokenAndApiCall, and apiCall overrides the base hook
 * with a plain repository get.
 */
package com.evnevia.iformdomainsdk.domain.repository.optionlist

import com.evnevia.iformdomainsdk.domain.OptionListParams
import com.evnevia.iformdomainsdk.domain.apicalls.SingleApiCall
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.AccessTokenParams
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.StoredAccessToken

class GetOptionListsUseCase(
    private val optionListOnlineRepository: OptionListOnlineRepository,
    accessTokenUseCase: ApiUseCase<in AccessTokenParams, StoredAccessToken>,
    accessTokenParams: AccessTokenParams) :
    SingleApiCall<OptionListParams, List<OptionList>>(accessTokenUseCase, accessTokenParams), ApiUseCase<OptionListParams, List<OptionList>> {
    /**
     * Returns the repository's ApiResponse as is; execute's LocalResponse result comes from
     * tokenAndApiCall instead.
     */
    override suspend fun apiCall(params: OptionListParams): ApiResponse<List<OptionList>> {
        return optionListOnlineRepository.get(params)
    }

    override suspend fun execute(params: OptionListParams): LocalResponse<List<OptionList>> {
        return tokenAndApiCall(params)
    }

}
