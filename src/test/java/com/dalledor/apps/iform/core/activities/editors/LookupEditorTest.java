/*
 * Adds two dynamic attributes, auto-select and a filter on asset_tag, to element 33 of the first
 * page in the server's state, then opens a new "Site Inspection" record. The test waits for the
 * lookup field to be auto-filled with server record 6002 through the record editor's controller.
 * It then opens LookupEditor from that field and narrows the list through onQueryTextChange.
 * tapRecord is called twice: the first tap clears the auto-chosen record, and the second picks it
 * and closes the editor.
 */
package com.dalledor.apps.iform.core.activities.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.activities.PageEditActivity;
import com.dalledor.apps.iform.core.activities.PagesActivity;
import com.dalledor.apps.iform.core.activities.RecordSupport;
import com.dalledor.apps.iform.core.activities.WithStandInServer;
import com.dalledor.apps.iform.core.widget.PageEditController;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The lookup field filled by its auto-filter when the record opens, then searched and picked in LookupEditor. */
@RunWith(RobolectricTestRunner.class)
public class LookupEditorTest extends WithStandInServer {
    /**
     * Appends one attribute in the shape the server keeps, as a string type with a fixed
     * modification time.
     */
    private void attribute(JsonArray attributes, String name, String value) {
        JsonObject a = new JsonObject();
        a.addProperty("attribute_name", name);
        a.addProperty("value", value);
        a.addProperty("type", "string");
        a.addProperty("last_modified_date", "2026-11-20T09:00:00+00:00");
        attributes.add(a);
    }

    @Test
    public void autoFilterThenSearchAndPick() throws Exception {
        // The attributes are changed in the server state before the form is opened below, so the
        // page the app gets includes them.
        JsonArray attributes = server.state().getAsJsonArray("pages").get(0).getAsJsonObject().getAsJsonArray("elements").get(33).getAsJsonObject().getAsJsonArray("dynamic_attributes");
        attribute(attributes, "lookup_auto_select", "true");
        // field_value holds a JSON-quoted string, so the filter compares asset_tag with the quoted
        // value "EQ-200".
        attribute(attributes, "lookup_filter", "[{\"field_name\":\"asset_tag\",\"condition\":\"==\",\"field_value\":\"\\\"EQ-200\\\"\"}]");
        PagesActivity list = Robolectric.buildActivity(PagesActivity.class, RecordSupport.openForm(RecordSupport.forms(server), "Site Inspection")).setup().get();
        list.findViewById(R.id.fab_pages_activity).performClick();
        ActivityController<PageEditActivity> c = RecordSupport.edit(shadowOf(list).getNextStartedActivity());
        PageEditController pc = ReflectionHelpers.getField(c.get(), "mController");
        long id = RecordSupport.id(c.get(), "equipment_ref");
        // The auto-select runs after the editor opens, so the test waits for the field to get any
        // value before checking its server_record_id.
        RecordSupport.await(() -> pc.getDataValue(id) != null);
        assertEquals(6002, ((JsonObject) pc.getDataValue(id)).get("server_record_id").getAsLong());

        RecordSupport.tap(c, "equipment_ref");
        LookupEditor editor = Robolectric.buildActivity(LookupEditor.class, RecordSupport.started(c.get(), LookupEditor.class)).setup().get();
        RecyclerView rv = editor.findViewById(R.id.rv_lookup);
        RecordSupport.await(() -> rv.getAdapter().getItemCount() == 2); // column header and the one record the filter lets through
        editor.onQueryTextChange("Generator");
        // "Generator" matches no record, so only the column header row remains.
        RecordSupport.await(() -> rv.getAdapter().getItemCount() == 1);
        editor.onQueryTextChange("Compr");
        // "Compr" matches the filtered record again, bringing back header plus one row.
        RecordSupport.await(() -> rv.getAdapter().getItemCount() == 2);
        tapRecord(rv); // the record the auto-filter chose: the tap takes the choice off
        assertFalse(editor.isFinishing());
        tapRecord(rv);
        // The second tap selects the record and finishes the editor, and the controller then holds
        // its data with description "Compressor".
        assertTrue(editor.isFinishing());
        assertEquals("Compressor", ((JsonObject) pc.getDataValue(id)).get("description").getAsString());
    }

    private static void tapRecord(RecyclerView rv) {
        // Row 1 is the first record because row 0 is the column header; its inner RecyclerView of
        // data fields is laid out as well, and its first cell is tapped.
        RecordSupport.laidOut(RecordSupport.laidOut(rv).getChildAt(1).findViewById(R.id.rv_lookup_data_fields)).getChildAt(0).findViewById(R.id.tv_data_field).performClick();
    }
}
