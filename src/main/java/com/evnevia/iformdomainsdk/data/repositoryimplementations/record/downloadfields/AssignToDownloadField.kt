/*
 * Converts a downloaded assignee value into a local string field value, blanking the assignee when
 * it names the current user, and gives NullValue for anything that is not a JSON string.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.record.downloadfields

import com.google.gson.JsonElement
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.datafield.FieldValue
import com.evnevia.iformdomainsdk.domain.repository.record.download.DownloadField

class AssignToDownloadField(
    private val currentUser : String
) : DownloadField {
    // A record assigned to the current user is stored with an empty assignee
    override suspend fun getValue(jsonElement: JsonElement): LocalResponse<FieldValue> = if (jsonElement.isJsonPrimitive && jsonElement.asJsonPrimitive.isString) {
        LocalResponse.Success(
            FieldValue.StringValue(
                if (currentUser.equals(jsonElement.asJsonPrimitive.asString, true)) "" else jsonElement.asJsonPrimitive.asString,
                0
            )
        )
    } else {
        // Numbers, booleans, objects, arrays and JSON null all end up here, still wrapped in
        // Success rather than treated as errors.
        LocalResponse.Success(FieldValue.NullValue)
    }

}
