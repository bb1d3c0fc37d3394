/*
 * Drives the photo, signature and file-upload editors under Robolectric against the inherited
 * server, then checks what the shared PageEditController holds for each element. Each test opens
 * an element editor through LocationMapEditorTest.openEditor and gives it the files or touches
 * that a camera, a gallery or a finger would. A reflective helper polls the editor's private
 * _dataObject until an image lands. providedFile maps FileProvider uris back onto the cache or
 * files directory, so the test can write the bytes behind a capture uri or read the bytes behind a
 * view intent. The attachment test compares opened files with the base64 data kept in the server's
 * state.
 */
package com.dalledor.apps.iform.core.activities.editors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ListView;

import com.dalledor.apps.iform.core.Constants;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.activities.PageEditActivity;
import com.dalledor.apps.iform.core.activities.SignInTest;
import com.dalledor.apps.iform.core.activities.SignedIn;
import com.dalledor.apps.iform.core.activities.WithStandInServer;
import com.dalledor.apps.iform.core.data.ZCBitmap;
import com.dalledor.apps.iform.core.services.MediaDownloadService;
import com.dalledor.apps.iform.core.widget.PageEditController;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Photo (camera, gallery), signature and file-upload elements of a new "inspection" record; attachments held by the server and by the S3, Dropbox, Box and Graph stores downloaded and opened. */
@RunWith(RobolectricTestRunner.class)
public class MediaEditorsTest extends WithStandInServer {
    @Before
    public void start() throws Exception {
        // Signs in before every test. Clearing the static page shared with LocationMapEditorTest
        // keeps one test's page out of the next; the attachment test reads that field back after
        // openEditor.
        SignedIn.alice(server);
        LocationMapEditorTest.page = null;
    }

    /**
     * getDeclaredField only sees fields declared on the class it is called on, so the lookup must
     * name EditorBase; asking the editor's own subclass would throw NoSuchFieldException.
     */
    private static Object dataObject(Activity editor) throws Exception {
        Field f = EditorBase.class.getDeclaredField("_dataObject");
        f.setAccessible(true);
        return f.get(editor);
    }

    private static void await(BooleanSupplier done) throws Exception {
        SignInTest.await(done);
    }

    /**
     * try-with-resources closes the stream it is handed, so callers pass a new FileOutputStream
     * and never close it themselves.
     */
    private static void png(OutputStream out) throws Exception {
        try (OutputStream o = out) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** The file behind a uri of the app's FileProvider (cache-path "cache", files-path "files"). */
    private static File providedFile(Activity a, Uri uri) {
        // The authority is checked first, so a uri from any other provider fails here instead of
        // being mapped onto the wrong directory.
        assertEquals(Constants.PROVIDER_AUTHORITY, uri.getAuthority());
        List<String> p = uri.getPathSegments();
        // The first path segment picks the root ("cache" gives getCacheDir, anything else
        // getFilesDir), and the remaining segments are joined into the relative path; for example,
        // segments cache, img, a.png give cacheDir/img/a.png.
        return new File(p.get(0).equals("cache") ? a.getCacheDir() : a.getFilesDir(), String.join("/", p.subList(1, p.size())));
    }

    /**
     * Waits for a saved image, taps Done and returns the photo path the controller stored, after
     * checking that the file is non-empty. With before set to null, equals(null) is false, so any
     * ZCBitmap is accepted; with a path, only a different one is accepted.
     */
    private static String imageSaved(Activity editor, String before) throws Exception {
        // BooleanSupplier cannot throw checked exceptions, so reflection failures are rethrown
        // unchecked.
        await(() -> {
            try {
                Object o = dataObject(editor);
                return o instanceof ZCBitmap && !((ZCBitmap) o).getPhotoPath().equals(before);
            } catch (Exception e) { throw new RuntimeException(e); }
        });
        shadowOf(editor).clickMenuItem(R.id.activity_element_editor_action_done);
        // The element id is fixed, so this helper serves only the image element the first test
        // opens.
        String path = ((ZCBitmap) PageEditController.getEditingInfo().controller.getDataValue(10011L)).getPhotoPath();
        assertTrue(path, new File(path).length() > 0);
        return path;
    }

    @Test
    public void photoFromCameraThenFromGallery() throws Exception {
        ImageEditor editor = (ImageEditor) LocationMapEditorTest.openEditor(10011L);
        // onSelectCamera starts ACTION_IMAGE_CAPTURE for a result. The test then acts as the
        // camera app: it writes a PNG to the file behind EXTRA_OUTPUT and returns RESULT_OK with
        // no data intent.
        editor.onSelectCamera();
        Intent capture = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        png(new FileOutputStream(providedFile(editor, capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class))));
        shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, null);
        String camera = imageSaved(editor, null);

