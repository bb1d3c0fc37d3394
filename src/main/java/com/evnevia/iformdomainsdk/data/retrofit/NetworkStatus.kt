package com.evnevia.iformdomainsdk.data.retrofit

import android.content.Context
import android.net.ConnectivityManager
import com.evnevia.iformdomainsdk.data.Iform

// The one NetworkStatus of the SDK packages; heartbeatsdk and core point to these two.
typealias NetworkStatus = com.dalledor.apps.apisdk.NetworkStatus

/**
 * Connected when the device's active network is; needs Iform.init first.
 */
object NetworkStatusChecker : NetworkStatus {
    override fun isConnected(): Boolean {
        val manager = Iform.context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: throw IllegalStateException(Iform.SDK_NOT_INITIALIZED)
        @Suppress("DEPRECATION")
        return manager.activeNetworkInfo?.isConnected == true
    }
}
