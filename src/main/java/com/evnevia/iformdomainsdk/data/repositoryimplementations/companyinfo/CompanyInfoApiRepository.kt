/*
 * Fetches company info from the getCompanyInfo endpoint, using the token in BaseParams, and wraps
 * the call in safeCall. A null token makes the !! throw inside the block, which safeCall turns
 * into a Failure instead of a crash.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.companyinfo

import com.evnevia.iformdomainsdk.data.repositoryimplementations.BaseApiRepository
import com.evnevia.iformdomainsdk.data.retrofit.ApiEndpoints
import com.evnevia.iformdomainsdk.domain.BaseParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.companyinfo.CompanyInfo
import com.evnevia.iformdomainsdk.domain.repository.companyinfo.CompanyInfoOnlineRepository

class CompanyInfoApiRepository(private val endpoints: ApiEndpoints) : BaseApiRepository(), CompanyInfoOnlineRepository {
    override suspend fun get(params: BaseParams): ApiResponse<CompanyInfo> = safeCall {
        endpoints.getCompanyInfo(params.token!!)
    }
}
