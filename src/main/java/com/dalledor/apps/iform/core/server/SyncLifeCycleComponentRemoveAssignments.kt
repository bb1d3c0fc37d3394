/*
 * Passes the credentials, server and assignment ids straight to SyncStepHelper to remove those
 * record assignments.
 */
package com.dalledor.apps.iform.core.server

import com.evnevia.iformdomainsdk.data.SyncStepHelper

internal suspend fun removeAssignments(
    username: String,
    password: String,
    server: String,
    assignmentIds: MutableList<Long>
) =
    SyncStepHelper.removeRecordAssignments(username, password, server, assignmentIds)
