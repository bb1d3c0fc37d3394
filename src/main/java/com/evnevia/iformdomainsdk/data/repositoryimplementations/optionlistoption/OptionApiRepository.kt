/*
 * Fetches one page of options for a single option list from the online API. The list id, limit and
 * offset go to the endpoint unchanged inside safeCall, and the token must be non-null or !! throws
 * a NullPointerException.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.optionlistoption

import com.evnevia.iformdomainsdk.data.repositoryimplementations.BaseApiRepository
import com.evnevia.iformdomainsdk.data.retrofit.ApiEndpoints
import com.evnevia.iformdomainsdk.domain.OptionParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.optionlistoptions.Option
import com.evnevia.iformdomainsdk.domain.repository.optionlistoptions.OptionOnlineRepository

class OptionApiRepository(private val endpoints: ApiEndpoints) : BaseApiRepository(),
    OptionOnlineRepository {
    override suspend fun get(params: OptionParams): ApiResponse<List<Option>> {
        return safeCall {
            endpoints.getOptions(params.token!!, params.optionListId, params.limit, params.offset)
        }
    }
}
