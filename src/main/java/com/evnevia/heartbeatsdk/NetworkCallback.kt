/*
 * A single ConnectivityManager callback that records, in one shared mutable field, the network
 * most recently reported by any of its callbacks.
 */
package com.evnevia.heartbeatsdk

import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities

object NetworkCallback: ConnectivityManager.NetworkCallback() {

    /**
     * Holds whichever network was last passed in, even one reported as losing or lost; it stays
     * null until the first callback arrives.
     */
    var network: Network? = null

    override fun onAvailable(network: Network) {
        this.network = network
    }

    override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
        this.network = network
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        this.network = network
    }

    override fun onLosing(network: Network, maxMsToLive: Int) {
        this.network = network
    }

    override fun onLost(network: Network) {
        this.network = network
    }
}
