package com.evnevia.iformdomainsdk.data

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Date formats of the REST API. Each read gives a new formatter, since SimpleDateFormat is not
 * thread-safe and callers set its time zone.
 */
object TimeFormatter {
    val formatter_ISO_LOCAL_DATE_TIME: DateFormat
        get() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US)

    val formatter_ISO_OFFSET_DATE_TIME: DateFormat
        get() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US)

    // Server dates without an offset are UTC.
    private val serverPatterns = listOf("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")

    /**
     * Parses a server date; null or an unreadable string gives the epoch (1970-01-01 UTC).
     */
    fun parseServerDateString(date: String?): Date {
        if (date.isNullOrBlank()) return Date(0)
        for (pattern in serverPatterns) {
            val format = SimpleDateFormat(pattern, Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
                isLenient = false
            }
            try {
                return format.parse(date.trim()) ?: continue
            } catch (e: ParseException) {
            }
        }
        return Date(0)
    }
}
