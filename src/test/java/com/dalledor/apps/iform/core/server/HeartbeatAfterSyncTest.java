package com.dalledor.apps.iform.core.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.dalledor.apps.iform.core.activities.SignedIn;
import com.dalledor.apps.iform.core.activities.WithStandInServer;
import com.evnevia.heartbeatsdk.Heartbeat;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** App side: the sync after sign-in starts tracking from the company's user_location_tracking_* attributes; a new position reaches the tracking URL. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatAfterSyncTest extends WithStandInServer {
    @After
    public void stop() {
        // Stops the tracking that sign-in started, so it cannot post locations once this test has
        // finished.
        Heartbeat.INSTANCE.stop();
    }

    @Test
    public void positionPostedForTheSignedInUser() throws Exception {
        SignedIn.alice(server);
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // The provider name comes from the shadow manager's best enabled provider rather than
        // being fixed in the test.
        Location l = new Location(lm.getBestProvider(new Criteria(), true));
        l.setLatitude(51.5);
        l.setLongitude(-0.125);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
        JsonArray posted = server.state().getAsJsonArray("locations");
        // Polls at most 200 times, 50 ms apart (about 10 seconds), running queued main-looper work
        // each round. The posted array is fetched once before the loop, so the check only sees new
        // entries if the server appends to that same array object.
        for (int i = 0; i < 200 && posted.size() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue("nothing posted", posted.size() > 0);
        JsonElement body = posted.get(0).getAsJsonObject().get("body");
        // A posted body may be a single object or an array of objects; in the array case only the
        // first fix is checked.
        JsonObject at = (body.isJsonArray() ? body.getAsJsonArray().get(0) : body).getAsJsonObject();
        assertEquals(51.5, at.get("latitude").getAsDouble(), 1e-9);
        assertEquals("alice", at.get("username").getAsString());
    }
}
