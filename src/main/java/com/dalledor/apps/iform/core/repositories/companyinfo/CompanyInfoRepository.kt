/*
 * Declares suspending load and save of a ZCCompanyInfo for callers, mirroring CompanyInfoDao's two
 * calls.
 */
package com.dalledor.apps.iform.core.repositories.companyinfo

import com.dalledor.apps.iform.core.data.ZCCompanyInfo

interface CompanyInfoRepository {
    suspend fun getCompanyInfo() : ZCCompanyInfo
    suspend fun saveCompanyInfo(companyInfo: ZCCompanyInfo)
}
