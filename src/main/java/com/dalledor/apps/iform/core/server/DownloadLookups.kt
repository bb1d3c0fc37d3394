/*
 * Downloads lookup records by forwarding the credentials, server and a list of id pairs to
 * SyncStepHelper. It also passes the writable user database, the readable company-info database
 * and the media folder from EMApplication, and returns only the helper's list of failures.
 */
package com.dalledor.apps.iform.core.server

import com.dalledor.apps.iform.core.Constants
import com.dalledor.apps.iform.core.EMApplication
import com.evnevia.iformdomainsdk.data.SyncStepHelper
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.LookupCallback
import kotlin.Pair

/**
 * Each downloadList entry pairs one Long with a list of Longs and is passed through untouched, and
 * progress is reported through callback.
 */
internal suspend fun downloadLookups(
    username: String,
    password: String,
    server: String,
    downloadList: List<Pair<Long, List<Long>>>,
    callback: LookupCallback
): List<LocalResponse.Failure> {

    val userDatabase = EMApplication.getInstance().writeableDatabase
    val companyInfoReadableDatabase = EMApplication.getInstance().companyInfoReadableDatabase

    val mediaFolder = EMApplication.getInstance().mediaFolder

    val iFormInternalSharedPreferencesName = Constants.PACKAGE_NAME

    return SyncStepHelper.downloadLookupRecords(
        username = username,
        password = password,
        server = server,
        downloadList = downloadList,
        userDatabase = userDatabase,
        companyDatabase = companyInfoReadableDatabase,
        mediaDir = mediaFolder,
        packageName = iFormInternalSharedPreferencesName,
        callback = callback
    )
}
