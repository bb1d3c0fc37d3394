/*
 * Base for upload fields that passes the constructor values through to UploadField and exposes id,
 * elementId and elementType through suspend getters, leaving getValue to each subclass.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.record.uploadfields

import com.evnevia.iformdomainsdk.domain.repository.record.UploadField

abstract class BaseUploadField (
        id: Long,
        elementType: Int,
        elementId: Long,
        encrypt: Boolean,
        valueTxt: String?,
        valueNum: Double?) : UploadField (id, elementType, elementId, encrypt, valueTxt, valueNum) {

    override suspend fun getDataFieldId(): Long = id

    override suspend fun getElementId(): Long = elementId

    override suspend fun getElementType(): Int = elementType
}
