/*
 * Robolectric tests for what the app does when the server answers a sync with remote wipe, forced
 * logout or an expired SSO session. flagAndSync clears the user's status so sign-in succeeds, then
 * sets the flag in server state and starts a sync from the forms list menu. The tests then wait
 * for the resulting alert or started screen. They check the local page table, the stored
 * preferences and the server's records. Changes to server state are made under the server's lock.
 */
package com.dalledor.apps.iform.core.activities;

import static com.dalledor.apps.iform.core.activities.FormsSyncTest.signIn;
import static com.dalledor.apps.iform.core.activities.SignInTest.await;
import static com.dalledor.apps.iform.core.activities.SignInTest.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.server.SingleSignOnActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Remote wipe, forced logout and SSO expiry answered by the server while the forms list syncs. */
@RunWith(RobolectricTestRunner.class)
public class SyncEndingsTest extends WithStandInServer {
    /**
     * Returns the user's JSON object from server state, or null when no user has that username.
     */
    JsonObject user(String name) {
        for (JsonElement u : server.state().getAsJsonArray("users")) if (u.getAsJsonObject().get("username").getAsString().equals(name)) return u.getAsJsonObject();
        return null;
    }

    /** Signs the user in while the server has no flag on it, then flags it (key/value) and syncs from the menu. */
    FormsActivity flagAndSync(String name, String password, String key, Object value) throws Exception {
        // Keeps the user's status so it can be put back after sign-in; for the status key the
        // value argument is not used.
        String status = user(name).get("status").getAsString();
        synchronized (server) { user(name).addProperty("status", ""); }
        FormsActivity forms = signIn(server, name, password);
        synchronized (server) {
            // Any other key is set to the value cast to Boolean, so a non-Boolean value fails
            // here.
            if (key.equals("status")) user(name).addProperty(key, status); else user(name).addProperty(key, (Boolean) value);
        }
        // The sync started from the menu is the one that meets the flag.
        shadowOf(forms).clickMenuItem(R.id.activity_form_list_action_sync);
        return forms;
    }

    static AlertDialog awaitAlert(FormsActivity forms) throws InterruptedException {
        DialogFragment[] f = new DialogFragment[1];
        // Polls until the fragment tagged "alert_dialog_fragment" exists and has created its
        // dialog.
        await(() -> (f[0] = (DialogFragment) forms.getSupportFragmentManager().findFragmentByTag("alert_dialog_fragment")) != null && f[0].getDialog() != null);
        return (AlertDialog) f[0].getDialog();
    }

    static int pages() {
        // Counts the rows of ZCPage in the app's database; try-with-resources closes the cursor.
        try (Cursor c = EMApplication.getInstance().getWriteableDatabase().rawQuery("SELECT COUNT(*) FROM ZCPage", new String[0])) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void remoteWipeEmptiesTheDeviceAndReturnsToLogin() throws Exception {
        FormsActivity forms = flagAndSync("wanda", "Wipe#2024", "status", null);
        AlertDialog alert = awaitAlert(forms);
        // After the wipe, no pages remain and the stored username is empty.
        assertEquals(0, pages());
        assertEquals("", prefs().getString("username", ""));
        JsonObject licence = server.state().getAsJsonArray("licenses").get(0).getAsJsonObject();
        assertEquals("wanda", licence.get("username").getAsString());
        // The server records the wipe on wanda's licence as device status -901 and clears her
        // status.
        assertEquals(-901, licence.get("device_status_id").getAsInt());
        assertEquals("", user("wanda").get("status").getAsString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitStarted(forms, LoginActivity.class);
        // The default is true, so only a stored false passes.
        assertFalse(prefs().getBoolean("signedIn", true));
    }

    @Test
    public void forcedLogoutClearsCredentialsReportsTheServerMessageAndReturnsToLogin() throws Exception {
        FormsActivity forms = flagAndSync("kevin", "Kick#2024", "status", null);
        AlertDialog alert = awaitAlert(forms);
        assertTrue(((TextView) alert.findViewById(android.R.id.message)).getText().toString().contains("logged out by your administrator"));
        // Forced logout keeps the pages and clears only the stored username and password.
        assertTrue(pages() > 0);
        assertEquals("", prefs().getString("username", ""));
        assertEquals("", prefs().getString("password", ""));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitStarted(forms, LoginActivity.class);
        assertFalse(prefs().getBoolean("signedIn", true));
    }

    @Test
    public void ssoExpiryOpensTheSingleSignOnPage() throws Exception {
        FormsActivity forms = flagAndSync("alice", "Alice#2024", "sso", true);
        Intent sso = awaitStarted(forms, SingleSignOnActivity.class);
        assertEquals("https://" + server.serverName() + "/exzact/ssoLogin.php?login=1", sso.getStringExtra("URL"));
        assertTrue(prefs().getBoolean("signedIn", false));
    }
}
