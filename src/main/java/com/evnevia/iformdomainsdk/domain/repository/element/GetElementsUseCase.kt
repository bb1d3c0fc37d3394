/*
 * Fetches every element for the given params through PagingApiCall, which gets its access token
 * from the injected token use case. The paging work runs in pagingCall, and apiCall forwards each
 * request to the online repository. On failure, the response is tagged with the params' page id.
 */
package com.evnevia.iformdomainsdk.domain.repository.element

import com.evnevia.iformdomainsdk.domain.ElementParams
import com.evnevia.iformdomainsdk.domain.apicalls.PagingApiCall
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.AccessTokenParams
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.StoredAccessToken

internal class GetElementsUseCase(private val elementOnlineRepository: ElementOnlineRepository,
                                  accessTokenUseCase: ApiUseCase<in AccessTokenParams, StoredAccessToken>,
                                  accessTokenParams: AccessTokenParams) :
        PagingApiCall<ElementParams, Element>(accessTokenUseCase, accessTokenParams),
        ApiUseCase<ElementParams, List<Element>> {

    /**
     * Override of the PagingApiCall hook; it passes params unchanged to the online repository.
     */
    override suspend fun apiCall(params: ElementParams) = elementOnlineRepository.get(params)

    override suspend fun execute(params: ElementParams): LocalResponse<List<Element>> {
        // A new list on each execute call, so results never carry over between calls.
        val list = mutableListOf<Element>()

        return pagingCall(list, params).apply {
            // Only failures get the page id, which lets callers tell which page's fetch failed; a
            // success is returned untouched.
            if (this is LocalResponse.Failure)
                pageId = params.pageId
        }
    }
}
