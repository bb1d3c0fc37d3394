/*
 * Maps a downloaded JSON value to a text field value, passing a JSON string through unchanged.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.record.downloadfields

import com.google.gson.JsonElement
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.datafield.FieldValue
import com.evnevia.iformdomainsdk.domain.repository.record.download.DownloadField

class TextDownloadField: DownloadField {
    override suspend fun getValue(jsonElement: JsonElement): LocalResponse<out FieldValue> {
        if (jsonElement.isJsonPrimitive && jsonElement.asJsonPrimitive.isString) {
            val currentValue = jsonElement.asJsonPrimitive.asString
            return LocalResponse.Success(FieldValue.StringValue(currentValue, 0))
        }
        // Numbers and booleans are primitives but not strings, so 5 or true land here as
        // NullValue, as do arrays, objects and JSON null.
        return LocalResponse.Success(FieldValue.NullValue)
    }
}
