/*
 * Builds a one-line log entry for an outgoing Retrofit request: a timestamp, the decoded URL and
 * the user, app and system values held on ApiLoggerImpl, joined by dashes. For createRecord or
 * updateRecord calls, it also appends the client ids taken from RecordUploadBody list arguments.
 */
package com.evnevia.iformdomainsdk.domain.logging

import com.evnevia.iformdomainsdk.data.TimeFormatter
import com.evnevia.iformdomainsdk.domain.ApiLoggerImpl
import com.evnevia.iformdomainsdk.domain.repository.record.RecordUploadBody

import java.net.URLDecoder
import java.util.Date

import retrofit2.Invocation

object LogMessageGenerator {

    fun createMessage(url: String, invocation: Invocation?): String {

        val now = TimeFormatter.formatter_ISO_LOCAL_DATE_TIME.format(Date())
        var message = "request--$now-url=${URLDecoder.decode(url, "UTF-8")}-userId=${ApiLoggerImpl.userId}-appVersion=${ApiLoggerImpl.appVersion}-systemVersion=${ApiLoggerImpl.systemVersion}-"

        invocation?.let {
            val method = invocation.method()
            when (method.name) {
                "createRecord","updateRecord" -> {
                    val arguments = invocation.arguments()
                    arguments.forEach { argument ->
                        if (argument is List<*> && argument.size > 0 && argument[0] is RecordUploadBody) {
                            val body = argument[0] as RecordUploadBody
                            message += "clientRecordId=${body.clientId}-clientParentId=${body.clientParentId}"
                        }
                    }
                }
            }
        }

        return message
    }

}
