/*
 * An OkHttp interceptor that lets requests through only while the given NetworkStatus reports a
 * connection, and otherwise answers locally without touching the network.
 */
package com.evnevia.heartbeatsdk

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class NetworkConnectionInterceptor constructor(
    private val status: NetworkStatus
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        return when {
            status.isConnected() -> {
                val originalRequestBuilder = chain.request().newBuilder()
                chain.proceed(originalRequestBuilder.build())
            }
            else -> {
                // When offline, a synthetic 500 response with a plain-text body is built for the
                // original request, so callers see an ordinary HTTP error instead of an exception.
                Response.Builder().code(500)
                    .message("Network Error")
                    .protocol(Protocol.HTTP_1_1)
                    .request(chain.request())
                    .body("Network Error".toResponseBody("text/plain".toMediaTypeOrNull()))
                    .build()
            }
        }
    }
}
