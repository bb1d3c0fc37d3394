/*
 * Signs the test user in through LoginActivity against the inherited server and checks how the
 * sign-in password opens the user's database file. The tests cover offline sign-in, the lock
 * challenge after idle time or a return from the background, the wipe after repeated wrong
 * answers, and re-keying or deleting the file after the server password changes. The helpers
 * submit the form and wait for the button to come back, find a dialog fragment's dialog by tag
 * after draining the looper, and answer the challenge. The screens and the assertions share one
 * set of default preferences.
 */
package com.dalledor.apps.iform.core.activities;

import static com.dalledor.apps.iform.core.activities.SignInTest.await;
import static com.dalledor.apps.iform.core.activities.SignInTest.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.R;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The app is the ES build (main/BuildConfig FLAVOR "iformES"): it keys the user's database with the sign-in password. */
@RunWith(RobolectricTestRunner.class)
public class EsBuildTest extends WithStandInServer {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * The database file is named after the username, and whether it exists is how a wipe is
     * detected.
     */
    private final File db = app.getDatabasePath("alice.db");

    /**
     * Reuses the given login screen or builds one, fills the form and clicks sign in. It waits
     * until the button is enabled again, which marks the attempt as finished whether it succeeded
     * or not.
     */
    private LoginActivity submit(LoginActivity login, String password) throws Exception {
        if (login == null) login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("alice");
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((EditText) login.findViewById(R.id.server_name)).setText(server.serverName());
        login.findViewById(R.id.btn_sign_in).performClick();
        // A final copy is needed for the lambda, because login may be reassigned above.
        LoginActivity l = login;
        await(() -> l.findViewById(R.id.btn_sign_in).isEnabled());
        return login;
    }

    /**
     * Drains the main looper first so that a fragment committed by the last click is attached.
     * Returns null when no fragment has the tag, and otherwise that fragment's dialog.
     */
    private static Dialog dialog(FragmentActivity a, String tag) {
        ShadowLooper.idleMainLooper();
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? null : f.getDialog();
    }

    private static void challenge(FragmentActivity a, String password) {
        // The challenge dialog must already be present, or the lookups below fail.
        Dialog d = dialog(a, "challenge_pass");
        ((EditText) d.findViewById(R.id.password)).setText(password);
        d.findViewById(R.id.btn_sign_in).performClick();
    }

    /** At the next start the signed-in user is challenged; "switch user" leads back to the sign-in form. */
    private void switchUser() {
        // A new login screen finds the user still signed in and shows the challenge, and switch
        // user clears the signedIn flag.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        dialog(login, "challenge_pass").findViewById(R.id.btn_switch_user).performClick();
        assertFalse(prefs.getBoolean("signedIn", true));
    }

    /**
     * Changes the user's record in the server's state in place, so the next sign-in is checked
     * against the new password.
     */
    private void setServerPassword(String password) {
        for (JsonElement u : server.state().getAsJsonArray("users")) {
            if ("alice".equals(u.getAsJsonObject().get("username").getAsString())) u.getAsJsonObject().addProperty("password", password);
        }
    }

    @Test
    public void offlineSignInOpensTheDbWithThePassword() throws Exception {
        awaitStarted(submit(null, "Alice#2024"), FormsActivity.class);
        assertFalse("no password hash kept", prefs.contains("alice"));
        assertTrue(db.exists());
        switchUser();

        // Clearing the active network makes the next sign-ins offline, so only the database
        // password can verify them.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LoginActivity login = submit(null, "Wrong#2024");
        // Drains every started intent, and none of them may open FormsActivity after a wrong
        // offline password.
        for (Intent i; (i = shadowOf(login).getNextStartedActivity()) != null; ) assertFalse(i.toString().contains("FormsActivity"));
        // The same screen is reused, which shows that a wrong attempt does not block a correct
        // retry.
        awaitStarted(submit(login, "Alice#2024"), FormsActivity.class);
    }

    @Test
    public void idleAndBackgroundLockThenTenWrongPasswordsWipe() throws Exception {
        Intent forms = awaitStarted(submit(null, "Alice#2024"), FormsActivity.class);
        // The forms screen is built from the intent LoginActivity started. The test then waits for
        // the grid to fill, so the first sync has produced forms before the screen stops.
        ActivityController<FormsActivity> first = Robolectric.buildActivity(FormsActivity.class, forms).setup();
        GridView grid = first.get().findViewById(R.id.form_grid);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        first.pause().stop();

        // the next screen's timer runs for the company's idle timeout (30 s in the seed)
        ActivityController<FormsActivity> c = Robolectric.buildActivity(FormsActivity.class).setup();
        FormsActivity a = c.get();
        // After 29 s there is no dialog, and 2 more seconds cross the 30 s timeout.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertNull(dialog(a, "challenge_pass"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNotNull(dialog(a, "challenge_pass"));
        challenge(a, "Wrong#2024");
        assertEquals(1, prefs.getInt("invalid_attempts", 0));
        challenge(a, "Alice#2024");
        assertNull(dialog(a, "challenge_pass"));
        // Reading with a default of -1 means a removed key would fail here, so the counter must
        // really be reset to 0.
        assertEquals(0, prefs.getInt("invalid_attempts", -1));
        assertNotNull(EMApplication.getInstance().getDatabase());

        // back from the background: locked again
        c.pause().stop();
        // The flag may not be set at once, so the test waits for it before restarting the screen.
        await(() -> EMApplication.getInstance().mWasInBackground);
        c.start().resume();
        assertNotNull(dialog(a, "challenge_pass"));
        // Wrong#1 to Wrong#9 leave the file in place with the counter at 9. The tenth wrong answer
        // deletes the file, clears the username and returns to LoginActivity.
        for (int i = 1; i < 10; i++) challenge(a, "Wrong#" + i);
        assertEquals(9, prefs.getInt("invalid_attempts", 0));
        assertTrue(db.exists());
        challenge(a, "Wrong#10");
        assertFalse(db.exists());
        assertFalse(prefs.contains("username"));
        awaitStarted(a, LoginActivity.class);
    }

    @Test
    public void changedPasswordRekeysOrDeletesTheDb() throws Exception {
        awaitStarted(submit(null, "Alice#2024"), FormsActivity.class);
        switchUser();
        setServerPassword("New#2025");
        LoginActivity login = submit(null, "New#2025");
        // The server accepts the new password, but the local file is still keyed with the old one,
        // so the login screen asks for the old password.
        Dialog old = dialog(login, "old_password_dialog_fragment");
        ((EditText) old.findViewById(R.id.old_password)).setText("Alice#2024");
        old.findViewById(R.id.submit).performClick();
        awaitStarted(login, FormsActivity.class);
        // Closing the database and opening it with the new password proves that submitting the old
        // password re-keyed it.
        EMApplication.getInstance().closeDatabase();
        assertNotNull(EMApplication.getInstance().testDatabasePassword("New#2025"));

        switchUser();
        setServerPassword("Newer#2026");
        login = submit(null, "Newer#2026");
        // Choosing delete instead asks for confirmation under alert_dialog_fragment. Confirming
        // removes the file, and a new sign-in still reaches the forms list.
        dialog(login, "old_password_dialog_fragment").findViewById(R.id.delete_db).performClick();
        ((AlertDialog) dialog(login, "alert_dialog_fragment")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(db.exists());
        awaitStarted(submit(login, "Newer#2026"), FormsActivity.class);
    }
}
