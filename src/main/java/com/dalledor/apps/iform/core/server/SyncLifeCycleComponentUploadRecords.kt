/*
 * Uploads records through SyncStepHelper, taking the writable database, the readable company-info
 * database and the media folder from the application instance.
 */
package com.dalledor.apps.iform.core.server

import com.dalledor.apps.iform.core.EMApplication
import com.evnevia.iformdomainsdk.data.SyncStepHelper
import com.evnevia.iformdomainsdk.domain.repository.RecordUploadCallback
import com.evnevia.iformdomainsdk.domain.repository.TotalToProcessCallback

/**
 * deviceId, deleteOnUpload and both callbacks are passed on unchanged, and the function returns
 * whatever the helper returns.
 */
internal suspend fun uploadRecords(
    username: String,
    password: String,
    server: String,
    deviceId: String,
    deleteOnUpload: Boolean,
    totalCallback: TotalToProcessCallback,
    uploadCallback: RecordUploadCallback,
) = SyncStepHelper.uploadRecords(
    username,
    password,
    server,
    EMApplication.getInstance().writeableDatabase,
    EMApplication.getInstance().companyInfoReadableDatabase,
    EMApplication.getInstance().mediaFolder,
    deviceId,
    deleteOnUpload, totalCallback, uploadCallback
)
