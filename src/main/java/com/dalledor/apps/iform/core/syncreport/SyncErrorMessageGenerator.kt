/*
 * Turns a local sync failure into the matching sync error message, choosing the message type by
 * the kind of failure data it carries. Page, element or option list details are copied alongside
 * the decoded URL and the failure message.
 */
package com.dalledor.apps.iform.core.syncreport

import android.content.Context
import com.dalledor.apps.iform.core.R
import com.evnevia.iformdomainsdk.domain.repository.FailureData
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse

object SyncErrorMessageGenerator {
    fun createErrorMessage(failure: LocalResponse.Failure,
                           title: String,
                           context: Context
    ): SyncMessage {
        // Every branch passes the same decoded URL and failure message; only the location fields
        // differ.
        return when (val data = failure.failureData) {
            is FailureData.PageFailure -> {
                ApiFailurePageSyncErrorMessage(title, data.pageLabel, data.pageId, data.profileId,
                    failure.getDecodedUrl(), failure.message)
            }
            is FailureData.ElementFailure -> {
                ApiFailureElementSyncErrorMessage(title, data.pageLabel, data.pageId, data.profileId,
                    data.elementLabel, failure.getDecodedUrl(), failure.message)
            }
            is FailureData.OptionListFailure -> {
                // Option list failures carry no page or profile IDs, so none are passed.
                ApiFailureOptionListSyncErrorMessage(title, data.optionListName, data.optionListId,
                    failure.getDecodedUrl(), failure.message)
            }
            is FailureData.None -> {
                // With no failure data, a page ID above -1 is joined to the title through the
                // concat_two_strings_with_space resource. For example, pageId 42 adds "42" after
                // the title, while -1 or lower leaves the title unchanged.
                var messageTitle = title
                if (failure.pageId > -1) {
                    messageTitle = context.getString(R.string.concat_two_strings_with_space, title,
                        failure.pageId.toString())
                }
                ApiFailureSyncErrorMessage(messageTitle, failure.getDecodedUrl(), failure.message)
            }
        }
    }
}
