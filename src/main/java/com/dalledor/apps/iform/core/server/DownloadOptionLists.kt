/*
 * Downloads the requested option lists through SyncStepHelper, which also receives the attachment
 * and media folders and both databases. It then logs the failures it reports and flattens them.
 * The helper returns a map whose values are failure lists, and callers get a single deduplicated
 * list.
 */
package com.dalledor.apps.iform.core.server

import com.dalledor.apps.iform.core.EMApplication
import com.evnevia.iformdomainsdk.data.SyncStepHelper
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.ProcessingCallback

internal suspend fun downloadOptionLists(
    username: String,
    password: String,
    server: String,
    optionListIds: List<Long>,
    callback: ProcessingCallback
): List<LocalResponse.Failure> {

    val attachmentFolder = EMApplication.getInstance().attachmentFolder
    val mediaFolder = EMApplication.getInstance().mediaFolder

    val userDatabase = EMApplication.getInstance().writeableDatabase
    val companyInfoReadableDatabase = EMApplication.getInstance().companyInfoReadableDatabase

    val responseMap = SyncStepHelper.downloadOptionLists(
        username = username,
        password = password,
        server = server,
        optionListIds = optionListIds,
        processingCallback = callback,
        attachmentDir = attachmentFolder,
        mediaDir = mediaFolder,
        userDatabase = userDatabase,
        companyDatabase = companyInfoReadableDatabase
    )

    // Logging is skipped for an empty map, so SyncErrorLogger is called only when the helper
    // returned at least one entry.
    if (responseMap.isNotEmpty()) {
        SyncErrorLogger.logErrors(responseMap)
    }

    // Merge the failures of all option lists into one list without duplicates
    return responseMap.flatMap { it.value }.distinct()
}
