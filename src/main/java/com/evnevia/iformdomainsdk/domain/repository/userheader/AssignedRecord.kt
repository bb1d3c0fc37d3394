/*
 * Gson-mapped record of one assignment and the server record it points to. Every field carries
 * @Expose, so a Gson instance that requires that annotation still reads and writes each one.
 */
package com.evnevia.iformdomainsdk.domain.repository.userheader

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AssignedRecord(
    @Expose
    @SerializedName("ASSIGNMENT_ID")
    val assignmentId: Long,
    @Expose
    @SerializedName("SERVER_RECORD_ID")
    val serverRecordId: Long,
    @Expose
    @SerializedName("SERVER_RECORD_LOOKUP")
    val serverRecordLookup: String,
    @Expose
    @SerializedName("SERVER_RECORD_TOP_PAGE_ID")
    val serverRecordTopPageId: Long,
    @Expose
    @SerializedName("SERVER_RECORD_TOP_RECORD_ID")
    val serverRecordTopRecordId: Long
)
