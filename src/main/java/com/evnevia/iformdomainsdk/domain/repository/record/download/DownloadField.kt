/*
 * Declares a suspending conversion from a JSON element to a field value wrapped in LocalResponse,
 * plus a factory that builds a converter from an element ID, a data type and a lookup flag.
 */
package com.evnevia.iformdomainsdk.domain.repository.record.download

import com.google.gson.JsonElement
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.datafield.FieldValue

// In the domain layer (interface)
interface DownloadField {
    suspend fun getValue(jsonElement: JsonElement): LocalResponse<FieldValue>

    interface Factory {
        fun createDownloadField(
            elementId: Long,
            dataType: Int,
            isLookup: Boolean
        ): DownloadField
    }

}
