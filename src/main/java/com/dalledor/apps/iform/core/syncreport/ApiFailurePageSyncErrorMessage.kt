package com.dalledor.apps.iform.core.syncreport

import kotlinx.parcelize.Parcelize

/**
 * Sync error message for API endpoint failures linked to a specific page.
 * Contains detailed information about the page and API endpoint that encountered issues.
 * @param title The title of the error message.
 * @param pageName The name of the page where the error occurred.
 * @param pageId The ID of the page where the error occurred.
 * @param profileId The profile ID for the implicated response.
 * @param url The URL of the API endpoint that failed.
 * @param response The response from the API endpoint.
 */
@Parcelize
class ApiFailurePageSyncErrorMessage(override val title: String,
                                     val pageName: String,
                                     val pageId: Long,
                                     val profileId: Long,
                                     override val url: String,
                                     override val response: String
) : ApiFailureSyncErrorMessage(title, url, response) {
    /**
     * Same layout as the element message but without the element line. pageName is printed as
     * "Form Name", and the shared details block always comes last.
     */
    override fun toString() = "$title\nForm Name: $pageName\nPage ID: $pageId\nProfile ID: $profileId\n$details"
}
