/*
 * Robolectric tests for the records map of form 1001, reached through the map fragment's shadow,
 * which records markers, map type and camera. Each test first signs alice in. The first test
 * places a record at a location picked with the camera, saves it in the editor, and returns the
 * result to the map by hand. It then checks the new marker's position and that the marker dialog
 * opens that record. The second test toggles the basemap, moves the first location priority to the
 * end, confirms, reopens the map, and checks that the order was kept for the page. Private fields
 * of the activities are read through reflection.
 */
package com.dalledor.apps.iform.core.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.map.MapMarkerDialog;
import com.dalledor.apps.iform.core.map.MapPriorityDialog;
import com.dalledor.apps.iform.core.map.ZCMapController;
import com.dalledor.apps.iform.core.map.ZCMapController.LocationPriority;
import com.dalledor.apps.iform.core.widget.PageEditController;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubs.playservices.ShadowSupportMapFragment;

/** The records map of form "inspection" as the map fragment hands it: a new record at a picked location, its marker opening it, the priority order kept per page, the basemap button. */
@RunWith(RobolectricTestRunner.class)
public class PagesMapActivityTest extends WithStandInServer {
    @Before
    public void start() throws Exception {
        // Every test starts signed in, with the forms list synced.
        SignedIn.alice(server);
    }

    private PagesMapActivity openMap() throws Exception {
        // The page id 1001 is the form whose map is opened, the same id as RecordSupport.FORM.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), PagesMapActivity.class).putExtra("PageId", 1001L);
        PagesMapActivity map = Robolectric.buildActivity(PagesMapActivity.class, in).setup().get();
        // Runs queued main-looper work so the map's setup has finished before the test touches it.
        ShadowLooper.idleMainLooper();
        return map;
    }

    /** The map the user sees: Play services' stand-in behind the screen's map fragment. */
    private static ShadowSupportMapFragment shown(PagesMapActivity map) {
        return Shadow.extract(map.getSupportFragmentManager().findFragmentById(R.id.googlemap));
    }

    private static ZCMapController controller(PagesMapActivity map) throws Exception {
        // Reads the private field mapController by name, so renaming it breaks these tests at run
        // time.
        Field f = PagesMapActivity.class.getDeclaredField("mapController");
        f.setAccessible(true);
        return (ZCMapController) f.get(map);
    }

    @Test
    public void newRecordAtPickedLocationShownAndOpenedFromItsMarker() throws Exception {
        PagesMapActivity map = openMap();
        ShadowSupportMapFragment shown = shown(map);

        // The add button starts picking; the camera then moves to 40.25, -105.5 at zoom 19, and
        // the select action uses that spot.
        map.findViewById(R.id.fab_pages_map_activity).performClick();
        shown.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.25, -105.5), 19));
        shadowOf(map).clickMenuItem(R.id.activity_page_map_action_select);
        Intent edit = shadowOf(map).getNextStartedActivityForResult().intent;
        // RecordId -999 marks a record not yet saved.
        assertEquals(-999L, edit.getLongExtra("RecordId", 0));

        Activity editor = Robolectric.buildActivity(PageEditActivity.class, edit).setup().get();
        ShadowLooper.idleMainLooper();
        Field ctl = PageEditActivity.class.getDeclaredField("mController");
        ctl.setAccessible(true);
        ((PageEditController) ctl.get(editor)).saveObject("Depot", 10001L);
        Field done = PageEditActivity.class.getDeclaredField("mDoneButton");
        done.setAccessible(true);
        ((View) done.get(editor)).performClick();
        SignInTest.await(editor::isFinishing);
        // Robolectric does not route the editor's result back, so the map's handler is called
        // directly with RESULT_OK and no data.
        map.onActivityResult(PagesMapActivity.MapActivityRequestCode, Activity.RESULT_OK, null);
        SignInTest.await(() -> shown.getMarkers().size() == 1);
        // The marker sits where the camera was when the location was picked, within 1e-6 degrees.
        LatLng at = shown.getMarkers().get(0).getPosition();
        assertEquals(40.25, at.latitude, 1e-6);
        assertEquals(-105.5, at.longitude, 1e-6);

        shown.clickMarker(shown.getMarkers().get(0));
        // Item 1 of the marker dialog opens the record in PageEditActivity.
        MapMarkerDialog.dispatchDialogItemClick((MapMarkerDialog) ShadowDialog.getLatestDialog(), 1);
        Intent opened = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(PageEditActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(controller(map).getMapMarkerList().get(0).getZCDataRecord().getPrimaryKey(), opened.getLongExtra("RecordId", 0));
    }

    @Test
    public void priorityOrderSavedForThePageAndBasemapSwitched() throws Exception {
        PagesMapActivity map = openMap();
        // Each click toggles the map type: first to satellite, then back to normal.
        map.findViewById(R.id.map_basemap_button).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, shown(map).getMap().getMapType());
        map.findViewById(R.id.map_basemap_button).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, shown(map).getMap().getMapType());

        List<String> before = labels(controller(map).getmLocationPriorityList());
        assertEquals("Site map", before.get(0));

        map.findViewById(R.id.map_favor_button).performClick();
        MapPriorityDialog dialog = (MapPriorityDialog) ShadowDialog.getLatestDialog();
        // Moves the first priority to the last position, as a drag in the dialog would.
        dialog.onRearrangeRequested(0, before.size() - 1);
        dialog.findViewById(R.id.map_dialog_confirm_button).performClick();
        // The map is finished and then opened again, so the order checked below is the one saved
        // for the page.
        map.finish();

        ZCMapController again = controller(openMap());
        List<String> after = labels(again.getmLocationPriorityList());
        // Builds the expected order by moving the first label to the end; for example [Site map,
        // A, B] becomes [A, B, Site map].
        before.add(before.remove(0));
        assertEquals(before, after);
    }

    private static List<String> labels(List<LocationPriority> list) {
        List<String> out = new ArrayList<>();
        for (LocationPriority p : list) out.add(p.getLabel());
        return out;
    }
}
