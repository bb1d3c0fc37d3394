/*
 * Fetches a page's element dependencies from the remote API: get passes the token, page id, limit
 * and offset to the getElementDependency endpoint inside safeCall, which builds the ApiResponse.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.elementdependency

import com.evnevia.iformdomainsdk.data.repositoryimplementations.BaseApiRepository
import com.evnevia.iformdomainsdk.data.retrofit.ApiEndpoints
import com.evnevia.iformdomainsdk.domain.ElementDependencyParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.elementdependency.ElementDependency
import com.evnevia.iformdomainsdk.domain.repository.elementdependency.ElementDependencyOnlineRepository

internal class ElementDependencyApiRepository(private val endpoints :ApiEndpoints) :
    ElementDependencyOnlineRepository, BaseApiRepository() {
    override suspend fun get(params: ElementDependencyParams): ApiResponse<List<ElementDependency>> =
        safeCall { endpoints.getElementDependency(params.token!!, params.pageId, params.limit, params.offset) }

}
