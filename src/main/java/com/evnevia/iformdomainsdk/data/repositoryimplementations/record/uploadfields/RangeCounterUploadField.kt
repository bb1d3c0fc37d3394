/*
 * Chooses the number format for a range counter from a step value embedded in referenceId, so
 * uploaded values carry as many decimals as the step has. Without a usable step, values are
 * formatted as whole numbers.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.record.uploadfields

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.regex.Pattern

internal class RangeCounterUploadField(
    id: Long,
    elementType: Int,
    elementId: Long,
    encrypt: Boolean,
    valueTxt: String?,
    valueNum: Double?,
    private val referenceId: String?,
) : FormattedNumberUploadField(id, elementType, elementId, encrypt, valueTxt, valueNum) {
    override val formatter: DecimalFormat
        get() {
            if (!referenceId.isNullOrEmpty()) {
                val pattern = Pattern.compile("_STEPVALUE=([0-9]+(\\.[0-9]+)?)")
                // Uppercasing lets a lowercase "_stepvalue=" tag match too, and only the first
                // match is used.
                val matcher = pattern.matcher(referenceId.uppercase(Locale.getDefault()))
                if (matcher.find()) {
                    val stepValueString: String?
                    try {
                        stepValueString = matcher.group(1)
                        val decimalIndex = stepValueString?.indexOf(".") ?: -1
                        // A step of "0.25" yields the pattern "0.00", so 3.5 formats as "3.50";
                        // the regex ensures at least one digit follows the dot.
                        if (decimalIndex >= 0) {
                            // One zero per decimal digit of the step value
                            return DecimalFormat(
                                "0." + StringBuilder().apply {
                                    stepValueString!!.substring(decimalIndex + 1).forEach {
                                        this.append("0")
                                    }
                                },
                                DecimalFormatSymbols(Locale.US),
                            )
                        }
                    } catch (_: NumberFormatException) {
                    }
                }
            }
            // Reached for a null or empty referenceId, a missing tag or a whole-number step such
            // as "5", so values are rounded to no decimals.
            return DecimalFormat("#", DecimalFormatSymbols(Locale.US))
        }
}
