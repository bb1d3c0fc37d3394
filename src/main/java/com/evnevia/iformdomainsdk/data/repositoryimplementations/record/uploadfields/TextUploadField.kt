/*
 * Uploads stored text first, else the number in Kotlin's default form (5.0 as "5.0"), else an
 * empty string.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.record.uploadfields

internal class TextUploadField(
    id: Long,
    elementType: Int,
    elementId: Long,
    encrypt: Boolean,
    valueTxt: String?,
    valueNum: Double?,
) : BaseUploadField(id, elementType, elementId, encrypt, valueTxt, valueNum) {
    override suspend fun getValue(): String = valueTxt ?: valueNum?.toString() ?: ""
}
