/*
 * Converts a downloaded JSON boolean into 1.0 or 0.0 for a toggle field, and never returns
 * NullValue.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.record.downloadfields

import com.google.gson.JsonElement
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.datafield.FieldValue
import com.evnevia.iformdomainsdk.domain.repository.record.download.DownloadField

class ToggleDownloadField: DownloadField {
    override suspend fun getValue(jsonElement: JsonElement): LocalResponse<out FieldValue> {
        if(jsonElement.isJsonPrimitive && jsonElement.asJsonPrimitive.isBoolean){
            if(jsonElement.asJsonPrimitive.asBoolean)
                return LocalResponse.Success(FieldValue.NumberValue(1.0, 1))
        } else
            return LocalResponse.Success(FieldValue.NumberValue(0.0, 1))
        // Only a JSON false reaches this line. The else branch above covers every input that is
        // not a boolean, so only true yields 1.0.
        return LocalResponse.Success(FieldValue.NumberValue(0.0, 1))
    }
}
