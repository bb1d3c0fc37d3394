/*
 * Fetches all element dependencies for the given params, mirroring the element fetch. It extends
 * PagingApiCall, which uses the injected token use case and params for access tokens, and it
 * exposes the result as an ApiUseCase. The online repository serves each request, pagingCall
 * gathers the results into one list, and a failure is returned with the params' page id attached.
 */
package com.evnevia.iformdomainsdk.domain.repository.elementdependency

import com.evnevia.iformdomainsdk.domain.ElementDependencyParams
import com.evnevia.iformdomainsdk.domain.apicalls.PagingApiCall
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.AccessTokenParams
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.StoredAccessToken

internal class GetElementDependencyUseCase(private val elementDependencyOnlineRepository: ElementDependencyOnlineRepository,
                                           accessTokenUseCase: ApiUseCase<in AccessTokenParams, StoredAccessToken>,
                                           accessTokenParams: AccessTokenParams) :
        PagingApiCall<ElementDependencyParams, ElementDependency>(accessTokenUseCase, accessTokenParams),
        ApiUseCase<ElementDependencyParams, List<ElementDependency>> {

    /**
     * Override of the PagingApiCall hook; it passes params unchanged to the dependency online
     * repository.
     */
    override suspend fun apiCall(params: ElementDependencyParams) = elementDependencyOnlineRepository.get(params)

    override suspend fun execute(params: ElementDependencyParams): LocalResponse<List<ElementDependency>> {
        // A new list on each execute call, so dependencies from an earlier call are never mixed
        // in.
        val list = mutableListOf<ElementDependency>()

        return pagingCall(list, params).apply {
            // Only a failure is tagged with params.pageId, so the caller can tell which page's
            // dependencies were not fetched; a success passes through unchanged.
            if (this is LocalResponse.Failure)
                pageId = params.pageId
        }
    }
}
