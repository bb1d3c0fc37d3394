/*
 * Converts a server date-time string to epoch seconds through TimeFormatter.parseServerDateString,
 * stored as a number field value tagged 2 like the date-only field.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.record.downloadfields

import com.google.gson.JsonElement
import com.evnevia.iformdomainsdk.data.TimeFormatter
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.datafield.FieldValue
import com.evnevia.iformdomainsdk.domain.repository.record.download.DownloadField

class DateTimeDownloadField : DownloadField {
    override suspend fun getValue(jsonElement: JsonElement): LocalResponse<FieldValue> {
        // Unlike DateDownloadField, no exception is caught here, so whatever parseServerDateString
        // throws on bad text reaches the caller.
        return if (jsonElement.isJsonPrimitive && jsonElement.asJsonPrimitive.isString) {
            LocalResponse.Success(FieldValue.NumberValue(
                TimeFormatter.parseServerDateString(jsonElement.asString).time / 1000.0,
                2
            ))
        } else {
            LocalResponse.Success(FieldValue.NullValue)
        }
    }
}
