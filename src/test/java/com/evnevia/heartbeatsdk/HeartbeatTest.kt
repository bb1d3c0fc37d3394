/*
 * Runs Heartbeat under Robolectric against a local FormServer and feeds it position fixes through
 * the shadow LocationManager. Tracking is started twice on one activity. With the URL ending
 * "nowhere", the first fix must stay in the local store. With the "tracking" URL, the next fix
 * must reach the server as one post listing both fixes, and the store must then be empty. Sending
 * happens off the test thread, so each check polls through waitFor.
 */
package com.evnevia.heartbeatsdk

import android.Manifest
import android.location.Criteria
import android.location.LocationManager
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonArray
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.server.FormServer

/** Heartbeat.start as SyncActivity calls it posts each new position to the tracking URL; one that fails is kept and sent with the next. */
@RunWith(RobolectricTestRunner::class)
class HeartbeatTest {
    private lateinit var server: FormServer

    @Before fun start() { FormServer.trustInThisJvm(); server = FormServer.start(0) }
    @After fun stop() { Heartbeat.stop(); server.stop() }

    /**
     * Polls every 50 ms for at most 10 s, which is about 200 checks, and returns quietly on
     * timeout. The assertion after each call is what reports a failure.
     */
    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < end) Thread.sleep(50)
    }

    @Test fun postsPositionsAndResendsAFailedOne() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val base = "https://" + server.serverName() + "/exzact/"
        fun move(lat: Double) {
            // Every fix has longitude 2.0 and time 1000 and comes from the best enabled provider.
            // Idling the main looper then runs the listeners posted there.
            val l = android.location.Location(lm.getBestProvider(Criteria(), true)).apply { latitude = lat; longitude = 2.0; time = 1000L }
            shadowOf(lm).simulateLocation(l)
            ShadowLooper.idleMainLooper()
        }
        Heartbeat.start(activity, HeartbeatConfig(true, base + "nowhere", "alice", 101, 363575, 60_000))
        move(1.0)
        val stored = HeartbeatLocalStoredLocations(101)
        waitFor { runBlocking { stored.getAll().size } == 1 }
        assertEquals(1.0, runBlocking { stored.getAll() }.single().latitude, 0.0)

        Heartbeat.start(activity, HeartbeatConfig(true, base + "tracking", "alice", 101, 363575, 60_000))
        move(3.0)
        // Fetched once, so the wait below polls this same array object.
        val posted = server.state().getAsJsonArray("locations")
        waitFor { posted.size() == 1 }
        val body = posted[0].asJsonObject["body"] as JsonArray
        assertEquals(listOf(1.0, 3.0), body.map { it.asJsonObject["latitude"].asDouble })
        assertEquals("alice", body[1].asJsonObject["username"].asString)
        waitFor { runBlocking { stored.getAll() }.isEmpty() }
        assertEquals(0, runBlocking { stored.getAll().size })
    }
}
