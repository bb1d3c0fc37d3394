/*
 * Holds one process-wide tracking session. startTracking stores the config and a use case built
 * from it, then registers the shared listener with the best enabled provider. stopTracking
 * unregisters it and drops both. The listening flag keeps registration idempotent, so repeated
 * starts or lifecycle callbacks never add the listener twice. Each fix is turned into the SDK's
 * Location and posted on an IO coroutine, keeping network work off the main looper that delivers
 * fixes.
 */
package com.evnevia.heartbeatsdk

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Requests location updates at the configured interval and hands each one to the post use case.
 * Follows the process lifecycle: updates pause while the app is in the background.
 */
object HeartbeatServiceController : DefaultLifecycleObserver {
    /**
     * SupervisorJob keeps one failed post from cancelling the scope and every later post.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var config: HeartbeatConfig? = null
    private var useCase: NewLocationReceivedUseCase? = null
    private var listening = false

    private val listener = object : LocationListener {
        override fun onLocationChanged(location: android.location.Location) {
            // Fixes that arrive after stopTracking cleared the config or use case are dropped.
            val current = config ?: return
            val useCase = useCase ?: return
            val posted = Location(current.userId, current.username, current.profileId, location.latitude,
                location.longitude, location.altitude, location.accuracy, location.time)
            scope.launch { useCase.newLocationReceived(posted) }
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
    }

    fun startTracking(activity: AppCompatActivity, config: HeartbeatConfig) {
        // Any earlier session is torn down first, so a disabled config or missing permission
        // leaves tracking off rather than on the old settings.
        stopTracking()
        if (!config.enabled) return
        // The activity gets the answer with Heartbeat.PERMISSION_REQUEST_CODE and starts again.
        if (!hasPermission(activity)) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION), Heartbeat.PERMISSION_REQUEST_CODE)
            return
        }
        this.config = config
        useCase = UseCaseFactoryImp.createPostLocationUseCase(config)
        requestUpdates()
    }

    fun stopTracking() {
        removeUpdates()
        config = null
        useCase = null
    }

    override fun onStart(owner: LifecycleOwner) {
        // Resumes only while a session is stored, that is after a successful startTracking and
        // before stopTracking.
        if (config != null) requestUpdates()
    }

    override fun onStop(owner: LifecycleOwner) {
        // Pausing keeps the config and use case, so the next onStart can register again.
        removeUpdates()
    }

    private fun hasPermission(context: Context) =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    @SuppressLint("MissingPermission")
    private fun requestUpdates() {
        val current = config ?: return
        // Throws when Heartbeat has no application yet, so updates cannot be requested before the
        // SDK is initialised.
        val application = Heartbeat.application ?: throw IllegalArgumentException(Heartbeat.SDK_NOT_INITIALIZED)
        if (listening || !hasPermission(application)) return
        val manager = application.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Passing true limits the choice to enabled providers; with none enabled nothing is
        // registered and listening stays false, so a later onStart tries again.
        val provider = manager.getBestProvider(Criteria(), true) ?: return
        // A minimum distance of 0 means updates are limited only by updateIntervalMillis, not by
        // movement.
        manager.requestLocationUpdates(provider, current.updateIntervalMillis, 0f, listener, Looper.getMainLooper())
        listening = true
    }

    private fun removeUpdates() {
        if (!listening) return
        (Heartbeat.application?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager)?.removeUpdates(listener)
        listening = false
    }
}
