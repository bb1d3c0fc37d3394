/*
 * Turns a downloaded subform value into a count of its entries, so an array of three rows becomes
 * NumberValue 3.0.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.record.downloadfields

import com.google.gson.JsonElement
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.datafield.FieldValue
import com.evnevia.iformdomainsdk.domain.repository.record.download.DownloadField

class SubformDownloadField: DownloadField {
    override suspend fun getValue(jsonElement: JsonElement): LocalResponse<out FieldValue> {
        if(jsonElement.isJsonArray){
            return LocalResponse.Success(FieldValue.NumberValue(jsonElement.asJsonArray.size().toDouble(), 1))
        }
        // Any input that is not an array, including JSON null or an object, gives NullValue rather
        // than zero.
        return LocalResponse.Success(FieldValue.NullValue)
    }
}
