/*
 * Drives the app under Robolectric as one JUnit method. It starts a local form server, launches
 * the package's launch activity and follows up to five started intents, printing each screen's
 * visible text. When an intent names no component, a user is given and the current screen is
 * LoginActivity, it grants the requested permissions, fills the login fields, presses sign in and
 * waits for the next activity. With a user given, it finally reports whether the database opens
 * with the password and with an empty string. The server is stopped in every case.
 */
package com.dalledor.apps.iform.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalledor.apps.iform.core.activities.LoginActivity;
import com.dalledor.apps.iform.core.database.DatabaseHelper;

import net.sqlcipher.database.SQLiteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.FormServer;

/**
 * Starts the app in its host (see README): the stand-in form server, then the launcher activity that the manifest names,
 * following each screen it starts, and prints what each screen shows. Not a test: surefire runs it only by name.
 * With -Dapp.user and -Dapp.password it plays the user on the login screen: allows what the screen asks for and signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void run() throws Exception {
        FormServer.trustInThisJvm();
        // Integer.getInteger gives 0 when the property is absent or not an integer.
        FormServer server = FormServer.start(Integer.getInteger("formserver.port", 0));
        System.out.println("form server: " + server.serverName());
        String user = System.getProperty("app.user"), password = System.getProperty("app.password");
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = null;
            // Every intent counts as a screen, the sign-in step included, so at most five are
            // handled.
            for (int screen = 0; screen < 5 && intent != null; screen++) {
                // An intent without a component is a request to the system; the run stops there
                // unless the sign-in case applies.
                if (intent.getComponent() == null) {
                    System.out.println("asks the system for: " + intent);
                    if (user == null || !(activity instanceof LoginActivity)) break;
                    // Grants exactly the permissions named in the permission request's extra.
                    shadowOf(app).grantPermissions(intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
                    ((TextView) activity.findViewById(R.id.username)).setText(user);
                    ((TextView) activity.findViewById(R.id.password)).setText(password);
                    ((TextView) activity.findViewById(R.id.server_name)).setText(server.serverName());
                    activity.findViewById(R.id.btn_sign_in).performClick();
                    System.out.println("allowed; signs in as " + user);
                    // Polls at most 600 times, with settle's 50 ms sleep each, so about 30
                    // seconds, until the login screen starts another activity.
                    for (int i = 0; i < 600 && (intent = shadowOf(activity).getNextStartedActivity()) == null; i++) settle();
                    // If nothing started, the login screen is printed to show its state, and the
                    // null intent ends the loop.
                    if (intent == null) print(activity.getWindow().getDecorView());
                    continue;
                }
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                // setup() drives the activity through create, start and resume before its views
                // are read.
                activity = Robolectric.buildActivity(type, intent).setup().get();
                ShadowLooper.idleMainLooper();
                // a screen that syncs is shown once its sync dialog has closed
                for (int i = 0; i < 1200 && activity instanceof FragmentActivity && ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("sync_dialog_fragment") != null; i++) settle();
                // The wait above polls at most 1200 times, about 60 seconds, while the sync dialog
                // fragment is present.
                System.out.println("screen " + screen + ": " + type.getSimpleName());
                print(activity.getWindow().getDecorView());
                // Null when the screen started nothing, which ends the loop.
                intent = shadowOf(activity).getNextStartedActivity();
            }
            if (user != null) {
                System.out.println("database " + DatabaseHelper.getDbName() + " opens with the password: " + opens(password) + "; with none: " + opens(""));
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Runs queued main-looper tasks, then sleeps so work on other threads can post its results.
     */
    private static void settle() throws InterruptedException {
        ShadowLooper.idleMainLooper();
        Thread.sleep(50);
    }

    private static boolean opens(String key) {
        try {
            // The database is closed at once. Only SQLiteException counts as not opening; other
            // exceptions propagate and fail the run.
            new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase(key).close();
            return true;
        } catch (SQLiteException e) {
            return false;
        }
    }

    private static void print(View view) {
        // A view that is not visible is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // EditText and Button are TextView subclasses, so field and button text prints too, but
        // only when non-empty.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
