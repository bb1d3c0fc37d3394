/*
 * Turns a multi-select answer into a comma-separated list of the selected option keys, ordered by
 * each key's sort order in the option list. The stored text is parsed as JSON whose "json" object
 * holds the selected keys as its member names, and the repository supplies the key-to-sort-order
 * map for optionListId.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.record.uploadfields

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.domain.repository.optionlistoptions.OptionLocalRepository

internal class MultiSelectUploadField(
    id: Long,
    elementType: Int,
    elementId: Long,
    encrypt: Boolean,
    valueTxt: String?,
    valueNum: Double?,
    private val optionListId: Long,
    private val optionLocalRepository: OptionLocalRepository,
) : BaseUploadField(id, elementType, elementId, encrypt, valueTxt, valueNum) {
    override suspend fun getValue(): String {
        if (valueTxt == null) {
            // With no text, the number is uploaded in Kotlin's default form, or an empty string
            // when both values are null.
            return valueNum?.toString() ?: ""
        }
        return try {
            val map = optionLocalRepository.getKeySortOrderMap(optionListId) ?: emptyMap()
            val json: JsonObject = Gson().fromJson(this.valueTxt, JsonObject::class.java)

            if (json.has("json")) {
                // Selected keys mapped by their sort order in the option list
                val sortedMap = mutableMapOf<Int, String>()
                for (key in json.get("json").asJsonObject.keySet()) {
                    if (map.containsKey(key)) {
                        // Keys missing from the option list are dropped, and keys sharing one sort
                        // order keep only the last key read.
                        sortedMap[map[key]!!] = key
                    }
                }
                val optionValues = mutableListOf<String>()
                sortedMap.keys.sorted().forEach { sortOrder ->
                    optionValues.add(sortedMap[sortOrder]!!)
                }
                // For example, selected keys a and b with sort orders 2 and 1 give "b,a"; any
                // parse failure yields an empty string.
                optionValues.joinToString(",")
            } else {
                ""
            }
        } catch (e: Exception) {
            ""
        }
    }
}
