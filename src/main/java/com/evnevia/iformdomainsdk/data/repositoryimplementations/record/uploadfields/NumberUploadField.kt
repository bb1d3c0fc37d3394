/*
 * Formats numeric answers with up to thirteen fraction digits, drops trailing zeros and uses a dot
 * as the decimal separator whatever the device locale, so 2.50 becomes "2.5".
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.record.uploadfields

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

internal class NumberUploadField(
    id: Long,
    elementType: Int,
    elementId: Long,
    encrypt: Boolean,
    valueTxt: String?,
    valueNum: Double?,
) : FormattedNumberUploadField(id, elementType, elementId, encrypt, valueTxt, valueNum) {
    override val formatter: DecimalFormat
        get() =
            DecimalFormat("0.#############", DecimalFormatSymbols(Locale.US))
}
