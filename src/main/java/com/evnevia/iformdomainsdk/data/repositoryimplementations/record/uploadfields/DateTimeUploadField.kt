/*
 * Formats a date-time field for upload as yyyy-MM-dd HH:mm:ss text in UTC. It falls back to the
 * stored text and then to an empty string.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.record.uploadfields

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DateTimeUploadField(id: Long,
                          elementType: Int,
                          elementId: Long,
                          encrypt: Boolean,
                          valueTxt: String?,
                          valueNum: Double?
) : BaseUploadField(id, elementType, elementId, encrypt, valueTxt, valueNum) {

    override suspend fun getValue(): String {
        return if(valueNum!=null ){
            // valueNum is epoch seconds, with any fraction dropped, formatted in UTC. HH counts
            // hours 0 to 23, so 3600 gives 1970-01-01 01:00:00.
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            // The zone must be set before format is called. Without it the JVM default zone
            // applies, and the same value could print a different hour or day.
            formatter.timeZone = TimeZone.getTimeZone("UTC")
            formatter.format(Date(valueNum.toLong() * 1000))
        } else if(valueTxt!=null) valueTxt
        else ""
    }


}
