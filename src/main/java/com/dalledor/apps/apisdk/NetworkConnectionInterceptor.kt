/*
 * OkHttp interceptor that checks NetworkStatus before each request. When connected, the request
 * proceeds; otherwise a made-up 500 reply with a plain-text body is returned without any network
 * call.
 */
package com.dalledor.apps.apisdk

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class NetworkConnectionInterceptor(private val status : NetworkStatus): Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        if(status.isConnected()) {
            val request = chain.request().newBuilder().build()
            return chain.proceed(request)
        }
        else{

            val body = "Network Error".toResponseBody("text/plain".toMediaTypeOrNull())
            // Callers see this as an ordinary server error, so Retrofit exposes it through
            // errorBody and safeCall yields ApiError rather than Failure.
            return Response.Builder()
                .code(500)
                .message("Network Error")
                .protocol(Protocol.HTTP_1_1)
                .request(chain.request())
                .body(body)
                .build()
        }
    }
}
