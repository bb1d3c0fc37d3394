/*
 * Downloads the user header for the given credentials and server through SyncStepHelper, using the
 * app's writable and company-info readable databases, and returns the helper's LocalResponse
 * unchanged.
 */
package com.dalledor.apps.iform.core.server

import com.dalledor.apps.iform.core.EMApplication
import com.evnevia.iformdomainsdk.data.SyncStepHelper
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.userheader.ProcessedHeaderData

suspend fun getUserHeader(username: String, password: String, server: String): LocalResponse<ProcessedHeaderData> {
    val writableDatabase = EMApplication.getInstance().writeableDatabase
    val readableDatabase = EMApplication.getInstance().companyInfoReadableDatabase

    return SyncStepHelper.downloadUserHeader(username, password, server, writableDatabase, readableDatabase)

}
