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
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubs.server.FormServer;

/** J14: the records map of form "inspection": a new record at a picked location, its marker opening it, the priority order kept per page. */
@RunWith(RobolectricTestRunner.class)
public class PagesMapActivityTest {
    private FormServer server;

    @Before
    public void start() throws Exception {
        FormServer.trustInThisJvm();
        server = FormServer.start(0);
        SignedIn.alice(server);
    }

    @After
    public void stop() {
        server.stop();
    }

    private final CameraPosition[] camera = new CameraPosition[1];

    private PagesMapActivity openMap() throws Exception {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), PagesMapActivity.class).putExtra("PageId", 1001L);
        PagesMapActivity map = Robolectric.buildActivity(PagesMapActivity.class, in).setup().get();
        map.onMapReady(SignedIn.googleMap(camera));
        ShadowLooper.idleMainLooper();
        return map;
    }

    private static ZCMapController controller(PagesMapActivity map) throws Exception {
        Field f = PagesMapActivity.class.getDeclaredField("mapController");
        f.setAccessible(true);
        return (ZCMapController) f.get(map);
    }

    @Test
    public void newRecordAtPickedLocationShownAndOpenedFromItsMarker() throws Exception {
        PagesMapActivity map = openMap();
        ZCMapController mc = controller(map);

        map.findViewById(R.id.fab_pages_map_activity).performClick();
        camera[0] = new CameraPosition(new LatLng(40.25, -105.5), 19, 0, 0);
        shadowOf(map).clickMenuItem(R.id.activity_page_map_action_select);
        Intent edit = shadowOf(map).getNextStartedActivityForResult().intent;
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
        map.onActivityResult(PagesMapActivity.MapActivityRequestCode, Activity.RESULT_OK, null);
        SignInTest.await(() -> mc.getMapMarkerList().size() == 1);
        LatLng at = mc.getMapMarkerList().get(0).getPosition();
        assertEquals(40.25, at.latitude, 1e-6);
        assertEquals(-105.5, at.longitude, 1e-6);

        mc.onClusterItemClick(mc.getMapMarkerList().get(0));
        MapMarkerDialog.dispatchDialogItemClick(mc.mapMarkerDialog, 1);
        Intent opened = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(PageEditActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(mc.getMapMarkerList().get(0).getZCDataRecord().getPrimaryKey(), opened.getLongExtra("RecordId", 0));
    }

    @Test
    public void priorityOrderSavedForThePage() throws Exception {
        PagesMapActivity map = openMap();
        List<String> before = labels(controller(map).getmLocationPriorityList());
        assertEquals("Site map", before.get(0));

        map.onPriorityClick(null);
        MapPriorityDialog dialog = (MapPriorityDialog) ShadowDialog.getLatestDialog();
        dialog.onRearrangeRequested(0, before.size() - 1);
        dialog.findViewById(R.id.map_dialog_confirm_button).performClick();
        map.finish();

        ZCMapController again = controller(openMap());
        List<String> after = labels(again.getmLocationPriorityList());
        before.add(before.remove(0));
        assertEquals(before, after);
    }

    private static List<String> labels(List<LocationPriority> list) {
        List<String> out = new ArrayList<>();
        for (LocationPriority p : list) out.add(p.getLabel());
        return out;
    }
}
