/*
 * Runs without a form server. A page and one barcode element are written straight into the app
 * database, and the new-record editor is opened. Tapping the element's only row gives the intent
 * for ManateeScannerEditor. A back camera is registered, the editor is built, and its surface
 * callbacks start the camera preview. After the main looper has been idled for a while, the editor
 * must still be open and element 31 must have no value. tearDown closes the database after each
 * run.
 */
package com.dalledor.apps.iform.core.activities.editors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import androidx.preference.PreferenceManager;
import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.activities.PageEditActivity;
import com.dalledor.apps.iform.core.widget.PageEditController;
import net.sqlcipher.database.SQLiteDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/** The barcode editor runs, but the scanner SDK's licence is refused, so a camera frame never becomes a value. */
@RunWith(RobolectricTestRunner.class)
public class ManateeScannerEditorTest {
    @After
    public void tearDown() {
        ((EMApplication) RuntimeEnvironment.getApplication()).closeDatabase();
    }

    @Test
    public void unlicensedScannerAcceptsNoResult() throws Exception {
        EMApplication app = (EMApplication) RuntimeEnvironment.getApplication();
        // The preferences are committed synchronously before the database is closed and opened
        // again, so they are set when the database is opened.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("username", "scan").putString("serverName", "localhost:1").commit();
        app.closeDatabase();
        app.openDatabase(false);
        SQLiteDatabase db = app.getDatabase();
        db.execSQL("INSERT INTO ZCPage (ID, NAME, VERSION) VALUES (1, 'insp', 1)");
        // Element 31 is the page's only element, so it is row 0 in the list tapped below.
        db.execSQL("INSERT INTO ZCElement (ID, PAGE_ID, NAME, LABEL, DATA_TYPE, WIDGET_TYPE, SORT_ORDER, VERSION) VALUES (31, 1, 'code', 'Code', 15, 'QR,PDF', 0, 1)");
        PageEditActivity page = Robolectric.buildActivity(PageEditActivity.class,
                new Intent(app, PageEditActivity.class).putExtra("PageId", 1L).putExtra("RecordId", -1L)).setup().get();
        // Ten rounds of idling the main looper and sleeping give work done off the main thread
        // time to post its results before the list is read.
        for (int i = 0; i < 10; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(30); }
        ListView rows = page.findViewById(android.R.id.list);
        // Measuring and laying out the ListView makes it create its row views; without that,
        // getChildAt(0) would be null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        // The element id 31 is passed as the row id, which the editor uses to pick the element's
        // editor.
        rows.performItemClick(rows.getChildAt(0), 0, 31);
        Intent scanIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(ManateeScannerEditor.class.getName(), scanIntent.getComponent().getClassName());

        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0 is registered as back-facing so the editor finds a camera to open under
        // Robolectric.
        ShadowCamera.addCameraInfo(0, back); // the device's camera
        ManateeScannerEditor editor = Robolectric.buildActivity(ManateeScannerEditor.class, scanIntent).setup().get();
        SurfaceView preview = editor.findViewById(R.id.preview_view);
        // The preview surface comes up: the camera starts and a frame goes to the decoder.
        editor.surfaceCreated(preview.getHolder());
        // The surface reports an 800 by 480 size, after which the preview starts and frames go to
        // the decoder.
        editor.surfaceChanged(preview.getHolder(), 0, 800, 480);
        for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(30); }
        assertFalse(editor.isFinishing());
        // A null value for element 31 means no scan result was handed to the record.
        assertNull(PageEditController.getEditingInfo().controller.getDataValue(31));
    }
}
