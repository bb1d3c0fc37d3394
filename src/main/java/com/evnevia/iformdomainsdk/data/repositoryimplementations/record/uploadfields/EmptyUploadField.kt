/*
 * Upload field whose value is always an empty string, whatever valueTxt or valueNum hold. Its ids
 * and element type still come from BaseUploadField.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.record.uploadfields

class EmptyUploadField (id: Long,
                        elementType: Int,
                        elementId: Long,
                        encrypt: Boolean,
                        valueTxt: String?,
                        valueNum: Double?) : BaseUploadField(id, elementType, elementId, encrypt, valueTxt, valueNum) {

    override suspend fun getValue() = ""
}
