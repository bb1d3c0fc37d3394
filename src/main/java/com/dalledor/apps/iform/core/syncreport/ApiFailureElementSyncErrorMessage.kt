package com.dalledor.apps.iform.core.syncreport

import kotlinx.parcelize.Parcelize

/**
 * Sync error message for API endpoint failures linked to a specific element.
 * Contains detailed information about the element and page that encountered issues.
 * @param title The title of the error message.
 * @param pageName The name of the page where the error occurred.
 * @param pageId The ID of the page where the error occurred.
 * @param profileId The profile ID for the implicated response.
 * @param elementName The name of the element where the error occurred.
 * @param url The URL of the API endpoint that failed.
 * @param response The response from the API endpoint.
 */
@Parcelize
class ApiFailureElementSyncErrorMessage(override val title: String,
                                        val pageName: String,
                                        val pageId: Long,
                                        val profileId: Long,
                                        val elementName: String,
                                        override val url: String,
                                        override val response: String
) : ApiFailureSyncErrorMessage(title, url, response) {
    /**
     * Page fields come before the element name and the shared details block always comes last.
     * pageName is printed under the "Form Name" label. No newline follows the element name line
     * because details starts a new line itself.
     */
    override fun toString() = "$title\nForm Name: $pageName\nPage ID: $pageId" +
            "\nProfile ID: $profileId\nElement Name: $elementName\n$details"
}
