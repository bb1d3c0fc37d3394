/*
 * Turns a comma-separated option string from a downloaded record into a JSON set of selected
 * options. Only values that the option repository accepts for this element are kept, each stored
 * as a key mapped to true.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.record.downloadfields

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.datafield.FieldValue
import com.evnevia.iformdomainsdk.domain.repository.optionlistoptions.OptionLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.record.download.DownloadField

class MultiSelectDownloadField(private val optionLocalRepository: OptionLocalRepository, private val elementId: Long) : DownloadField {

    override suspend fun getValue(jsonElement: JsonElement): LocalResponse<FieldValue> {
        if (!(jsonElement.isJsonPrimitive && jsonElement.asJsonPrimitive.isString)) {
            return LocalResponse.Success(FieldValue.NullValue)
        }

        val valuesString = jsonElement.asJsonPrimitive.asString
        // Parts are not trimmed, so "a, b" checks "a" and " b". A repeated value collapses into
        // one key.
        val values = valuesString.split(",")
        val filteredArray =
            JsonObject().apply {
                for (value in values) {
                    // Comparing with true treats a null answer from the repository the same as an
                    // invalid option.
                    if (optionLocalRepository.isValidOption(value, elementId) == true) {
                        addProperty(value, true)
                    }
                }
            }

        val json = JsonObject().apply { add("json", filteredArray) }.toString()
        // For input "a,x" with only "a" valid, the stored string is {"json":{"a":true}}.
        val value = FieldValue.StringValue(json, 7)
        return LocalResponse.Success(value)
    }
}
