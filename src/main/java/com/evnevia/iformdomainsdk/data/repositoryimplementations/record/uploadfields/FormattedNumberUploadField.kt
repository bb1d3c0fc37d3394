/*
 * Upload field base that formats the number with a DecimalFormat supplied by a subclass, else
 * sends the stored text or an empty string.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.record.uploadfields

import java.text.DecimalFormat

abstract class FormattedNumberUploadField(id: Long,
                                 elementType: Int,
                                 elementId: Long,
                                 encrypt: Boolean,
                                 valueTxt: String?,
                                 valueNum: Double?
) : BaseUploadField(id, elementType, elementId, encrypt, valueTxt, valueNum) {

    /**
     * Each subclass picks the pattern, so one valueNum can upload as different text in different
     * subclasses.
     */
    abstract val formatter: DecimalFormat

    override suspend fun getValue(): String {
        return if(valueNum!=null){
            formatter.format(valueNum)
        } else if(valueTxt!=null) valueTxt
        else ""
    }
}
