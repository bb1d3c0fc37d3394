/*
 * Fetches option-list options through the online repository as an access-token-backed paging call.
 * It exposes the gathered options to callers as an ApiUseCase that returns a list.
 */
package com.evnevia.iformdomainsdk.domain.repository.optionlistoptions

import com.evnevia.iformdomainsdk.domain.OptionParams
import com.evnevia.iformdomainsdk.domain.apicalls.PagingApiCall
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.AccessTokenParams
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.StoredAccessToken

class GetOptionsUseCase(private val optionOnlineRepository: OptionOnlineRepository,
                        accessTokenUseCase : ApiUseCase<in AccessTokenParams, StoredAccessToken>, accessTokenParams: AccessTokenParams):
    PagingApiCall<OptionParams, Option>(accessTokenUseCase, accessTokenParams), ApiUseCase<OptionParams, List<Option>>  {
    /**
     * PagingApiCall uses this per-page hook, and each call hands its params straight to the online
     * repository.
     */
    override suspend fun apiCall(params: OptionParams) = optionOnlineRepository.get(params)
    /**
     * Each execution starts pagingCall from a new empty list, so separate runs never share
     * results.
     */
    override suspend fun execute(params: OptionParams) = super.pagingCall(mutableListOf(), params)
}
