/*
 * Bundles user ID and version, profile, page lists, a company-info download flag, download ID
 * lists, record assignments, group users, counts and an optional Gson configuration into one
 * read-only value; only the configuration may be null.
 */
package com.evnevia.iformdomainsdk.domain.repository.userheader

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.domain.repository.user.User

data class ProcessedHeaderData(
    val userId: Long,
    val userVersion: Int,
    val profile: Profile,
    val pageLists: PageLists,
    val shouldDownloadCompanyInfo: Boolean,
    val optionListsToDownload: List<Long>,
    val recordDownloadList: List<LongArray>,
    val assignedRecordsApi: List<RecordAssignment>,
    val usersToDownload: List<Long>,
    val userGroupUsers: List<User>,
    val counts: Counts,
    val configuration: JsonObject?
)
