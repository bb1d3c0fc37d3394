/*
 * Robolectric tests for form "Site Inspection" after alice has signed in with record download
 * turned on. One test checks the form info screen, its properties list and its open action.
 * Another works the records list: new, copy, search filter and the two delete choices. The last
 * test first adds a client validation rule to the form's quantity element in server state. It then
 * edits a new record through the field editors, checks validation messages, a computed field and a
 * conditional row, saves a draft, submits it and syncs until the server holds the typed site name.
 */
package com.dalledor.apps.iform.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCDataRecord;
import com.dalledor.apps.iform.core.widget.PageEditController;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Form info and properties, the records list, a record edited, validated, saved, submitted and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest extends WithStandInServer {
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void formInfoShowsTheFormAndItsProperties() throws Exception {
        Activity forms = RecordSupport.forms(server);
        RecordSupport.formRow(forms, "Site Inspection").findViewById(R.id.form_info_info_button).performClick();
        // The info button on the form's row starts FormInfoActivity.
        Intent infoIntent = shadowOf(forms).getNextStartedActivity();
        Activity info = Robolectric.buildActivity(FormInfoActivity.class, infoIntent).setup().get();
        assertEquals("Site Inspection", text(info, R.id.form_info_activity_form_name));
        assertEquals("Version 3", text(info, R.id.form_info_activity_form_version));
        assertEquals("Inspection of a site", text(info, R.id.form_info_activity_form_description));

        info.onOptionsItemSelected(new RoboMenuItem(R.id.activity_form_info_action_info));
        Activity props = Robolectric.buildActivity(FormInfoPropertiesActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        ListView meta = props.findViewById(R.id.form_info_properties_activity_list_view_meta);
        // The meta list holds six rows; row 1 is a String[] pair whose second entry is the version
        // "3".
        assertEquals(6, meta.getAdapter().getCount());
        assertEquals("3", ((String[]) meta.getAdapter().getItem(1))[1]);

        info.onOptionsItemSelected(new RoboMenuItem(R.id.activity_form_info_action_open));
        // The open action starts the form's map screen.
        assertEquals(PagesMapActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recordsListNewCopySearchDelete() throws Exception {
        PagesActivity pages = Robolectric.buildActivity(PagesActivity.class, RecordSupport.openForm(RecordSupport.forms(server), "Site Inspection")).setup().get();
        RecyclerView rv = pages.findViewById(R.id.rv_pages_activity);
        // The form starts with two records in the list.
        assertEquals(2, rv.getAdapter().getItemCount());

        pages.findViewById(R.id.fab_pages_activity).performClick();
        assertEquals(-999, shadowOf(pages).getNextStartedActivity().getLongExtra("RecordId", 0));

        // RecyclerView creates child views only when laid out, so the list and then row 1's field
        // list are measured and laid out before long-clicking the row's first field to open its
        // context menu.
        RecordSupport.laidOut(RecordSupport.laidOut(rv).getChildAt(1).findViewById(R.id.rv_data_fields)).getChildAt(0).performLongClick();
        pages.onContextItemSelected(new RoboMenuItem(R.id.copy));
        // Copying the record adds one list item, giving three.
        SignInTest.await(() -> rv.getAdapter().getItemCount() == 3);

        pages.onQueryTextChange("no such site");
        // A query matching no record still leaves one item in the adapter, and "Main Street"
        // matches all three.
        assertEquals(1, rv.getAdapter().getItemCount());
        pages.onQueryTextChange("Main Street");
        assertEquals(3, rv.getAdapter().getItemCount());
        pages.onQueryTextChange("");

        // Deleting drafts leaves two items, and deleting all leaves one.
        deleteChoosing(pages, R.id.rb_delete_drafts);
        SignInTest.await(() -> rv.getAdapter().getItemCount() == 2);
        deleteChoosing(pages, R.id.rb_delete_all);
        SignInTest.await(() -> rv.getAdapter().getItemCount() == 1);
    }

    private static void deleteChoosing(PagesActivity pages, int choice) {
        pages.findViewById(R.id.bab_action_delete).performClick();
        // Runs queued work so the delete dialog fragment has been added before it is looked up.
        ShadowLooper.idleMainLooper();
        DialogFragment d = (DialogFragment) pages.getSupportFragmentManager().findFragmentByTag("delete_record_dialog_fragment");
        ((RadioButton) d.getDialog().findViewById(choice)).setChecked(true);
        ((CheckBox) d.getDialog().findViewById(R.id.cb_delete_confirm)).setChecked(true);
        ((AlertDialog) d.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void newRecordValidatedSavedSubmittedAndUploaded() throws Exception {
        // Edits server state before the forms sync, so the rule reaches the app: element 1 of the
        // first page must be under 100.
        JsonObject quantity = server.state().getAsJsonArray("pages").get(0).getAsJsonObject().getAsJsonArray("elements").get(1).getAsJsonObject();
        quantity.addProperty("client_validation", "quantity < 100");
        quantity.addProperty("validation_message", "'Quantity must be under 100'");
        ActivityController<PagesActivity> list = Robolectric.buildActivity(PagesActivity.class, RecordSupport.openForm(RecordSupport.forms(server), "Site Inspection")).setup();
        list.get().findViewById(R.id.fab_pages_activity).performClick();
        ActivityController<PageEditActivity> c = RecordSupport.edit(shadowOf(list.get()).getNextStartedActivity());
        PageEditActivity edit = c.get();

        // Number of rows shown before "passed" is answered; conditions add a row later.
        int withoutReason = RecordSupport.rows(edit);
        RecordSupport.type(c, "quantity", "150");
        RecordSupport.done(edit).performClick();
        // Both messages appear joined by a newline, in either order, so both orders are accepted.
        SignInTest.await(() -> message().contains("Site name is required.\nQuantity must be under 100") || message().contains("Quantity must be under 100\nSite name is required."));

        RecordSupport.type(c, "quantity", "21");
        PageEditController pc = PageEditController.getEditingInfo().controller;
        // Quantity 21 gives 42.0 in double_quantity, computed by the controller.
        assertEquals(42.0, ((Number) pc.getDataValue(RecordSupport.id(edit, "double_quantity"))).doubleValue(), 0);
        // Setting "passed" to false through the controller shows one more row.
        pc.saveObject(false, RecordSupport.id(edit, "passed"));
        assertEquals(withoutReason + 1, RecordSupport.rows(edit));

        RecordSupport.type(c, "site_name", "North yard");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.activity_page_edit_action_save));
        // The save action stores the record as a draft, so the form has one draft.
        SignInTest.await(() -> ZCDataRecord.getDraftDataRecordCountForPage(RecordSupport.FORM) == 1);

        RecordSupport.done(edit).performClick();
        SignInTest.await(edit::isFinishing);
        // Done submits the record, so it is no longer counted as a draft.
        assertEquals(0, ZCDataRecord.getDraftDataRecordCountForPage(RecordSupport.FORM));

        list.get().onOptionsItemSelected(new RoboMenuItem(R.id.activity_page_list_action_sync));
        // The sync menu uploads the record; the server's state then contains the typed site name,
        // and the sync dialog closes.
        SignInTest.await(() -> server.state().toString().contains("North yard"));
        SignInTest.await(() -> list.get().getSupportFragmentManager().findFragmentByTag("sync_dialog_fragment") == null);
    }

    /**
     * Returns "" when there is no dialog or no message view, so a polling condition keeps waiting
     * instead of throwing.
     */
    private static String message() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        TextView m = d == null ? null : d.findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }
}
