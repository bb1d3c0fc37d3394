/*
 * Downloads users for a profile through SyncStepHelper. It forwards the current user's id and
 * version, the user id list, the list of groups passed as users, and the app's writable database,
 * and returns the helper's UsersResponse as is.
 */
package com.dalledor.apps.iform.core.server

import com.dalledor.apps.iform.core.EMApplication
import com.evnevia.iformdomainsdk.data.SyncStepHelper
import com.evnevia.iformdomainsdk.domain.repository.user.User
import com.evnevia.iformdomainsdk.domain.syncstep.UsersResponse

suspend fun getUsers(
    username: String,
    password: String,
    server: String,
    profileId: Long,
    currentUserId: Long,
    currentUserVersion: Int,
    userIds: MutableList<Long>,
    userGroupsAsUsers: MutableList<User>
): UsersResponse {
    val writableDatabase = EMApplication.getInstance().writeableDatabase
    return SyncStepHelper.downloadUsers(
        username,
        password,
        server,
        profileId,
        currentUserId,
        currentUserVersion,
        userIds,
        userGroupsAsUsers,
        writableDatabase
    )

}
