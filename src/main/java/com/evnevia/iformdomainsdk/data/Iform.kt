/*
 * Holds the application context for the SDK. On init it registers NetworkCallback for networks
 * with internet capability and passes NetworkStatusChecker to RetrofitClient, so init must run
 * before other SDK code that needs the context or network status.
 */
package com.evnevia.iformdomainsdk.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.evnevia.iformdomainsdk.data.retrofit.NetworkCallback
import com.evnevia.iformdomainsdk.data.retrofit.NetworkStatusChecker
import com.evnevia.iformdomainsdk.data.retrofit.RetrofitClient

object Iform {
    const val SDK_NOT_INITIALIZED = "SDK not initialized. You must call Iform.init(context) before using the SDK"

    /**
     * Null until init runs; the private setter means only init can assign it.
     */
    var context: Context? = null
        private set

    fun init(context: Context) {
        this.context = context
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        connectivityManager.registerNetworkCallback(request, NetworkCallback)
        RetrofitClient.setNetworkStatus(NetworkStatusChecker)
    }
}
