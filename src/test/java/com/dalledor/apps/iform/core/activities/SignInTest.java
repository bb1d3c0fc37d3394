/*
 * Robolectric tests of the app's start: the splash screen starts the login screen, and signing
 * alice in leads to a synced forms list whose search narrows the forms. The shared polling helpers
 * await and awaitStarted are used by the other test classes. await runs the main looper between
 * checks, so work posted by background threads gets done. awaitStarted drains an activity's
 * started-intent queue until it finds the requested screen.
 */
package com.dalledor.apps.iform.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.widget.SearchView;

import com.dalledor.apps.iform.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** The start hands over to the login screen; signing in against the form server syncs and lists the forms. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends WithStandInServer {
    /**
     * Checks up to 600 times with a 50 ms sleep after each, about 30 seconds plus looper time,
     * running the main looper each round; if the condition is still false, the test fails with
     * "timed out".
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    public static Intent awaitStarted(Activity from, Class<?> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            // Intents are taken off the queue as they are read, so later getNextStartedActivity
            // calls no longer see them; intents without a component are skipped, and the last
            // match wins.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private Activity signIn(String user, String password) throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((EditText) login.findViewById(R.id.server_name)).setText(server.serverName());
        login.findViewById(R.id.btn_sign_in).performClick();
        return login;
    }

    @Test
    public void splashHandsOverToLogin() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen's first started activity must be the login screen.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signInSyncsAndListsForms() throws Exception {
        Activity login = signIn("alice", "Alice#2024");
        Intent forms = awaitStarted(login, FormsActivity.class);

        Activity list = Robolectric.buildActivity(FormsActivity.class, forms).setup().get();
        GridView grid = list.findViewById(R.id.form_grid);
        // The forms arrive asynchronously after the sync, so the grid is polled until it has at
        // least one form.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        assertNotNull(grid.getAdapter());

        // the search in this first session runs for the user that the sync has stored
        ((SearchView) list.findViewById(R.id.searchview)).setQuery("Daily", false);
        // The query "Daily" leaves exactly one form, and the no-forms message stays hidden.
        await(() -> grid.getAdapter().getCount() == 1);
        assertEquals(View.GONE, list.findViewById(R.id.tv_no_forms_found).getVisibility());
    }
}
