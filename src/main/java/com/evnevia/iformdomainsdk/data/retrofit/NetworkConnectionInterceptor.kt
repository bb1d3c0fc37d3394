/*
 * Checks NetworkStatus before each request and forwards it only when connected. Otherwise it
 * short-circuits with a synthetic 500 "Network Error" response, so callers get an unsuccessful
 * Response instead of an exception.
 */
package com.evnevia.iformdomainsdk.data.retrofit

import android.annotation.SuppressLint

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

internal class NetworkConnectionInterceptor(private val status: NetworkStatus) :
    Interceptor {

    @Throws(IOException::class)
    @SuppressLint("CheckResult")
    override fun intercept(chain: Interceptor.Chain): Response {
        return if (status.isConnected()) {
            // The request is rebuilt without changes before being passed on.
            val builder = chain.request().newBuilder()
            return chain.proceed(
                builder
                    .build()
            )
        } else {
            // OkHttp's Response.Builder.build() requires a request, protocol and message, so all
            // three are set. Nothing is sent over the network.
            val body =
                "Network Error".toResponseBody("text/plain".toMediaTypeOrNull())
            Response.Builder().code(500).message("Network Error")
                .protocol(Protocol.HTTP_1_1).request(chain.request())
                .body(body).build()
        }
    }
}
