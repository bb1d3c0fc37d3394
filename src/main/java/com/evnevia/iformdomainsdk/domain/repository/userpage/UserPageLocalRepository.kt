/*
 * Declares local storage for user page details: a list save returning an Int, plus deletion of
 * pages not assigned.
 */
package com.evnevia.iformdomainsdk.domain.repository.userpage

import com.evnevia.iformdomainsdk.domain.repository.Save
import com.evnevia.iformdomainsdk.domain.repository.userheader.UserPageDetail

interface UserPageLocalRepository : Save<List<UserPageDetail>, Int> {

    suspend fun deleteUserPagesNotAssigned(assignedUserPageIds: List<Long>)
}
