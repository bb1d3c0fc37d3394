/*
 * Fetches option lists from the online API. It builds one field-filter string that selects the
 * requested option list ids and names the fields to return, then passes that string and the
 * caller's token to the endpoint inside safeCall.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.optionlist

import com.evnevia.iformdomainsdk.data.repositoryimplementations.BaseApiRepository
import com.evnevia.iformdomainsdk.data.retrofit.ApiEndpoints
import com.evnevia.iformdomainsdk.domain.OptionListParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.optionlist.OptionList
import com.evnevia.iformdomainsdk.domain.repository.optionlist.OptionListOnlineRepository

class OptionListApiRepository(private val endpoints: ApiEndpoints) :
    BaseApiRepository(), OptionListOnlineRepository {
    override suspend fun get(params: OptionListParams): ApiResponse<List<OptionList>> {
        StringBuilder().apply {
            // Field filter: id((="1")|(="2")|...) followed by the requested fields
            append("id(")
            // The fold's accumulator is the separator to write before the next id: empty for the
            // first id and "|" for every later one. So ids [1, 2] give id((="1")|(="2")), and an
            // empty list gives id().
            params.optionListIds.fold("") { acc, optionListId ->
                append(acc).append("(=\"").append(optionListId).append("\")")
                "|"
            }
            append("),version,created_date,created_by,modified_date,modified_by,reference_id,option_icons")
            // This return exits get from inside apply, and toString() is the builder's text. The
            // token must be non-null, or !! throws a NullPointerException.
            return safeCall {
                endpoints.getOptionLists(params.token!!, toString())
            }
        }
    }
}
