/*
 * Local store contract for lists of UserGroupDetail: extends Save and adds a deletion driven by a
 * list of group ids.
 */
package com.evnevia.iformdomainsdk.domain.repository.usergroup

import com.evnevia.iformdomainsdk.domain.repository.Save
import com.evnevia.iformdomainsdk.domain.repository.userheader.UserGroupDetail

interface UserGroupLocalRepository: Save<List<UserGroupDetail>, Int> {
    suspend fun deleteUserGroupsNotAssigned(assignedUserGroupIds: List<Long>)
}
