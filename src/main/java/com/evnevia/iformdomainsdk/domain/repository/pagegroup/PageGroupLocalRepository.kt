/*
 * Local storage contract for page group details, adding removal of unassigned groups to saving.
 */
package com.evnevia.iformdomainsdk.domain.repository.pagegroup

import com.evnevia.iformdomainsdk.domain.repository.Save
import com.evnevia.iformdomainsdk.domain.repository.userheader.PageGroupDetail

interface PageGroupLocalRepository: Save<List<PageGroupDetail>, Int> {
    suspend fun deletePageGroupsNotAssigned(assignedPageGroupIds: List<Long>)
}
