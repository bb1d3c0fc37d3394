/*
 * Connectivity check that NetworkConnectionInterceptor queries before every request.
 */
package com.dalledor.apps.apisdk

interface NetworkStatus {
    fun isConnected():Boolean
}
