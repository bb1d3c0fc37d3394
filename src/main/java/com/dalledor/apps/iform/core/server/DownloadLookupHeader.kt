/*
 * Requests lookup headers for the given page ids through SyncStepHelper and returns its
 * LookupHeaderSyncStepReturnData directly.
 */
package com.dalledor.apps.iform.core.server

import com.dalledor.apps.iform.core.EMApplication
import com.evnevia.iformdomainsdk.data.SyncStepHelper
import com.evnevia.iformdomainsdk.domain.syncstep.LookupHeaderSyncStepReturnData

internal suspend fun downloadLookupHeader(
    pageIds: List<Long>,
    username: String,
    password: String,
    server: String
): LookupHeaderSyncStepReturnData {
    // Uses the application's database property here, whereas the record, lookup and option list
    // downloads pass writeableDatabase.
    val database = EMApplication.getInstance().database
    return SyncStepHelper.downloadLookupHeader(
        lookupPageIds = pageIds,
        username = username,
        password = password,
        server = server,
        userDatabase = database
    )
}
