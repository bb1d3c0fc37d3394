/*
 * Downloads company info from the online repository under the token handling inherited from
 * SingleApiCall, which receives the access token use case and its params. Callers use execute;
 * apiCall is the overridden hook that performs the request.
 */
package com.evnevia.iformdomainsdk.domain.repository.companyinfo

import com.evnevia.iformdomainsdk.domain.BaseParams
import com.evnevia.iformdomainsdk.domain.apicalls.SingleApiCall
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.AccessTokenParams
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.StoredAccessToken

class DownloadCompanyInfoUseCase constructor(
    private val companyInfoOnlineRepository: CompanyInfoOnlineRepository,
    accessTokenUseCase: ApiUseCase<in AccessTokenParams, StoredAccessToken>,
    accessTokenParams: AccessTokenParams
) : SingleApiCall<BaseParams, CompanyInfo>(accessTokenUseCase, accessTokenParams), ApiUseCase<BaseParams, CompanyInfo> {

    /**
     * Hands params to the inherited tokenAndApiCall, which is what yields a LocalResponse here
     * instead of the ApiResponse that apiCall returns.
     */
    override suspend fun execute(params: BaseParams): LocalResponse<CompanyInfo> {
        return tokenAndApiCall(params)
    }

    /**
     * Calls only the online repository, with the same params execute received.
     */
    override suspend fun apiCall(params: BaseParams): ApiResponse<CompanyInfo> {
        return companyInfoOnlineRepository.get(params)
    }

}
