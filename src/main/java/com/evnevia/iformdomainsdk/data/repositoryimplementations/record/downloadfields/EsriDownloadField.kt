/*
 * Passes a downloaded string through as a string field value tagged 6. Any other JSON kind,
 * including null, gives NullValue.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.record.downloadfields

import com.google.gson.JsonElement
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.datafield.FieldValue
import com.evnevia.iformdomainsdk.domain.repository.record.download.DownloadField

class EsriDownloadField : DownloadField {
    override suspend fun getValue(jsonElement: JsonElement): LocalResponse<FieldValue> {
        return if (jsonElement.isJsonPrimitive && jsonElement.asJsonPrimitive.isString) {
            // The text is stored exactly as received, with no trimming, parsing or validation.
            LocalResponse.Success(FieldValue.StringValue(jsonElement.asJsonPrimitive.asString, 6))
        } else {
            LocalResponse.Success(FieldValue.NullValue)
        }
    }
}
