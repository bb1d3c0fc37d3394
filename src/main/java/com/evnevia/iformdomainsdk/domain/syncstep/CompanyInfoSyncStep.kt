/*
 * Downloads company info and saves it locally as one sync step. On success the step returns
 * whatever the repository's save returns. A failed download is handed back untouched, and no save
 * happens.
 */
package com.evnevia.iformdomainsdk.domain.syncstep

import com.evnevia.iformdomainsdk.domain.BaseParams
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.companyinfo.CompanyInfo
import com.evnevia.iformdomainsdk.domain.repository.companyinfo.CompanyInfoLocalRepository

class CompanyInfoSyncStep(
    private val downloadCompanyInfoUseCase: ApiUseCase<in BaseParams, CompanyInfo>,
    private val companyInfoLocalRepository: CompanyInfoLocalRepository
): SyncStep<LocalResponse<CompanyInfo>> {
    override suspend fun perform(): LocalResponse<CompanyInfo> {
        // The download always gets BaseParams built with null. The when is used as an expression,
        // so both the Success and Failure branches must yield a LocalResponse of CompanyInfo.
        return when(val response = downloadCompanyInfoUseCase.execute(BaseParams(null))) {
            is LocalResponse.Success -> {
                // Only a successful download reaches the repository, and the result of save
                // becomes the step's result.
                companyInfoLocalRepository.save(response.data)
            }
            is LocalResponse.Failure -> {
                // A failure skips the save entirely in this step.
                response
            }
        }
    }
}
