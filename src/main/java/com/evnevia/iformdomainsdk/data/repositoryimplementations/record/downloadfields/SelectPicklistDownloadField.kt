/*
 * Turns a downloaded JSON value into a picklist field value, keeping it only when it is a string
 * that optionLocalRepository accepts as an option of elementId. Anything else, including a
 * rejected string, becomes NullValue.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.record.downloadfields

import com.google.gson.JsonElement
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.datafield.FieldValue
import com.evnevia.iformdomainsdk.domain.repository.optionlistoptions.OptionLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.record.download.DownloadField

class SelectPicklistDownloadField(private val optionLocalRepository: OptionLocalRepository, private val elementId: Long): DownloadField {
    override suspend fun getValue(jsonElement: JsonElement): LocalResponse<out FieldValue> {
        if(jsonElement.isJsonPrimitive && jsonElement.asJsonPrimitive.isString){
            val currentValue = jsonElement.asJsonPrimitive.asString
            // A null result from isValidOption counts as invalid, since only an exact true passes
            // this check.
            if(optionLocalRepository.isValidOption(currentValue,elementId) == true){
                return LocalResponse.Success(
                    FieldValue.StringValue(currentValue, 0))
            }
        }
        return LocalResponse.Success(FieldValue.NullValue)
    }
}
