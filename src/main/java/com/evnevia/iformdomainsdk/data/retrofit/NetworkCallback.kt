/*
 * Singleton ConnectivityManager callback that records the Network passed to whichever callback ran
 * last. Every override, including onLost, stores its argument, so the field holds the last
 * reported network and not only a connected one.
 */
package com.evnevia.iformdomainsdk.data.retrofit

import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities

object NetworkCallback : ConnectivityManager.NetworkCallback() {
    /**
     * Null until the first callback arrives.
     */
    var network: Network? = null

    override fun onAvailable(network: Network) {
        this.network = network
    }

    override fun onCapabilitiesChanged(
        network: Network,
        networkCapabilities: NetworkCapabilities
    ) {
        this.network = network
    }

    override fun onLinkPropertiesChanged(
        network: Network,
        linkProperties: LinkProperties
    ) {
        this.network = network
    }

    override fun onLosing(network: Network, maxMsToLive: Int) {
        this.network = network
    }

    override fun onLost(network: Network) {
        this.network = network
    }
}
