/*
 * Sealed set of Gson-serializable details naming the form item a failure belongs to: no detail, a
 * page, an option list, or an element on a page.
 */
package com.evnevia.iformdomainsdk.domain.repository

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

sealed class FailureData {
    /**
     * Singleton for no detail; LocalResponse.Failure uses it as its default.
     */
    object None : FailureData()
    /**
     * profileId defaults to 0 when omitted, while ElementFailure requires it.
     */
    data class PageFailure(
        @Expose
        @SerializedName("page_id")
        val pageId: Long,

        @Expose
        @SerializedName("profile_id")
        val profileId: Long = 0,

        @Expose
        @SerializedName("page_label")
        val pageLabel: String
    )  : FailureData()
    data class OptionListFailure(
        @Expose
        @SerializedName("option_list_id")
        val optionListId: Long,

        @Expose
        @SerializedName("option_list_name")
        val optionListName: String
    )  : FailureData()
    /**
     * Adds the element label to the same page keys PageFailure carries.
     */
    data class ElementFailure(
        @Expose
        @SerializedName("element_label")
        val elementLabel: String,

        @Expose
        @SerializedName("page_id")
        val pageId: Long,

        @Expose
        @SerializedName("profile_id")
        val profileId: Long,

        @Expose
        @SerializedName("page_label")
        val pageLabel: String
    )  : FailureData()
}
