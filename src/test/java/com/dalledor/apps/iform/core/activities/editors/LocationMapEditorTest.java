/*
 * Tests the location element's editor on the record editor of a new record on page 1001, after
 * signing in. openEditor builds the editor the controller's getItemEditIntent asks for, so a
 * preference decides between LocationMapEditor and LocationMapEditorMapbox. gpsFixSaved feeds one
 * GPS fix through the shadow LocationManager, presses Done and reads the stored string. The static
 * page is reused across openEditor calls within a test, so opening the editor again shows what was
 * saved; start clears it before each test.
 */
package com.dalledor.apps.iform.core.activities.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.activities.PageEditActivity;
import com.dalledor.apps.iform.core.activities.RecordSupport;
import com.dalledor.apps.iform.core.activities.SignedIn;
import com.dalledor.apps.iform.core.activities.WithStandInServer;
import com.dalledor.apps.iform.core.widget.PageEditController;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import stubs.playservices.ShadowSupportMapFragment;

/** The location element of a new "inspection" record, edited on the Google map or (by the setting) the Mapbox map, saves the GPS fix the device reports. */
@RunWith(RobolectricTestRunner.class)
public class LocationMapEditorTest extends WithStandInServer {
    /**
     * Element id of the location field on page 1001, used both to open its editor and to read its
     * stored value.
     */
    private static final long LOCATION = 10027L;
    private PageEditController controller;

    @Before
    public void start() throws Exception {
        // page is static, so it is cleared here to keep a record editor from an earlier test, tied
        // to that test's server, from being reused.
        page = null;
        SignedIn.alice(server);
    }

    /**
     * getDeclaredField looks only at the object's own runtime class, so a field declared in a
     * superclass throws NoSuchFieldException.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static Activity page;

    /** Opens the record editor of a new record (once) and taps the element's row; returns the editor the app starts. */
    static Activity openEditor(long elementId) throws Exception {
        // A record editor is built only when none is open, so a second call in the same test
        // returns to the same record and its saved values.
        if (page == null || page.isFinishing()) {
            Intent in = new Intent(RuntimeEnvironment.getApplication(), PageEditActivity.class).putExtra("PageId", 1001L).putExtra("RecordId", -999L);
            page = RecordSupport.edit(in).get();
        }
        PageEditController c = (PageEditController) field(page, "mController");
        // The controller builds the same intent a row tap would; the class name is resolved by
        // reflection so either map editor can be started.
        Intent edit = c.getItemEditIntent(page, page.getWindow().getDecorView(), c.getPosition(elementId));
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(edit.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(type, edit).setup().get();
        ShadowLooper.idleMainLooper();
        return editor;
    }

    private String gpsFixSaved(Activity editor) throws Exception {
        // The controller is read before Done, since Done finishes the editor and the value is then
        // read from this controller.
        controller = PageEditController.getEditingInfo().controller;
        Location fix = new Location("gps");
        fix.setLatitude(47.125);
        fix.setLongitude(8.5);
        fix.setAltitude(400);
        fix.setAccuracy(5);
        fix.setTime(1_700_000_000_000L);
        // The simulated fix reaches the editor's location listener once the main looper is idled;
        // 47.125 is shown with six decimals as "47.125000".
        shadowOf((LocationManager) editor.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        assertEquals("47.125000", ((TextView) editor.findViewById(R.id.locationLatTxt)).getText().toString());
        shadowOf(editor).clickMenuItem(R.id.activity_element_editor_action_done);
        assertTrue(editor.isFinishing());
        return (String) controller.getDataValue(LOCATION);
    }

    @Test
    public void googleMapEditorSavesTheGpsFix() throws Exception {
        Activity editor = openEditor(LOCATION);
        assertTrue(editor instanceof LocationMapEditor);
        String saved = gpsFixSaved(editor);
        // The saved text holds one "Name:value," line per field with six decimals, so longitude
        // 8.5 becomes "8.500000" and altitude 400 becomes "400.000000".
        assertTrue(saved, saved.startsWith("Latitude:47.125000,\nLongitude:8.500000,\nAltitude:400.000000,"));
        assertTrue(saved, saved.contains("Provider:gps"));
        ShadowSupportMapFragment map = Shadow.extract(((LocationMapEditor) editor).getSupportFragmentManager().findFragmentById(R.id.google_mapview));
        // The first marker on the shadow map must sit at the fix's longitude, within 1e-6.
        assertEquals(8.5, map.getMarkers().get(0).getPosition().longitude, 1e-6);

        // Opening the editor again on the same record must show the saved fix's time, matching the
        // time the first editor displayed.
        assertEquals("the saved fix's time, not 1970", time(editor), time(openEditor(LOCATION)));
    }

    private static String time(Activity editor) {
        return ((TextView) editor.findViewById(R.id.locationTimeTxt)).getText().toString();
    }

    @Test
    public void mapboxEditorChosenBySettingSavesTheGpsFixAndKeepsItOnReopen() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.prefs_key_new_feature_mapbox), true).apply();
        Activity editor = openEditor(LOCATION);
        assertTrue(editor instanceof LocationMapEditorMapbox);
        MapboxMap map = (MapboxMap) field(editor, "mapboxMapInstance");
        // dispatchMapLongClick returns false when no handler consumes the click, so a manual
        // placement would make it true.
        assertFalse("no manual placement without LOCATION_CHANGE_ENABLED", map.dispatchMapLongClick(new LatLng(1, 2)));
        String saved = gpsFixSaved(editor);
        assertTrue(saved, saved.startsWith("Latitude:47.125000,\nLongitude:8.500000,"));

        Activity reopened = openEditor(LOCATION);
        assertEquals("8.500000", ((TextView) reopened.findViewById(R.id.locationLongTxt)).getText().toString());
        // Reopening must restore the fix as exactly one marker, with the same longitude and time.
        assertEquals(1, ((MapboxMap) field(reopened, "mapboxMapInstance")).getMarkers().size());
        assertEquals(time(editor), time(reopened));
    }
}
