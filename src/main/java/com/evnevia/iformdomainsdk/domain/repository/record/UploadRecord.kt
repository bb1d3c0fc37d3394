/*
 * Holds a locally stored record and builds its upload request body from caller-supplied fields,
 * sending dates as UTC ISO offset strings through the Date extension below.
 */
package com.evnevia.iformdomainsdk.domain.repository.record

import com.evnevia.iformdomainsdk.data.TimeFormatter
import java.text.DateFormat
import java.util.Date
import java.util.TimeZone

data class UploadRecord (
    val id: Long,
    val pageId: Long,
    val createdDate: Date,
    val modifiedDate: Date,
    var uploadStatus: Int,
    val createdLocation: String,
    val modifiedLocation: String,
    val parentId: Long,
    var parentServerId: Long,
    val parentElementId: Long,
    var parentPageId: Long,
    var serverRecordId: Long,
    val javascriptState: String?,
    var deviceId: String,
) {
    /**
     * Only a positive serverRecordId is sent. Zero or a negative value becomes null, so 0 gives
     * null and 42 gives 42.
     */
    fun toRecordUploadBody(fields: List<UploadFieldBody>) =
        RecordUploadBody(
            parentServerId,
            parentPageId,
            parentElementId,
            if (serverRecordId > 0) serverRecordId else null,
            createdDate.toUTCString(),
            modifiedDate.toUTCString(),
            createdLocation,
            modifiedLocation,
            deviceId,
            javascriptState,
            id,
            parentId,
            fields
        )

}

fun Date.toUTCString(): String {
    val format: DateFormat = TimeFormatter.formatter_ISO_OFFSET_DATE_TIME
    // Sets the zone to UTC before formatting, so the offset in the result does not depend on the
    // device's default zone.
    format.timeZone = TimeZone.getTimeZone("UTC");
    return format.format(this)

}
