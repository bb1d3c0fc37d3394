/*
 * Sink for log messages; RetrofitClient uses ApiLoggerImpl unless another is set.
 */
package com.evnevia.iformdomainsdk.domain

interface ApiLogger {
    fun log(message: String)
}
