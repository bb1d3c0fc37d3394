/*
 * Wraps a downloaded numeric timer reading into a JSON string keyed by elementId, recording the
 * seconds and a stopped state. Input that is not a number gives NullValue.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.record.downloadfields

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.datafield.FieldValue
import com.evnevia.iformdomainsdk.domain.repository.record.download.DownloadField

class TimerDownloadField(private val elementId: Long): DownloadField {
    override suspend fun getValue(jsonElement: JsonElement): LocalResponse<out FieldValue> {
        if (jsonElement.isJsonPrimitive && jsonElement.asJsonPrimitive.isNumber) {
            val newObj = JsonObject()
            newObj.addProperty("timeInSeconds",jsonElement.asJsonPrimitive.asDouble)
            newObj.addProperty("isActive", false)
            newObj.addProperty("startOnOpen", false)
            newObj.addProperty("startTime", -1)
            val finalObj = JsonObject()
            // For elementId 42 and input 90 the stored text is
            // {"42":{"timeInSeconds":90.0,"isActive":false,"startOnOpen":false,"startTime":-1}}.
            // The number is read as a double, so a whole number gains .0.
            finalObj.add(elementId.toString(), newObj)
            return LocalResponse.Success(
                FieldValue.StringValue(finalObj.toString(), 11))
        }
        return LocalResponse.Success(FieldValue.NullValue)
    }
}
