/*
 * Downloads page and element definitions through SyncStepHelper, supplying folders and databases
 * taken from the application singleton. Any failures are logged and then returned as a single
 * list.
 */
package com.dalledor.apps.iform.core.server

import com.dalledor.apps.iform.core.Constants
import com.dalledor.apps.iform.core.EMApplication
import com.evnevia.iformdomainsdk.data.SyncStepHelper
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.ProcessingCallback

suspend fun downloadPagesElements(
    username: String,
    password: String,
    server: String,
    pageIds: List<Long>,
    lookupPageIds: List<Long>,
    isSub: Boolean,
    callback: ProcessingCallback
): List<LocalResponse.Failure> {
    val packageName = Constants.PACKAGE_NAME
    val attachmentFolder = EMApplication.getInstance().attachmentFolder
    val mediaFolder = EMApplication.getInstance().mediaFolder
    val writableDatabase = EMApplication.getInstance().writeableDatabase
    val readableDatabase = EMApplication.getInstance().companyInfoReadableDatabase

    val responses = SyncStepHelper.downloadPagesAndElements(
        username,
        password,
        server,
        packageName,
        pageIds,
        lookupPageIds,
        isSub,
        callback,
        attachmentFolder,
        mediaFolder,
        writableDatabase,
        readableDatabase
    )

    if (responses.isNotEmpty()) {
        SyncErrorLogger.logErrors(responses)
    }
    // Each value of responses is a list of failures. flatten joins them and distinct removes
    // repeated failures, so the same failure reported under two keys is returned once. An empty
    // result gives an empty list.
    return responses.values.flatten().distinct()
}
