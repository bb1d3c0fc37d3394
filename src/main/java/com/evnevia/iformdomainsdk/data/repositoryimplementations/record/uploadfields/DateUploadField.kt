/*
 * Formats a date field for upload as yyyy-MM-dd from epoch seconds, else the stored text, else an
 * empty string.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.record.uploadfields

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateUploadField(id: Long,
                      elementType: Int,
                      elementId: Long,
                      encrypt: Boolean,
                      valueTxt: String?,
                      valueNum: Double?
) : BaseUploadField(id, elementType, elementId, encrypt, valueTxt, valueNum) {
    override suspend fun getValue(): String {
        return if(valueNum!=null ){
            // No zone is set, so the JVM default applies: 86400 prints 1970-01-02 in UTC but
            // 1970-01-01 west of it.
            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            formatter.format(Date(valueNum.toLong() * 1000))
        } else if(valueTxt!=null) valueTxt
        else ""
    }

}
