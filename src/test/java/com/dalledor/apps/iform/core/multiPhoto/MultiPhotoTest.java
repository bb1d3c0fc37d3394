/*
 * Walks the photo flow from the form list through the multi-photo editor. The list's add button
 * opens a page via RecordSupport, and tapping the photos element opens MultiPhotoEditor. The
 * editor opens MultiPhotoCameraActivityNew, where each capture request is answered by writing a
 * JPEG to the cache file its uri names. The camera returns a string list of photos to the editor,
 * whose counter shows count/limit. A caption comes back from MediaCaptionActivity's result, two
 * gallery picks arrive as ClipData backed by registered content streams, and Done stores the list
 * of ZCBitmap values on the element.
 */
package com.dalledor.apps.iform.core.multiPhoto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.activities.PageEditActivity;
import com.dalledor.apps.iform.core.activities.PagesActivity;
import com.dalledor.apps.iform.core.activities.RecordSupport;
import com.dalledor.apps.iform.core.activities.WithStandInServer;
import com.dalledor.apps.iform.core.data.ZCBitmap;
import com.dalledor.apps.iform.core.widget.PageEditController;
import com.evnevia.iform.apps.commonresources.CommonUtil;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Three photos taken, and read back from their files, through the multi-photo camera screen (the camera app answering through the host's shadow), one captioned, two picked from the gallery, saved to the element. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real JPEG files, decoded as a phone does
public class MultiPhotoTest extends WithStandInServer {
    /**
     * Ten rounds of idling with short sleeps give work finishing on other threads time to post
     * back to the main looper.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(30); }
    }

    /**
     * A list view creates its child rows only during layout, so the grid is sized before its first
     * child is used.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 1600);
    }

    @Test
    public void threePhotosTakenCaptionedAndSaved() throws Exception {
        PagesActivity list = Robolectric.buildActivity(PagesActivity.class, RecordSupport.openForm(RecordSupport.forms(server), "Site Inspection")).setup().get();
        list.findViewById(R.id.fab_pages_activity).performClick();
        ActivityController<PageEditActivity> c = RecordSupport.edit(shadowOf(list).getNextStartedActivity());
        Intent editorIntent = RecordSupport.tap(c, "photos");
        assertEquals(MultiPhotoEditor.class.getName(), editorIntent.getComponent().getClassName());
        MultiPhotoEditor editor = Robolectric.buildActivity(MultiPhotoEditor.class, editorIntent).setup().get();

        editor.findViewById(R.id.btn_camera).performClick();
        Intent cameraIntent = shadowOf(editor).getNextStartedActivity();
        MultiPhotoCameraActivityNew camera = Robolectric.buildActivity(MultiPhotoCameraActivityNew.class, cameraIntent).setup().get();
        idle();
        for (int i = 0; i < 3; i++) {
            camera.findViewById(R.id.button_capture).performClick();
            Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
            // The camera app writes its picture to the file behind the EXTRA_OUTPUT uri (the app's FileProvider, cache folder).
            Uri uri = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The file is named by the uri's last segment under the cache directory, which puts it
            // directly in that folder.
            try (OutputStream out = new FileOutputStream(new File(camera.getCacheDir(), uri.getLastPathSegment()))) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // RESULT_OK with no data intent, as a camera app that wrote to EXTRA_OUTPUT returns.
            shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        }
        camera.onBackPressed(); // two short of the company's limit (5)
        assertTrue(camera.isFinishing());
        // Leaving the camera returns the three photo paths in the "list" extra.
        assertEquals(3, shadowOf(camera).getResultIntent().getStringArrayListExtra("list").size());
        // The camera's result intent is handed to the editor as the answer to the camera intent.
        shadowOf(editor).receiveResult(cameraIntent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        TextView counter = editor.findViewById(R.id.text_img_count);
        // The counter updates off the main thread, so it is polled for up to 30 rounds before the
        // assertion.
        for (int i = 0; i < 30 && !"3/5".contentEquals(counter.getText()); i++) idle();
        assertEquals("3/5", counter.getText().toString());

        GridView grid = editor.findViewById(R.id.gridview);
        layout(grid);
        // The first grid row's caption button opens MediaCaptionActivity.
        grid.getChildAt(0).findViewById(R.id.btn_edit_caption).performClick();
        Intent captionIntent = shadowOf(editor).getNextStartedActivity();
        assertEquals(MediaCaptionActivity.class.getName(), captionIntent.getComponent().getClassName());
        // The caption result carries the row position and the text, which must end up on the
        // adapter's first item.
        shadowOf(editor).receiveResult(captionIntent, Activity.RESULT_OK, new Intent().putExtra("position", 0).putExtra("caption", "Front door"));
        assertEquals("Front door", ((ZCBitmap) grid.getAdapter().getItem(0)).getPhotoCaption());

        // Two pictures from the gallery, whose picker fills both the data and the clip data.
        shadowOf(editor.getApplication()).grantPermissions(CommonUtil.Companion.getReadMediaPermission());
        editor.findViewById(R.id.btn_gallery).performClick();
        Intent gallery = shadowOf(editor).getNextStartedActivityForResult().intent;
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Two content uris are picked; the ClipData label is empty.
        ClipData picked = ClipData.newRawUri("", Uri.parse("content://media/external/images/media/1"));
        picked.addItem(new ClipData.Item(Uri.parse("content://media/external/images/media/2")));
        // Each uri gets its own ByteArrayInputStream over the same JPEG bytes, since a stream can
        // be read only once.
        for (int i = 0; i < 2; i++) shadowOf(editor.getContentResolver()).registerInputStream(picked.getItemAt(i).getUri(), new ByteArrayInputStream(jpeg.toByteArray()));
        // The first uri is set as data as well as in the clip data, and the counter must reach
        // 5/5.
        Intent result = new Intent().setData(picked.getItemAt(0).getUri());
        result.setClipData(picked);
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, result);
        for (int i = 0; i < 30 && !"5/5".contentEquals(counter.getText()); i++) idle();
        assertEquals("5/5", counter.getText().toString());

        shadowOf(editor).clickMenuItem(R.id.activity_element_editor_action_done);
        assertTrue(editor.isFinishing());
        // The stored value is a list of five photos, the first still carrying its caption.
        List<?> saved = (List<?>) PageEditController.getEditingInfo().controller.getDataValue(RecordSupport.id(c.get(), "photos"));
        assertEquals(5, saved.size());
        assertEquals("Front door", ((ZCBitmap) saved.get(0)).getPhotoCaption());
    }
}
