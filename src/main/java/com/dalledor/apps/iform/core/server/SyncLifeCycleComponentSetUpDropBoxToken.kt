/*
 * Sets up the Dropbox token through SyncStepHelper, supplying the application's writable
 * company-info database along with the given credentials and server.
 */
package com.dalledor.apps.iform.core.server

import com.dalledor.apps.iform.core.EMApplication
import com.evnevia.iformdomainsdk.data.SyncStepHelper

internal suspend fun setUpDropBoxToken(
    username: String,
    password: String,
    server: String
) {
    SyncStepHelper.setUpDropBoxToken(
        username, password, server, EMApplication.getInstance().companyInfoWritableDatabase
    )
}
