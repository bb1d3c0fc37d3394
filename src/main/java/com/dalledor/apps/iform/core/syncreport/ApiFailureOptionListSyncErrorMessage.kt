package com.dalledor.apps.iform.core.syncreport

import kotlinx.parcelize.Parcelize

/**
 * Sync error message for API endpoint failures linked to a specific option list.
 * Contains detailed information about the option list and API endpoint that encountered issues.
 * @param title The title of the error message.
 * @param optionListName The name of the option list where the error occurred.
 * @param optionListId The ID of the option list where the error occurred.
 * @param url The URL of the API endpoint that failed.
 * @param response The response from the API endpoint.
 */
@Parcelize
class ApiFailureOptionListSyncErrorMessage(override val title: String,
                                           val optionListName: String,
                                           val optionListId: Long,
                                           override val url: String,
                                           override val response: String
) : ApiFailureSyncErrorMessage(title, url, response) {
    /**
     * Produces title, then option list name and ID, then the shared details block. There is no
     * page or profile here because the failure is tied to an option list, not a page.
     */
    override fun toString() = "$title\nOption List Name: $optionListName\nOption List ID: $optionListId\n$details"
}
