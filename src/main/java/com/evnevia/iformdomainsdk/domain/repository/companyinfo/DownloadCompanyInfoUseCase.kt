package com.evnevia.iformdomainsdk.domain.repository.companyinfo

import com.evnevia.iformdomainsdk.domain.BaseParams
import com.evnevia.iformdomainsdk.domain.apicalls.SingleApiCall
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.AccessTokenParams
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.StoredAccessToken

class DownloadCompanyInfoUseCase constructor(
    private val companyInfoOnlineRepository: CompanyInfoOnlineRepository,
    accessTokenUseCase: ApiUseCase<in AccessTokenParams, StoredAccessToken>,
    accessTokenParams: AccessTokenParams
) : SingleApiCall<LocalResponse<CompanyInfo>>(accessTokenUseCase, accessTokenParams), ApiUseCase<BaseParams, LocalResponse<CompanyInfo>> {

    /**
     * Runs through the inherited tokenAndApiCall, which holds the access-token use case and
     * params. apiCall below only does the fetch and never handles the token itself.
     */
    override suspend fun execute(params: BaseParams): LocalResponse<CompanyInfo> {
        return tokenAndApiCall(params)
    }

    override suspend fun apiCall(params: BaseParams): LocalResponse<CompanyInfo> {
        return companyInfoOnlineRepository.get(params)
    }

}
