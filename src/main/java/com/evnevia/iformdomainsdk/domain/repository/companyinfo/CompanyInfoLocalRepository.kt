/*
 * Declares local storage for company info: saving it, reading it with no key, an RSA key lookup,
 * and column updates keyed by company name.
 */
package com.evnevia.iformdomainsdk.domain.repository.companyinfo

import android.content.ContentValues
import com.evnevia.iformdomainsdk.domain.repository.Get
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.Save

interface CompanyInfoLocalRepository: Save<CompanyInfo, LocalResponse<CompanyInfo>>,
    Get<Unit, LocalResponse<CompanyInfo>>{
    suspend fun getRsaKey(): String?

    suspend fun updateCompanyData(name: String, values: ContentValues)
}
