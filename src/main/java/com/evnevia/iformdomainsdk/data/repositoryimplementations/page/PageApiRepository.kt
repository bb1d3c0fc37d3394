/*
 * Builds a field-selection query for the requested page IDs and fetches the matching pages through
 * the endpoint, handing the call to the base class's safeCall.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.page

import com.evnevia.iformdomainsdk.data.repositoryimplementations.BaseApiRepository
import com.evnevia.iformdomainsdk.data.retrofit.ApiEndpoints
import com.evnevia.iformdomainsdk.domain.PageParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.page.Page
import com.evnevia.iformdomainsdk.domain.repository.page.PageOnlineRepository

class PageApiRepository(
    private val apiEndpoints: ApiEndpoints
) : BaseApiRepository(), PageOnlineRepository {

    override suspend fun get(params: PageParams): ApiResponse<List<Page>> {
        // IDs are wrapped as (="id") and joined by "|", so pageIds [4, 9] gives id((="4")|(="9"))
        // and an empty list gives id(), followed by the fixed field list.
        val queryBuilder = StringBuilder().apply {
            append("id(")
            var or = ""
            for (id in params.pageIds) {
                append(or)
                append("(=\"$id\")")
                or = "|"
            }
            append(")")

            append(",label,description,version,created_date,created_by,modified_date,modified_by,is_disabled")
            append(",reference_id_1,reference_id_2,reference_id_3,reference_id_4,reference_id_5")
            append(",icon,sort_order,page_javascript,label_icons,localizations,dynamic_attributes")
        }
        val queryString = queryBuilder.toString()
        // The request is wrapped in a suspend lambda so that safeCall runs it, and the !! throws
        // immediately if params.token is null.
        val work = suspend { apiEndpoints.getPages(params.token!!, queryString) }
        return safeCall(work)
    }
}
