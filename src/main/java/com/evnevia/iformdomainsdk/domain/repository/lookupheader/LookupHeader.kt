/*
 * Gson-mapped lookup header for one page. It holds three lists of ids split by how they compare
 * with a modified date, and the total record count reported by the server.
 */
package com.evnevia.iformdomainsdk.domain.repository.lookupheader

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LookupHeader(
    @SerializedName("page_id")
    @Expose
    val pageId: Long,

    @SerializedName("greater_than_mod_date")
    @Expose
    val greaterThanModDate: List<Long>,

    @SerializedName("equal_to_mod_date")
    @Expose
    val equalToModDate: List<Long>,

    @SerializedName("less_equal_mod_date")
    @Expose
    val lessEqualModDate: List<Long>,

    @SerializedName("total_record_count_server")
    @Expose
    val totalRecordCountServer: Int
)
