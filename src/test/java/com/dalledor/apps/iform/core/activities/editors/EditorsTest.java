/*
 * Before each test, a new record of the "Site Inspection" form is opened from PagesActivity and
 * its PageEditActivity is kept in c. open taps an element's row through RecordSupport.tap, asserts
 * which editor class the intent targets, and builds that editor. The test then drives the editor's
 * widgets or dialogs and saves. value reads results from the controller in PageEditController's
 * static editing info, where the editors write them. The picklist test also saves the record,
 * syncs it, and finds the assigned user in the server's records.
 */
package com.dalledor.apps.iform.core.activities.editors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.activities.PageEditActivity;
import com.dalledor.apps.iform.core.activities.PagesActivity;
import com.dalledor.apps.iform.core.activities.RecordSupport;
import com.dalledor.apps.iform.core.activities.WithStandInServer;
import com.dalledor.apps.iform.core.widget.PageEditController;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Each field editor opened from the record editor, its value handed to the controller as the app does. */
@RunWith(RobolectricTestRunner.class)
public class EditorsTest extends WithStandInServer {
    /**
     * Controller of the record editor for this test's new record; RecordSupport uses it to find
     * and tap element rows.
     */
    private ActivityController<PageEditActivity> c;
    private PagesActivity list;

    @Before
    public void newRecord() throws Exception {
        list = Robolectric.buildActivity(PagesActivity.class, RecordSupport.openForm(RecordSupport.forms(server), "Site Inspection")).setup().get();
        // The floating button starts the record editor; the started intent is taken from the
        // list's shadow and built into c.
        list.findViewById(R.id.fab_pages_activity).performClick();
        c = RecordSupport.edit(shadowOf(list).getNextStartedActivity());
    }

    private Object value(String name) {
        // RecordSupport.id maps an element name to its id in the open record editor; the value
        // comes from the shared editing controller.
        return PageEditController.getEditingInfo().controller.getDataValue(RecordSupport.id(c.get(), name));
    }

    private <T extends android.app.Activity> T open(Class<T> type, String name) {
        Intent i = RecordSupport.tap(c, name);
        assertEquals(type.getName(), i.getComponent().getClassName());
        T editor = Robolectric.buildActivity(type, i).setup().get();
        // Idling lets an editor's start-up work run, such as the picker dialogs the date and time
        // tests take with getLatestDialog.
        ShadowLooper.idleMainLooper();
        return editor;
    }

    private static void set(EditorBase e, int id, String text) {
        ((EditText) e.findViewById(id)).setText(text);
    }

    @Test
    public void textPhoneSsnZipAndEmailEditors() {
        TextEditor notes = open(TextEditor.class, "notes");
        set(notes, R.id.edit_text, "Line one\nLine two");
        // A null view is passed because save does not need the clicked view here; it hands the
        // edited value to the controller.
        notes.onSaveClick(null);
        PhoneEditor phone = open(PhoneEditor.class, "phone");
        set(phone, R.id.edit_phone, "5551234567");
        set(phone, R.id.edit_extension, "12");
        phone.onSaveClick(null);
        SSNEditor ssn = open(SSNEditor.class, "ssn");
        set(ssn, R.id.edit_ssn, "123456789");
        ssn.onSaveClick(null);
        ZipCodeEditor zip = open(ZipCodeEditor.class, "zip");
        set(zip, R.id.edit_zipcode, "12345");
        set(zip, R.id.edit_zipaddon, "6789");
        zip.onSaveClick(null);
        EmailEditor email = open(EmailEditor.class, "email");
        set(email, R.id.edit_email_short_name, "alice");
        set(email, R.id.edit_email_domain_name, "example.com");
        email.onSaveClick(null);
        assertEquals("Line one\nLine two", value("notes"));
        // The editors join their parts: phone 5551234567 and extension 12 become "5551234567 ext.
        // 12", zip 12345 and 6789 become "12345-6789", and the two email parts join with "@".
        assertEquals("5551234567 ext. 12", value("phone"));
        assertEquals("123456789", value("ssn"));
        assertEquals("12345-6789", value("zip"));
        assertEquals("alice@example.com", value("email"));
    }

    @Test
    public void dateTimeAndTimeSpanEditors() {
        open(DateEditor.class, "visit_date");
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 11 appears as 12 in the %tF check
        // below.
        d.updateDate(2026, 11, 24);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        open(TimeEditor.class, "visit_time");
        TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
        t.updateTime(14, 30);
        t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        open(TimeSpanEditor.class, "visit_datetime");
        d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(2026, 11, 25);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // TimeSpanEditor shows the time picker after the date is confirmed, so the latest dialog
        // is now the time picker.
        t = (TimePickerDialog) ShadowDialog.getLatestDialog();
        t.updateTime(8, 5);
        t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2026-12-24", String.format("%tF", value("visit_date")));
        assertEquals("14:30", String.format("%tR", value("visit_time")));
        // %<tR reuses the previous argument, so both date and time are formatted from the one
        // stored value.
        assertEquals("2026-12-25 08:05", String.format("%tF %<tR", value("visit_datetime")));
    }

    private void choose(String name, int... rows) {
        SelectableListEditor e = open(SelectableListEditor.class, name);
        RecyclerView rv = e.findViewById(R.id.rv_list_select);
        // laidOut makes the RecyclerView create its rows so that getChildAt(r) is not null; r
        // counts rows as shown.
        for (int r : rows) RecordSupport.laidOut(rv).getChildAt(r).performClick();
        // A single-choice pick can finish the editor on its own; only when it is still open is
        // Done sent, as for the multi-select.
        if (!e.isFinishing()) e.onOptionsItemSelected(new RoboMenuItem(R.id.activity_element_editor_action_done));
    }

    @Test
    public void picklistMultiSelectAndAssignToEditors() throws Exception {
        choose("color", 1); // "blue" is left out by its condition (passed == true)
        choose("hazards", 0, 2);
        choose("assigned_to", 0);
        assertEquals("green", value("color"));
        // A multi-select is stored as a map from each chosen option to true; picking rows 0 and 2
        // gives two entries.
        assertEquals(java.util.Map.of("fire", true, "electrical", true), value("hazards"));
        assertEquals("alice", value("assigned_to"));

        // the submitted record reaches the server with the assigned user
        RecordSupport.type(c, "site_name", "East gate");
        RecordSupport.done(c.get()).performClick();
        RecordSupport.await(c.get()::isFinishing);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.activity_page_list_action_sync));
        // The sync runs asynchronously, so the test polls the server state until the typed site
        // name shows up.
        RecordSupport.await(() -> server.state().toString().contains("East gate"));
        JsonObject sent = null;
        for (JsonElement r : server.state().getAsJsonArray("records")) {
            JsonObject values = r.getAsJsonObject().getAsJsonObject("values");
            // Records without a values object are skipped; if several match, the last one found is
            // checked.
            if (values != null && values.toString().contains("East gate")) sent = values;
        }
        assertEquals("alice", sent.get("assigned_to").getAsString());
    }

    /** The option-count dependencies downloaded in the sign-in sync (REST) recount on a pick. */
    @Test
    public void optionCountFollowsAPick() {
        choose("color", 0);
        assertEquals(1, ((Number) value("red_count")).intValue());
    }
}
