/*
 * Asks the server for a page's lookup header. get builds a filter string from the local sync state
 * in LookupHeaderParams and sends it through getLookupHeaderForPage inside safeCall.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.lookupheader

import com.evnevia.iformdomainsdk.data.repositoryimplementations.BaseApiRepository
import com.evnevia.iformdomainsdk.data.retrofit.ApiEndpoints
import com.evnevia.iformdomainsdk.domain.LookupHeaderParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.lookupheader.LookupHeader
import com.evnevia.iformdomainsdk.domain.repository.lookupheader.LookupHeaderOnlineRepository

class LookupHeaderApiRepository(private val apiEndpoints: ApiEndpoints) :
    LookupHeaderOnlineRepository, BaseApiRepository() {
    override suspend fun get(params: LookupHeaderParams): ApiResponse<LookupHeader> {
        // Each value is quoted inside name(="..."), so counts 3 and 8 give
        // count_equal_mod_date(="3"),count_equal_less_mod_date(="8"). params.token must be
        // non-null.
        val lastServerSynchData =
            "modified_date(=\"${params.maxModifiedDate}\"),count_equal_mod_date(=\"${params.countEqualMaxDate}\"),count_equal_less_mod_date(=\"${params.countLessEqualMaxDate}\")"
        return safeCall {
            apiEndpoints.getLookupHeaderForPage(
                token = params.token!!,
                pageId = params.pageId,
                query = lastServerSynchData
            )
        }
    }
}
