/*
 * Logs in by passing the login parameters, credentials and server straight to SyncStepHelper and
 * returning its result unchanged.
 */
package com.dalledor.apps.iform.core.server

import com.evnevia.iformdomainsdk.data.SyncStepHelper
import com.evnevia.iformdomainsdk.domain.LoginParams

internal suspend fun userLogin(
    params: LoginParams,
    username: String,
    password: String,
    server: String,
) = SyncStepHelper.login(params, username, password, server)
