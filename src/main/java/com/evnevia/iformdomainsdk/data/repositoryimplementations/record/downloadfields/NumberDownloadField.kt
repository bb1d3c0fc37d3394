/*
 * Reads a numeric JSON primitive into a NumberValue as a double, so 3 is stored as 3.0. Any other
 * JSON, including a numeric string such as "5", becomes NullValue.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.record.downloadfields

import com.google.gson.JsonElement
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.datafield.FieldValue
import com.evnevia.iformdomainsdk.domain.repository.record.download.DownloadField

class NumberDownloadField : DownloadField {

    override suspend fun getValue(jsonElement: JsonElement): LocalResponse<FieldValue> {
        if (!jsonElement.isJsonPrimitive || !jsonElement.asJsonPrimitive.isNumber) {
            return LocalResponse.Success(FieldValue.NullValue)
        }

        return LocalResponse.Success(FieldValue.NumberValue(jsonElement.asJsonPrimitive.asDouble, 1))
    }
}
