package com.dalledor.apps.iform.core.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCElement;
import com.dalledor.apps.iform.core.activities.editors.TextEditor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubs.server.FormServer;

/** Shared steps of the record tests: alice signs in against the stand-in, the forms list fills, a form and its fields are opened as a user taps them. */
public class RecordSupport {
    public static final long FORM = 1001;
    public static Activity forms(FormServer server) throws Exception {
        // The user's setting "download assigned records" (off by default).
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("downloadRecords", true).commit();
        return SignedIn.alice(server);
    }

    /** The forms list row labelled so (its position is the view's tag). */
    public static View formRow(Activity forms, String label) {
        GridView grid = forms.findViewById(R.id.form_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            if (label.contentEquals(((TextView) row.findViewById(R.id.form_name)).getText())) {
                row.setTag(R.id.form_name, i);
                return row;
            }
        }
        throw new AssertionError("no form " + label);
    }

    /** The records list of the form tapped in the forms list (a form with a map element opens its map, whose list button opens this list with the same extras). */
    public static Intent openForm(Activity forms, String label) {
        GridView grid = forms.findViewById(R.id.form_grid);
        View row = formRow(forms, label);
        int i = (Integer) row.getTag(R.id.form_name);
        grid.performItemClick(row, i, grid.getAdapter().getItemId(i));
        return new Intent(forms, PagesActivity.class).putExtras(shadowOf(forms).getNextStartedActivity());
    }

    public static ActivityController<PageEditActivity> edit(Intent intent) throws Exception {
        ActivityController<PageEditActivity> c = Robolectric.buildActivity(PageEditActivity.class, intent).setup();
        ListView list = c.get().findViewById(android.R.id.list);
        SignInTest.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        return c;
    }

    public static int position(Activity edit, String name) {
        Adapter a = ((ListView) edit.findViewById(android.R.id.list)).getAdapter();
        for (int i = 0; i < a.getCount() - 1; i++) {
            ZCElement e = new ZCElement(a.getItemId(i));
            e.load();
            if (name.equals(e.getName())) return i;
        }
        throw new AssertionError("no element " + name);
    }

    /** Taps the field's row; returns the editor screen it starts (null if none). */
    public static Intent tap(ActivityController<PageEditActivity> c, String name) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        c.pause().resume();
        ListView list = c.get().findViewById(android.R.id.list);
        int i = position(c.get(), name);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        return shadowOf(c.get()).getNextStartedActivity();
    }

    public static ViewGroup laidOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1000, 2000);
        return (ViewGroup) v;
    }

    public static long id(Activity edit, String name) {
        ListView list = edit.findViewById(android.R.id.list);
        return list.getAdapter().getItemId(position(edit, name));
    }

    /** Rows shown (conditions decide which), without the Done footer. */
    public static int rows(Activity edit) {
        return ((ListView) edit.findViewById(android.R.id.list)).getAdapter().getCount() - 1;
    }

    public static View done(Activity edit) {
        ListView list = edit.findViewById(android.R.id.list);
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** Fills a text or number field through its TextEditor as the user does. */
    public static void type(ActivityController<PageEditActivity> c, String name, String text) {
        TextEditor editor = Robolectric.buildActivity(TextEditor.class, tap(c, name)).setup().get();
        ((EditText) editor.findViewById(R.id.edit_text)).setText(text);
        editor.onSaveClick(null);
    }

    public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        SignInTest.await(done);
    }

    public static Intent started(Activity from, Class<?> screen) throws InterruptedException {
        return SignInTest.awaitStarted(from, screen);
    }
}
