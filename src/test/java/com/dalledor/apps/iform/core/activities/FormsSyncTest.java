/*
 * Exercises the forms list's sync paths against the inherited server. signIn logs in with record
 * download on and dismisses the first sync's report; completedRecord writes a finished record with
 * one field straight into the database; serverId reads back the id the server assigned. The tests
 * trigger a menu sync and inspect the report, the server's JSON state and the local SERVER_ID.
 * They also break a form to check error logging and the e-mailed log, and log out from the drawer,
 * checking the order of calls in server.log. Edits to the server's state are made while holding
 * its monitor.
 */
package com.dalledor.apps.iform.core.activities;

import static com.dalledor.apps.iform.core.activities.SignInTest.await;
import static com.dalledor.apps.iform.core.activities.SignInTest.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCDataField;
import com.dalledor.apps.iform.core.data.ZCDataRecord;
import com.dalledor.apps.iform.core.data.ZCLocation;
import com.dalledor.apps.iform.core.server.SyncErrorLogger;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubs.server.FormServer;

/** Syncs started from the forms list's menu upload completed records, report failures with an e-mailed log; logout from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class FormsSyncTest extends WithStandInServer {
    /** Signs in on the login screen and waits for the first sync's report on the forms list. */
    static FormsActivity signIn(FormServer server, String user, String password) throws Exception {
        // downloadRecords is set before the login screen is built, so the first sync also
        // downloads records.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("downloadRecords", true).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((EditText) login.findViewById(R.id.server_name)).setText(server.serverName());
        login.findViewById(R.id.btn_sign_in).performClick();
        // The forms screen is built from the intent LoginActivity started, and the first sync's
        // report is dismissed before the screen is returned.
        FormsActivity forms = Robolectric.buildActivity(FormsActivity.class, awaitStarted(login, FormsActivity.class)).setup().get();
        awaitReport().dismiss();
        return forms;
    }

    /** Waits for the report (a plain AlertDialog) that ends the running sync. */
    static AlertDialog awaitReport() throws InterruptedException {
        // Polls until the latest dialog is a framework AlertDialog that is showing. Resetting
        // ShadowDialog afterwards means the next wait cannot match this same report.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        ShadowDialog.reset();
        return report;
    }

    /**
     * Each row is inserted before its values are set, so the record has a primary key that the
     * field can point to. The record gets page 1001, an empty location and draft false; the field
     * holds the given element id and value.
     */
    static long completedRecord(long elementId, String value) {
        ZCDataRecord rec = new ZCDataRecord(-1);
        rec.insertIntoDatabase();
        rec.setPageId(1001);
        rec.setCreatedLocation(new ZCLocation());
        rec.setIsDraft(false);
        rec.save();
        ZCDataField f = new ZCDataField();
        f.insertIntoDatabase();
        f.setPageId(1001);
        f.setElementId(elementId);
        f.setRecordId(rec.getPrimaryKey());
        f.setValue(value);
        f.save();
        return rec.getPrimaryKey();
    }

    /**
     * Returns -1 when no row has the key. A record the server has not accepted keeps SERVER_ID 0,
     * as the failed upload test checks.
     */
    static long serverId(long recordKey) {
        try (Cursor c = EMApplication.getInstance().getWriteableDatabase().rawQuery("SELECT SERVER_ID FROM ZCDataRecord WHERE ID=?", new String[]{String.valueOf(recordKey)})) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    @Test
    public void menuSyncUploadsCompletedRecordAfterAssignmentsWereRemoved() throws Exception {
        FormsActivity forms = signIn(server, "alice", "Alice#2024");
        assertTrue(server.state().getAsJsonArray("assignments").isEmpty());
        // The server has no assignments left, yet the sign-in sync must still have stored exactly
        // one record with SERVER_ID 5001.
        try (Cursor c = EMApplication.getInstance().getWriteableDatabase().rawQuery("SELECT COUNT(*) FROM ZCDataRecord WHERE SERVER_ID=5001", new String[0])) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }

        long key = completedRecord(10001, "New depot");
        shadowOf(forms).clickMenuItem(R.id.activity_form_list_action_sync);
        AlertDialog report = awaitReport();
        // The report shows uploads as the record_uploads string followed by the count, here 1.
        assertTrue(shadowOf(report).getMessage().toString().contains(forms.getString(R.string.record_uploads) + " 1"));
        long sid = serverId(key);
        JsonObject served = null;
        // Looks up the server record by the SERVER_ID stored locally after the upload. The value
        // written for element 10001 is served under site_name.
        for (JsonElement r : server.state().getAsJsonArray("records")) if (r.getAsJsonObject().get("id").getAsLong() == sid) served = r.getAsJsonObject();
        assertNotNull("record " + sid + " not on the server", served);
        assertEquals("New depot", served.getAsJsonObject("values").get("site_name").getAsString());
    }

    @Test
    public void formWhoseIconFailsIsLoggedWithTheFormsErrors() throws Exception {
        synchronized (server) {
            // Points page 1001's icon at a media file the server does not have, so the icon
            // download fails during the sign-in sync.
            for (JsonElement p : server.state().getAsJsonArray("pages")) if (p.getAsJsonObject().get("id").getAsLong() == 1001) p.getAsJsonObject().addProperty("icon", "{base}/exzact/media/missing.png");
        }
        signIn(server, "alice", "Alice#2024");
        // The failure is recorded by SyncErrorLogger under the form's id, 1001.
        assertNotNull(SyncErrorLogger.INSTANCE.getErrorsForId(1001));
    }

    @Test
    public void failedUploadIsReportedAndTheLogEmailed() throws Exception {
        FormsActivity forms = signIn(server, "alice", "Alice#2024");
        synchronized (server) {
            JsonObject page = null;
            for (JsonElement p : server.state().getAsJsonArray("pages")) if (p.getAsJsonObject().get("id").getAsLong() == 1001) page = p.getAsJsonObject();
            // Element 10001 is removed on the server only after sign-in, so the local form still
            // has it when the record is built.
            page.getAsJsonArray("elements").asList().removeIf(el -> el.getAsJsonObject().get("id").getAsLong() == 10001);
        }
        long key = completedRecord(10001, "Gone field");
        shadowOf(forms).clickMenuItem(R.id.activity_form_list_action_sync);

        DialogFragment[] report = new DialogFragment[1];
        // This report is an appcompat dialog fragment found by tag, unlike the plain AlertDialog
        // after a successful sync. The array lets the lambda keep it.
        await(() -> (report[0] = (DialogFragment) forms.getSupportFragmentManager().findFragmentByTag("alert_dialog_fragment")) != null && report[0].getDialog() != null);
        // SERVER_ID stays 0 because the server did not accept the record.
        assertEquals(0, serverId(key));
        ((androidx.appcompat.app.AlertDialog) report[0].getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] mail = new Intent[1];
        await(() -> {
            // Pressing the positive button leads to an ACTION_SEND, and other started intents are
            // skipped while waiting for it.
            for (Intent i; (i = shadowOf(forms).getNextStartedActivity()) != null; ) if (Intent.ACTION_SEND.equals(i.getAction())) mail[0] = i;
            return mail[0] != null;
        });
        assertNotNull(mail[0].getParcelableExtra(Intent.EXTRA_STREAM));
        // The attached log is a cache-dir file ending in -synclog.txt, and it must name the user
        // and the removed element.
        File[] logs = forms.getCacheDir().listFiles((d, n) -> n.endsWith("-synclog.txt"));
        String log = new String(Files.readAllBytes(logs[0].toPath()));
        assertTrue(log, log.contains("Username: alice") && log.contains("10001"));
    }

    @Test
    public void drawerLogoutSyncsThenLogsOutAndClearsCredentials() throws Exception {
        FormsActivity forms = signIn(server, "alice", "Alice#2024");
        // Only calls logged after sign-in are checked.
        int before = server.log.size();
        NavigationView nav = forms.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmation is a plain AlertDialog, and resetting ShadowDialog keeps awaitReport
        // from returning it.
        ShadowDialog.reset();
        // Logout first runs a sync, and its report must be confirmed before LoginActivity starts.
        awaitReport().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitStarted(forms, LoginActivity.class);
        java.util.List<String> calls = server.log.subList(before, server.log.size());
        int header = calls.indexOf("GET /exzact/api/v70/profiles/self/users/101/user_header");
        // The user header must be fetched before the logout call is posted.
        assertTrue(calls.toString(), header >= 0 && calls.indexOf("POST /exzact/api/v70/profiles/self/users/101/logout") > header);
        JsonObject device = server.state().getAsJsonArray("devices").get(0).getAsJsonObject();
        // The server's device record must show status 0 after logout.
        assertEquals(0, device.get("device_status_id").getAsInt());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertFalse(prefs.contains("username") || prefs.contains("password") || prefs.contains("access_token"));
        assertFalse(prefs.getBoolean("signedIn", true));
        // The token in the per-user preference file may be cleared only after LoginActivity
        // starts, so it is awaited rather than asserted.
        await(() -> !RuntimeEnvironment.getApplication().getSharedPreferences("preference_file_current_user", 0).contains("iform_access_token"));
    }
}
