/*
 * Fetches a page's elements from the server in slices set by limit and offset. The endpoint call
 * runs inside safeCall from the base class, and its ApiResponse is returned as is.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.element

import com.evnevia.iformdomainsdk.data.repositoryimplementations.BaseApiRepository
import com.evnevia.iformdomainsdk.data.retrofit.ApiEndpoints
import com.evnevia.iformdomainsdk.domain.ElementParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.element.Element
import com.evnevia.iformdomainsdk.domain.repository.element.ElementOnlineRepository

internal class ElementApiRepository(
    private val endpoints: ApiEndpoints
) : BaseApiRepository(), ElementOnlineRepository {

    override suspend fun get(params: ElementParams): ApiResponse<List<Element>> = safeCall {
        // Callers must set params.token, because a null token throws inside the block given to
        // safeCall.
        endpoints.getElements(
            params.token!!,
            params.pageId,
            params.limit,
            params.offset
        )
    }
}
