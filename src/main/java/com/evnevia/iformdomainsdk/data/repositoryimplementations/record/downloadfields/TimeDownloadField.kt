/*
 * Parses a downloaded HH:mm:ss string into seconds for a time field. It returns NullValue when the
 * input is not a string or does not parse.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.record.downloadfields

import com.google.gson.JsonElement
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.datafield.FieldValue
import com.evnevia.iformdomainsdk.domain.repository.record.download.DownloadField

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

class TimeDownloadField: DownloadField {
    override suspend fun getValue(jsonElement: JsonElement): LocalResponse<out FieldValue> {
        if(jsonElement.isJsonPrimitive && jsonElement.asJsonPrimitive.isString){
            // No time zone is set, so parsing uses the JVM default zone. With UTC as the default,
            // "01:30:00" parses to 5400000 ms on 1970-01-01 and yields 5400.
            val formatter1 = SimpleDateFormat("HH:mm:ss",Locale.US)
            try {
                val newTime = formatter1.parse(jsonElement.asJsonPrimitive.asString)
                return LocalResponse.Success(
                    FieldValue.NumberValue((newTime.time / 1000L).toDouble(), 2))
            } catch (e: ParseException) {
            }
        }
        return LocalResponse.Success(FieldValue.NullValue)
    }
}
