/*
 * Rethrows any IOException from the rest of the chain as IformApiException carrying the request
 * URL, so failures name the call that failed.
 */
package com.evnevia.iformdomainsdk.data.retrofit

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class ExceptionInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val url = chain.request().url.toString()
        try {
            return chain.proceed(chain.request())
        } catch (e: IOException) {
            throw IformApiException(e.message, url)
        }
    }
}
