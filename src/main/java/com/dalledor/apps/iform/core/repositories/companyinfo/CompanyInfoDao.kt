/*
 * Declares suspending calls that load and save a ZCCompanyInfo at the storage layer.
 */
package com.dalledor.apps.iform.core.repositories.companyinfo

import com.dalledor.apps.iform.core.data.ZCCompanyInfo

interface CompanyInfoDao {
    suspend fun getCompanyInfo() : ZCCompanyInfo
    suspend fun saveCompanyInfo(companyInfo: ZCCompanyInfo)
}
