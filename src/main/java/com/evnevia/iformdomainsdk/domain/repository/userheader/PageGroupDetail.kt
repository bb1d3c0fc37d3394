/*
 * Gson-mapped link between a page group and a page, with each Long field read from a key prefixed
 * with PAGEGROUP_.
 */
package com.evnevia.iformdomainsdk.domain.repository.userheader

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PageGroupDetail(
    @Expose
    @SerializedName("PAGEGROUP_ID")
    val id:Long,
    @Expose
    @SerializedName("PAGEGROUP_GROUP_ID")
    val groupId:Long,
    @Expose
    @SerializedName("PAGEGROUP_PAGE_ID")
    val pageId:Long
)
