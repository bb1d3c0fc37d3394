/*
 * Local user storage: saving lists, looking up a name by id, and deleting users outside an
 * assigned id list.
 */
package com.evnevia.iformdomainsdk.domain.repository.user

import com.evnevia.iformdomainsdk.domain.repository.Save

interface UserLocalRepository : Save<List<User>, Int> {
    suspend fun getUserName(userId: Long): String

    suspend fun deleteUsersNotAssigned(assignedUserIds: List<Long>)
}
