package com.evnevia.iformdomainsdk.domain.repository.userheader

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Record assignment from userheader response
 */
data class RecordAssignment(
    @Expose @SerializedName("SERVER_RECORD_PAGE_ID") val serverRecordPageId: Long,
    @Expose @SerializedName("ASSIGNED_RECORDS") val assignedRecords: List<AssignedRecord>
)
