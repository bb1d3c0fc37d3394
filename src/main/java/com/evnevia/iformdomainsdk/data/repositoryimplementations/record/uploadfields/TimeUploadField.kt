/*
 * Uploads a time answer as "HH:mm" by reading the number as seconds and formatting it in UTC. When
 * no number is stored, it falls back to the stored text.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.record.uploadfields

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal class TimeUploadField(
    id: Long,
    elementType: Int,
    elementId: Long,
    encrypt: Boolean,
    valueTxt: String?,
    valueNum: Double?,
) : BaseUploadField(id, elementType, elementId, encrypt, valueTxt, valueNum) {
    override suspend fun getValue(): String {
        val valueNumLocal = this.valueNum
        if (valueNumLocal != null) {
            val dateFormat: DateFormat = SimpleDateFormat("HH:mm", Locale.US)
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")
            // Fractions of a second are truncated, and 3690 seconds, one hour and ninety seconds,
            // gives "01:01".
            val date = Date(valueNumLocal.toLong() * 1000)
            return dateFormat.format(date)
        }
        return valueTxt ?: ""
    }
}
