/*
 * Opens EditorHostActivity with drawing arguments and drives its DrawingFragment through the views
 * and the view model. A pencil stroke toggles undo and redo, a text object is added and then
 * deleted, and saving must finish the activity with a result that points to a PNG file. Native
 * graphics mode lets the canvas and the saved image render for real. Each step is followed by
 * idle() so that posted work has run before the views are read.
 */
package com.evnevia.iform.apps.elements.drawing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import androidx.lifecycle.ViewModelProvider;
import com.dalledor.apps.iform.core.activities.editors.EditorHostActivity;
import com.evnevia.iform.apps.commonresources.FirebaseAnalytics;
import com.evnevia.iform.apps.commonresources.FormData;
import com.evnevia.iform.apps.elements.EditorArgs;
import com.evnevia.iform.apps.elements.R;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The new drawing editor as PageEditController opens it (EditorHostActivity with DrawingFragment). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingEditorTest {
    /**
     * Runs the main looper twenty times with 20 ms sleeps between runs, about 400 ms in all, so
     * work done on other threads can post back and be run.
     */
    private static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void drawUndoRedoTextAndSaveAsPng() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseAnalytics.INSTANCE.init(app); // as EMApplication.onCreate does
        Map<String, String> attrs = new HashMap<>();
        attrs.put("disable_camera", "true");
        attrs.put("disable_photo_library", "true");
        DrawingArgs args = DrawingFragment.Companion.createArgs(attrs, null, new File(app.getFilesDir(), "media/1/2"), null, false,
                new EditorArgs(0xff2196f3, 0xffffffff, "Sketch"));
        Intent intent = new Intent(app, EditorHostActivity.class).putExtra("key_drawing_args", args);
        app.setTheme(com.dalledor.apps.iform.core.R.style.AppTheme);
        EditorHostActivity a = Robolectric.buildActivity(EditorHostActivity.class, intent).setup().get();
        idle();
        DrawingFragment f = (DrawingFragment) a.getSupportFragmentManager().findFragmentById(com.dalledor.apps.iform.core.R.id.fragment_container);
        View root = f.requireView();
        View undo = root.findViewById(R.id.btn_undo);
        assertFalse(undo.isEnabled());

        root.findViewById(R.id.btn_pencil_tool).performClick();
        idle();
        View canvas = root.findViewById(R.id.drawingview);
        // After the pencil tool is chosen, the stroke runs from (20,20) through (60,80) to
        // (100,120). One stroke gives a single undo step, so one undo disables the button again
        // and one redo re-enables it.
        touch(canvas, MotionEvent.ACTION_DOWN, 20, 20);
        touch(canvas, MotionEvent.ACTION_MOVE, 60, 80);
        touch(canvas, MotionEvent.ACTION_UP, 100, 120);
        idle();
        assertTrue(undo.isEnabled());
        undo.performClick();
        idle();
        assertFalse(undo.isEnabled());
        root.findViewById(R.id.btn_redo).performClick();
        idle();
        assertTrue(undo.isEnabled());

        // A text object can be deleted by its tag (it was tagged "null-..." before, and deleting threw).
        DrawingViewModel vm = new ViewModelProvider(f).get(DrawingViewModel.class);
        ViewGroup texts = root.findViewById(R.id.drawing_text_layout);
        int before = texts.getChildCount();
        // ViewModelProvider on the fragment returns the DrawingViewModel already held in the
        // fragment's store, and creates one only if there is none. Entering text must add exactly
        // one view to the text layout.
        vm.textEntered("Hello");
        idle();
        assertEquals(before + 1, texts.getChildCount());
        // The newest child is the text just added, and its tag is what the view model is asked to
        // delete.
        vm.deleteObjectDialogClosed((String) texts.getChildAt(texts.getChildCount() - 1).getTag());
        idle();
        assertEquals(before, texts.getChildCount());

        f.save();
        // Allows up to 50 rounds of idle(), about 20 s, for the save to finish the activity.
        for (int i = 0; i < 50 && !a.isFinishing(); i++) idle();
        assertTrue(a.isFinishing());
        FormData.MediaData md = shadowOf(a).getResultIntent().getParcelableExtra("extra_element_form_data");
        byte[] png = Files.readAllBytes(md.getData().toPath());
        assertTrue(png.length > 100);
        // A PNG file starts with one non-ASCII byte followed by the letters PNG, so bytes 1 to 3
        // are checked.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
    }
}
