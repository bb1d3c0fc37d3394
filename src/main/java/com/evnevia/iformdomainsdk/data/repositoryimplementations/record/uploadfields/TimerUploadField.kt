/*
 * Reads the recorded timer seconds from stored JSON text. The text is keyed by this field's
 * elementId, and that entry's object carries a "timeInSeconds" value, which is returned as a
 * string. Without text, the number is uploaded in Kotlin's default form.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.record.uploadfields

import com.google.gson.Gson
import com.google.gson.JsonObject

internal class TimerUploadField(
    id: Long,
    elementType: Int,
    elementId: Long,
    encrypt: Boolean,
    valueTxt: String?,
    valueNum: Double?,
) : BaseUploadField(id, elementType, elementId, encrypt, valueTxt, valueNum) {
    override suspend fun getValue(): String =
        if (valueTxt != null) {
            try {
                val jsonObject: JsonObject =
                    Gson().fromJson(valueTxt!!, JsonObject::class.java)
                if (jsonObject.has(elementId.toString())) {
                    val timerJsonObject: JsonObject =
                        jsonObject.get(elementId.toString()).asJsonObject
                    timerJsonObject.get("timeInSeconds").asString
                } else {
                    ""
                }
            } catch (e: Exception) {
                // Malformed JSON, or an entry with no "timeInSeconds", lands here and yields an
                // empty string after the exception is printed.
                println(e)
                ""
            }
        } else {
            valueNum?.toString() ?: ""
        }
}
