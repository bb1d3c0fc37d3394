/*
 * Lazily builds one shared Retrofit instance whose OkHttp client sends every call through the
 * connection-checking interceptor, so setNetworkStatus must be called before the first getClient
 * call.
 */
package com.evnevia.heartbeatsdk

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    private var networkStatus: NetworkStatus? = null
    private var clientInstance: Retrofit? = null

    fun getClient(): Retrofit {

        // The status is read only when the client is first created, so later setNetworkStatus
        // calls do not affect a client that already exists, and a null status at that point
        // throws.
        if (this.clientInstance == null){
            val okHttpClient =  OkHttpClient.Builder()
                .addInterceptor(NetworkConnectionInterceptor(networkStatus!!))

            // Requests pass full URLs via @Url, so the base URL is only a placeholder
            this.clientInstance = Retrofit.Builder()
                .baseUrl("https://localhost")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient.build())
                .build()
        }

        return this.clientInstance!!
    }

    fun setNetworkStatus(networkStatus: NetworkStatus) {
        this.networkStatus = networkStatus
    }
}
