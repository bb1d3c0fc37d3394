/*
 * Delegates the company info download to SyncStepHelper, passing the caller's local repository
 * with the credentials and server, and returns the LocalResponse it produces.
 */
package com.dalledor.apps.iform.core.server

import com.evnevia.iformdomainsdk.data.SyncStepHelper
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.companyinfo.CompanyInfo
import com.evnevia.iformdomainsdk.domain.repository.companyinfo.CompanyInfoLocalRepository

internal suspend fun downloadCompanyInfo(
    repository: CompanyInfoLocalRepository,
    username: String,
    password: String,
    server: String
): LocalResponse<CompanyInfo> {
    // The repository comes from the caller rather than from EMApplication.
    return SyncStepHelper.downloadCompanyInfo(
        localRepository = repository,
        username = username,
        password = password,
        server = server
    )
}
