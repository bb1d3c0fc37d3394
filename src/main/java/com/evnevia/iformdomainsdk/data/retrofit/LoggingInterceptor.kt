/*
 * Logs request and response text for Retrofit calls whose interface method passes
 * ApiLogUtility.shouldLog, and wraps I/O failures in IformApiException with the URL. The request
 * line comes from LogMessageGenerator. The response line records the time, decoded URL, success
 * flag and body.
 */
package com.evnevia.iformdomainsdk.data.retrofit

import com.evnevia.iformdomainsdk.data.TimeFormatter
import com.evnevia.iformdomainsdk.domain.ApiLogUtility
import com.evnevia.iformdomainsdk.domain.ApiLogger
import com.evnevia.iformdomainsdk.domain.logging.LogMessageGenerator

import java.io.IOException
import java.net.URLDecoder
import java.util.Date

import okhttp3.Interceptor
import okhttp3.Response

import retrofit2.Invocation

internal class LoggingInterceptor(private val apiLogger: ApiLogger) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Retrofit tags each request with the invoked interface method. Requests not made through
        // Retrofit have no tag, so null reaches shouldLog.
        val invocation = request.tag(Invocation::class.java)
        val url = chain.request().url.toString()

        if (ApiLogUtility.shouldLog(invocation?.method()))
            apiLogger.log(LogMessageGenerator.createMessage(url, invocation))

        return try {
            val response = chain.proceed(request)
            val responseBuilder = response.newBuilder()
            val responseSaver = responseBuilder.build()
            if (ApiLogUtility.shouldLog(invocation?.method()))
                // peekBody copies the whole body up to Long.MAX_VALUE bytes without consuming it,
                // so the returned response can still be read.
                apiLogger.log("response--${TimeFormatter.formatter_ISO_LOCAL_DATE_TIME.format(Date())}-url=${URLDecoder.decode(url, "UTF-8")}-success=${responseSaver.isSuccessful}-body=${responseSaver.peekBody(Long.MAX_VALUE).string()}")
            response
        } catch (e: IOException) {
            throw IformApiException(e.message, url)
        }
    }
}
