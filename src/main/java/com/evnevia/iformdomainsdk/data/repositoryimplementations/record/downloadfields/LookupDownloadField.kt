/*
 * Stores a downloaded lookup object as serialized JSON text in a string field value tagged 7, so
 * the whole object fits in a single field.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.record.downloadfields

import com.google.gson.JsonElement
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.datafield.FieldValue
import com.evnevia.iformdomainsdk.domain.repository.record.download.DownloadField

class LookupDownloadField : DownloadField {
    override suspend fun getValue(jsonElement: JsonElement): LocalResponse<FieldValue> {
        return if (jsonElement.isJsonObject) {
            LocalResponse.Success(
                FieldValue.StringValue(
                    jsonElement.asJsonObject.toString(),
                    7
                )
            )
        } else {
            // Strings, numbers, arrays and JSON null are not accepted as lookups and become
            // NullValue.
            LocalResponse.Success(FieldValue.NullValue)
        }
    }
}
