package com.evnevia.iformdomainsdk.domain.repository.userheader

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Sub page data from userheader response
 */
data class SubPage(
    @Expose @SerializedName("SUB_PAGE_ID") val pageId: Long,
    @Expose @SerializedName("VERSION") val version: Int
)
