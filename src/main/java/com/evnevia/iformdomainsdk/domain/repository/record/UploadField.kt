/*
 * Base for one record field being prepared for upload: subclasses supply the value and ids through
 * suspend getters, and toUploadFieldBody turns the field into an UploadFieldBody, RSA-encrypting
 * the value when the field asks for it.
 */
package com.evnevia.iformdomainsdk.domain.repository.record

import com.evnevia.iformdomainsdk.domain.Encrypter

abstract class UploadField(
    val id: Long,
    val elementType: Int,
    val elementId: Long,
    val encrypt: Boolean,
    val valueTxt: String?,
    val valueNum: Double?
) {
    abstract suspend fun getValue(): String
    abstract suspend fun getDataFieldId(): Long
    abstract suspend fun getElementType(): Int?

    suspend fun toUploadFieldBody(rsaPubKey: String?, encrypter: Encrypter) : UploadFieldBody{
        // Encryption needs both the encrypt flag and a non-null key; with a null key the value
        // goes out as plain text even when encrypt is true.
        val value: String =
            if(encrypt && rsaPubKey != null)
                encrypter.encryptDataRsa(
                    rsaKey = rsaPubKey,
                    data = getValue()
                )
            else getValue()
        return UploadFieldBody(
            elementId = elementId.toString(),
            value = value
        )
    }

    abstract suspend fun getElementId(): Long
}
