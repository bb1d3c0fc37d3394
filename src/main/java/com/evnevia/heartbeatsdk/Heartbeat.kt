/*
 * Singleton entry point to the SDK. init keeps the Application, registers NetworkCallback for
 * networks with internet capability, gives RetrofitClient the NetworkStatusChecker and adds
 * HeartbeatServiceController as a process lifecycle observer; start and stop hand tracking to that
 * controller. init must come first: application stays null until then, and
 * HeartbeatLocalStoredLocations throws with SDK_NOT_INITIALIZED while it is null.
 */
package com.evnevia.heartbeatsdk

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ProcessLifecycleOwner

object Heartbeat {
    fun init(application: Application) {

        Heartbeat.application = application

        val cm = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val builder = NetworkRequest.Builder()
        cm.registerNetworkCallback(builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), NetworkCallback)
        RetrofitClient.setNetworkStatus(NetworkStatusChecker)

        val watcher = ProcessLifecycleOwner.get()
        watcher.lifecycle.addObserver(HeartbeatServiceController)
    }
    fun start(activity: AppCompatActivity, config : HeartbeatConfig) {
        HeartbeatServiceController.run {
            startTracking(activity, config)
        }
    }
    fun stop() {
        HeartbeatServiceController.run {
            stopTracking()
        }
    }

    @SuppressLint("StaticFieldLeak") // Context of Application instance will never leak and method available only after calling init method
    var application: Application? = null
        /**
         * Only init assigns it, so it is non-null exactly after init has run.
         */
        private set


    const val PERMISSION_REQUEST_CODE = 22746
    const val SDK_NOT_INITIALIZED = "SDK not initialized. You must call Heartbeat.init(context) before using the SDK"
}
