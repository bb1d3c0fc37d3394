package com.dalledor.apps.iform.core.syncreport

import kotlinx.parcelize.Parcelize

/**
 * Sync error message for API endpoint failures.
 * Contains detailed information about the API endpoint that encountered issues.
 * @param title The title of the error message.
 * @param url The URL of the API endpoint that failed.
 * @param response The response from the API endpoint.
 */
@Parcelize
open class ApiFailureSyncErrorMessage(open val title: String,
                                     open val url: String,
                                     open val response: String
) : SyncMessage() {
    /**
     * Rebuilt from url and response on every access. It ends with a newline, and subclasses always
     * append it last.
     */
    val details: String
        get() = "Error Details\nEndpoint URL: $url\nResponse: $response\n"

    override fun toString() = "$title\n$details"
}
