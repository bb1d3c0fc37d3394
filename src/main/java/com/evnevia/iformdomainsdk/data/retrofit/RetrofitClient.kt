/*
 * Lazily builds one shared OkHttp client and a Retrofit instance on top of it. setNetworkStatus
 * must run before the client is first built, since building it unwraps the stored status and
 * throws if it is null; setLogger likewise only reaches a client built afterwards.
 * getRetrofitClient rebuilds Retrofit whenever the joined base URL changes but keeps the same HTTP
 * client.
 */
package com.evnevia.iformdomainsdk.data.retrofit

import com.evnevia.iformdomainsdk.domain.ApiLogger
import com.evnevia.iformdomainsdk.domain.ApiLoggerImpl
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object RetrofitClient {

    const val API_LEVEL = "v70"
    const val BASE_API = "/exzact/api/"

    private var okHttpClient: OkHttpClient? = null

    private var sNetworkStatus: NetworkStatus? = null

    private var apiLogger: ApiLogger = ApiLoggerImpl

    private var sRetrofitClient: Retrofit? = null

    fun getHttpClient(): OkHttpClient {
        if (okHttpClient == null) {
            val loggingInterceptor = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BODY
            }
            // Interceptors run in the order added, so the connectivity check precedes both
            // loggers; zero connect, write and read timeouts mean no limit, leaving the 180-second
            // call timeout as the only bound.
            okHttpClient = OkHttpClient.Builder()
                .addInterceptor(NetworkConnectionInterceptor(sNetworkStatus!!))
                .addInterceptor(LoggingInterceptor(apiLogger))
                .addInterceptor(loggingInterceptor)
                .callTimeout(180, TimeUnit.SECONDS)
                .connectTimeout(0, TimeUnit.SECONDS)
                .writeTimeout(0, TimeUnit.SECONDS)
                .readTimeout(0, TimeUnit.SECONDS)
                .build()
        }
        return okHttpClient!!
    }

    fun getRetrofitClient(baseUrl: String): Retrofit {
        // The result ends in the slash Retrofit needs for a base URL; a baseUrl that already ends
        // in a slash gives a double slash here.
        val RemoteBaseUrl = "$baseUrl$BASE_API"
        // Reuse the cached client only while the base URL stays the same
        if (sRetrofitClient == null || sRetrofitClient?.baseUrl().toString() != RemoteBaseUrl) {
            // Scalars is added first so String bodies are handled as plain text before Gson is
            // tried.
            sRetrofitClient = Retrofit.Builder()
                .baseUrl(RemoteBaseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(getHttpClient())
                .build()
        }
        return sRetrofitClient!!
    }

    fun setLogger(apiLogger: ApiLogger) {
        this.apiLogger = apiLogger
    }

    fun cancelCalls() {
        okHttpClient?.dispatcher?.cancelAll()
    }

    fun setNetworkStatus(status: NetworkStatus?) {
        sNetworkStatus = status
    }
}
