/*
 * Sends an integer field as whole-number text, else the stored text, else an empty string.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.record.uploadfields

class IntegerUploadField(id: Long,
                         elementType: Int,
                         elementId: Long,
                         encrypt: Boolean,
                         valueTxt: String?,
                         valueNum: Double?
) : BaseUploadField(id, elementType, elementId, encrypt, valueTxt, valueNum) {
    override suspend fun getValue(): String {
        // toInt truncates toward zero, so 3.9 sends "3" and -2.5 sends "-2". Values beyond Int
        // range saturate at its limits.
        return if(valueNum!=null) valueNum.toInt().toString()
        else if(valueTxt!=null) valueTxt
        else ""
    }
}
