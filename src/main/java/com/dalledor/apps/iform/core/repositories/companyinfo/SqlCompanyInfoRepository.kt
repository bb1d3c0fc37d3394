/*
 * Implements CompanyInfoRepository by passing both calls straight to the CompanyInfoDao given in
 * the constructor, adding no caching or checks.
 */
package com.dalledor.apps.iform.core.repositories.companyinfo

import com.dalledor.apps.iform.core.data.ZCCompanyInfo

class SqlCompanyInfoRepository(private val dao: CompanyInfoDao) : CompanyInfoRepository {
    override suspend fun getCompanyInfo(): ZCCompanyInfo {
        return dao.getCompanyInfo()
    }

    override suspend fun saveCompanyInfo(companyInfo: ZCCompanyInfo) {
        dao.saveCompanyInfo(companyInfo)
    }
}
