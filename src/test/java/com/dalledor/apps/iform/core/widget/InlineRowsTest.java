/*
 * Opens a new record of the Site Inspection form in the record editor and drives its in-place rows
 * one by one. The rows are a check box, counter, range bar, timer, label, HTTP request row and
 * sub-form row. Each step acts on the view the list adapter builds for the named element, then
 * reads the stored value back through the editing PageEditController. The row and texts helpers
 * build a row view by element name and gather all text under a view.
 */
package com.dalledor.apps.iform.core.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.activities.PageEditActivity;
import com.dalledor.apps.iform.core.activities.PagesActivity;
import com.dalledor.apps.iform.core.activities.RecordSupport;
import com.dalledor.apps.iform.core.activities.SignInTest;
import com.dalledor.apps.iform.core.activities.WithStandInServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import java.time.Duration;

/** The rows that edit in place in the record editor, the HTTP request row keeping its answer; the sub-form row opening its child records. */
@RunWith(RobolectricTestRunner.class)
public class InlineRowsTest extends WithStandInServer {
    @Test
    public void toggleCounterRangeTimerAndLabel() throws Exception {
        // Starts from the form's pages list and uses its add button to open the editor for a new
        // record.
        PagesActivity list = Robolectric.buildActivity(PagesActivity.class, RecordSupport.openForm(RecordSupport.forms(server), "Site Inspection")).setup().get();
        list.findViewById(R.id.fab_pages_activity).performClick();
        ActivityController<PageEditActivity> c = RecordSupport.edit(shadowOf(list).getNextStartedActivity());
        PageEditActivity edit = c.get();
        // Typing site_name first matters: the HTTP request row later sends it as its site query
        // value.
        RecordSupport.type(c, "site_name", "North yard");
        PageEditController pc = PageEditController.getEditingInfo().controller;

        row(edit, "passed").findViewById(R.id.element_check_box).performClick();
        assertEquals(true, pc.getDataValue(RecordSupport.id(edit, "passed")));

        View counter = row(edit, "visitors");
        // Two increments and one decrement from the empty counter leave 1, read back as a number.
        counter.findViewById(R.id.counter_button_plus).performClick();
        counter.findViewById(R.id.counter_button_plus).performClick();
        counter.findViewById(R.id.counter_button_minus).performClick();
        assertEquals(1.0, ((Number) pc.getDataValue(RecordSupport.id(edit, "visitors"))).doubleValue(), 0);

        View range = row(edit, "rating");
        SeekBar bar = range.findViewById(R.id.element_seekbar);
        bar.setProgress(7);
        ((SeekBar.OnSeekBarChangeListener) range).onStopTrackingTouch(bar);
        assertEquals(7.0, ((Number) pc.getDataValue(RecordSupport.id(edit, "rating"))).doubleValue(), 0);

        View timer = row(edit, "duration");
        timer.findViewById(R.id.startTimer).performClick();
        // Advances the main looper's clock by three seconds between start and stop, so the stored
        // text reports elapsed time 000:03.000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        timer.findViewById(R.id.stopTimer).performClick();
        assertTrue(pc.getDataValue(RecordSupport.id(edit, "duration")).toString().contains("elapsed time 000:03.000"));

        // texts joins all TextView text under the row, each followed by a space, so contains works
        // whatever the row's layout.
        assertTrue(texts(row(edit, "instructions")).contains("Check every item below."));

        long check = RecordSupport.id(edit, "status_check"); // the HTTP request row calls its URL and keeps the answer
        RecordSupport.tap(c, "status_check");
        // The request finishes later, so the test waits until a value is stored before reading its
        // response object.
        SignInTest.await(() -> pc.getDataValue(check) != null);
        JsonObject answer = ((JsonObject) pc.getDataValue(check)).getAsJsonObject("response");
        assertEquals("checks.example.com", answer.get("host").getAsString());
        assertEquals("North yard", answer.getAsJsonObject("query").get("site").getAsString());

        RecordSupport.tap(c, "items");
        Intent sub = RecordSupport.started(edit, PagesActivity.class);
        // The sub-form row opens a pages list for child page id 1002.
        assertEquals(1002, sub.getLongExtra("PageId", 0));
        PagesActivity children = Robolectric.buildActivity(PagesActivity.class, sub).setup().get();
        Intent child = RecordSupport.started(children, PageEditActivity.class); // no child records yet: a new one opens
        // The child's path indexes the first item, [0], under inspection.items, and its parent
        // record id is the record being edited.
        assertEquals("inspection.items[0]", child.getStringExtra("ParentNamePath"));
        assertEquals(pc.getRecordId(), child.getLongExtra("ParentRecordId", 0));
    }

    private static View row(PageEditActivity edit, String name) {
        // getView with a null convertView builds a fresh row for the element's position.
        ListView list = edit.findViewById(android.R.id.list);
        return list.getAdapter().getView(RecordSupport.position(edit, name), null, list);
    }

    private static String texts(View v) {
        // A TextView gives its text plus a space, a ViewGroup the concatenation of its children's
        // text, and any other view an empty string.
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
