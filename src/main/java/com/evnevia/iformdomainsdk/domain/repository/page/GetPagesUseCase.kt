/*
 * Fetches the list of pages for given PageParams as a use case built on SingleApiCall, which
 * receives the access token use case and its params through its constructor. execute hands the
 * call to the inherited tokenAndApiCall, and the overridden apiCall supplies the request itself by
 * calling pageOnlineRepository.get.
 */
package com.evnevia.iformdomainsdk.domain.repository.page

import com.evnevia.iformdomainsdk.domain.PageParams
import com.evnevia.iformdomainsdk.domain.apicalls.SingleApiCall
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.AccessTokenParams
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.StoredAccessToken

class GetPagesUseCase(

    private val pageOnlineRepository: PageOnlineRepository,
    accessTokenUseCase: ApiUseCase<AccessTokenParams, StoredAccessToken>,
    accessTokenParams: AccessTokenParams

) : SingleApiCall<PageParams, List<Page>>(accessTokenUseCase, accessTokenParams), ApiUseCase<PageParams, List<Page>> {

    override suspend fun execute(params: PageParams): LocalResponse<List<Page>> {
        return tokenAndApiCall(params)
    }

    /**
     * Hook for the SingleApiCall base class; nothing in this class calls it directly.
     */
    override suspend fun apiCall(params: PageParams): ApiResponse<List<Page>> {
        return pageOnlineRepository.get(params)
    }

}