        // A second editor on the same element takes the gallery path, and passing the camera's
        // path makes imageSaved wait until that image has been replaced.
        editor = (ImageEditor) LocationMapEditorTest.openEditor(10011L);
        editor.onSelectGallery();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = new File(editor.getFilesDir(), "picked.png");
        png(new FileOutputStream(picked));
        // The gallery answer is a plain file uri in the result's data, not a FileProvider uri.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        imageSaved(editor, camera);
    }

    @Test
    public void signatureDrawnAndFilesUpToTenMegabytesOffered() throws Exception {
        Activity sign = LocationMapEditorTest.openEditor(10012L);
        View surface = sign.findViewById(R.id.signature_surface);
        // A fixed 300x200 size places the stroke's coordinates, from (10,10) through (150,120) to
        // (200,120), inside the surface.
        surface.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        surface.layout(0, 0, 300, 200);
        // The down, move and up events share one timestamp and together form a single stroke.
        long t = android.os.SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 150, 120, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 120, 0));
        // Accepting finishes the signature activity and leaves a Bitmap as the element's value.
        sign.findViewById(R.id.accept_button).performClick();
        assertTrue(sign.isFinishing());
        PageEditController controller = PageEditController.getEditingInfo().controller;
        assertTrue(controller.getDataValue(10012L) instanceof Bitmap);

        // The shadowed MimeTypeMap knows only the mappings added to it, so pdf is registered
        // before the upload list reads its files.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        String[] names = {"small.pdf", "ten.pdf", "big.pdf"};
        // The sizes are 100 bytes, 10L << 20 = 10,485,760 bytes and one byte more, 10,485,761. The
        // assertion below expects the first two offered and the third left out, so a file of
        // exactly that size still passes. setLength sizes each file without writing its contents.
        long[] sizes = {100, 10L << 20, (10L << 20) + 1};
        for (int i = 0; i < names.length; i++) {
            try (RandomAccessFile f = new RandomAccessFile(new File(downloads, names[i]), "rw")) {
                f.setLength(sizes[i]);
            }
        }
        Activity upload = LocationMapEditorTest.openEditor(10033L);
        ListView list = upload.findViewById(R.id.picklist);
        List<Object> offered = new ArrayList<>();
        // Each adapter item is a Map, and its "key_value" entry holds the file name.
        for (int i = 0; i < list.getAdapter().getCount(); i++) offered.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("key_value"));
        // The adapter position is taken before sorting, because sort reorders only this local copy
        // and the click needs the position in the adapter.
        int ten = offered.indexOf("ten.pdf");
        offered.sort(null);
        assertEquals(List.of("small.pdf", "ten.pdf"), offered);
        list.performItemClick(null, ten, 0);
        shadowOf(upload).clickMenuItem(R.id.activity_element_editor_action_done);
        assertEquals("ten.pdf", controller.getDataValue(10033L));
    }

    @Test
    public void attachmentsFromTheServerAndTheStoresOpenThroughTheFileProvider() throws Exception {
        // Opening and finishing an editor leaves the page activity and the controller for the
        // attachment elements.
        LocationMapEditorTest.openEditor(10011L).finish();
        PageEditActivity page = (PageEditActivity) LocationMapEditorTest.page;
        PageEditController controller = PageEditController.getEditingInfo().controller;
        // The expected bytes are the base64 data of the server's manual.pdf entry; if that entry
        // is missing, data stays null and the decode call throws.
        String data = null;
        for (JsonElement m : server.state().getAsJsonArray("media"))
            if (m.getAsJsonObject().get("name").getAsString().equals("manual.pdf")) data = m.getAsJsonObject().get("data").getAsString();
        byte[] expected = Base64.getDecoder().decode(data);

        // For the server attachment, getItemEditIntent returns ACTION_VIEW on a FileProvider uri
        // whose file must equal the server's bytes.
        Intent view = controller.getItemEditIntent(page, page.getWindow().getDecorView(), controller.getPosition(10025L));
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        File synced = providedFile(page, view.getData());
        assertArrayEquals(expected, Files.readAllBytes(synced.toPath()));
        synced.delete();
        Map<Long, String> stores = Map.of(10040L, "Site guide kept in S3", 10041L, "Checklist kept in Dropbox", 10042L, "Permit kept in Box",
                10043L, "Floor plan kept in OneDrive", 10044L, "Safety sheet kept in SharePoint");
        // Map.of gives no iteration order, but each store element is checked on its own: the
        // opened file's text must contain that element's label text.
        for (Map.Entry<Long, String> store : stores.entrySet()) {
            Intent open = controller.getItemEditIntent(page, page.getWindow().getDecorView(), controller.getPosition(store.getKey()));
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertTrue(store.getValue(), new String(Files.readAllBytes(providedFile(page, open.getData()).toPath())).contains(store.getValue()));
        }

        // shouldDownloadMedia starts MediaDownloadService rather than a viewer, and the viewer
        // intent comes only after the service has run.
        page.shouldDownloadMedia("https://" + server.serverName() + "/exzact/media/manual.pdf", null, 10025L);
        Intent download = shadowOf(page).getNextStartedService();
        assertEquals(MediaDownloadService.class.getName(), download.getComponent().getClassName());
        // Calling onHandleIntent directly runs the download on the test thread; idling the main
        // looper then lets the posted result start the viewer, which must show the pdf type and
        // the server's bytes.
        Robolectric.buildIntentService(MediaDownloadService.class, download).create().get().onHandleIntent(download);
        ShadowLooper.idleMainLooper();
        view = shadowOf(page).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        assertArrayEquals(expected, Files.readAllBytes(providedFile(page, view.getData()).toPath()));
    }
}
