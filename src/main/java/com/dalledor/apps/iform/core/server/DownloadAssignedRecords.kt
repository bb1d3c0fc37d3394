/*
 * Downloads the given record assignments by handing them to SyncStepHelper together with the
 * writable user database, the readable company-info database and the media folder, all read from
 * the EMApplication singleton. The helper's ProcessedRecordsResponse is returned as is, and
 * progress goes through the supplied callback.
 */
package com.dalledor.apps.iform.core.server

import com.dalledor.apps.iform.core.Constants
import com.dalledor.apps.iform.core.EMApplication
import com.evnevia.iformdomainsdk.data.SyncStepHelper
import com.evnevia.iformdomainsdk.domain.repository.AssignedRecordCallback
import com.evnevia.iformdomainsdk.domain.repository.record.download.ProcessedRecordsResponse
import com.evnevia.iformdomainsdk.domain.repository.userheader.RecordAssignment

internal suspend fun downloadAssignedRecords(
    username: String,
    password: String,
    server: String,
    callback: AssignedRecordCallback,
    assignedRecords: List<RecordAssignment>
): ProcessedRecordsResponse {

    val userDatabase = EMApplication.getInstance().writeableDatabase
    val companyInfoReadableDatabase = EMApplication.getInstance().companyInfoReadableDatabase

    val mediaFolder = EMApplication.getInstance().mediaFolder

    // The package name constant is passed as the helper's packageName argument, while the local
    // name calls it the internal shared preferences name.
    val iFormInternalSharedPreferencesName = Constants.PACKAGE_NAME

    return SyncStepHelper.downloadAssignedRecords(
        username = username,
        password = password,
        server = server,
        callback = callback,
        userDatabase = userDatabase,
        companyDatabase = companyInfoReadableDatabase,
        mediaDir = mediaFolder,
        packageName = iFormInternalSharedPreferencesName,
        recordAssignments = assignedRecords
    )
}
