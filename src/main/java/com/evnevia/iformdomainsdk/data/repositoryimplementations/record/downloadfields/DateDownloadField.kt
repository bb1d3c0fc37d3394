/*
 * Turns a downloaded "yyyy-MM-dd" string into epoch seconds, held as a number field value tagged
 * 2. Non-string input and text that cannot be parsed both give NullValue.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.record.downloadfields

import com.google.gson.JsonElement
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.datafield.FieldValue
import com.evnevia.iformdomainsdk.domain.repository.record.download.DownloadField

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

class DateDownloadField : DownloadField {
    override suspend fun getValue(jsonElement: JsonElement): LocalResponse<FieldValue> {
        return if (jsonElement.isJsonPrimitive && jsonElement.asJsonPrimitive.isString) {
            // A new formatter is built on each call. SimpleDateFormat parses in the device's
            // default time zone, so the result is local midnight of that day.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            try {
                // Long division by 1000 cuts the value to whole seconds before it becomes a
                // Double.
                val timestamp = dateFormat.parse(jsonElement.asJsonPrimitive.asString).time / 1000
                LocalResponse.Success(FieldValue.NumberValue(timestamp.toDouble(), 2))
            } catch (e : ParseException) {
                LocalResponse.Success(FieldValue.NullValue)
            }
        } else {
            LocalResponse.Success(FieldValue.NullValue)
        }
    }
}
