/*
 * Gson-mapped option list id and version, with the id read from the OPTION_LIST_ID key.
 */
package com.evnevia.iformdomainsdk.domain.repository.userheader

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class OptionList(
    @Expose
    @SerializedName("OPTION_LIST_ID")
    val id: Long,
    @Expose
    @SerializedName("VERSION")
    val version: Int
)
