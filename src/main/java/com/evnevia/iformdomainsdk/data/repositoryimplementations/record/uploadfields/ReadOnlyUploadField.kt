/*
 * Uploads a read-only field's stored text unchanged, or else its number with up to thirteen
 * fraction digits and trailing zeros dropped, so 3.0 uploads as "3".
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.record.uploadfields

import android.util.Log
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

internal class ReadOnlyUploadField(
    id: Long,
    elementType: Int,
    elementId: Long,
    encrypt: Boolean,
    valueTxt: String?,
    valueNum: Double?,
) : BaseUploadField(id, elementType, elementId, encrypt, valueTxt, valueNum) {
    private val formatter: DecimalFormat
        get() {
            // A new US-locale formatter is built on each access, which keeps the decimal separator
            // a dot.
            val formatter = NumberFormat.getNumberInstance(Locale.US) as DecimalFormat
            formatter.applyPattern("0.#############")
            return formatter
        }

    override suspend fun getValue(): String {
        // Both stored values are logged at error level on every call.
        Log.e("FormattedNumberField", "numberChecked: valueNum: $valueNum | valueTxt: $valueTxt")
        return when {
            valueTxt != null -> valueTxt!!
            valueNum != null -> formatter.format(valueNum!!)
            else -> ""
        }
    }
}
