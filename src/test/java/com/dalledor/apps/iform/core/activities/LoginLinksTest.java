/*
 * Robolectric tests for the two links on the login screen, run against the inherited form server
 * `server`. The forgot-password test types the server name, clicks the link and drains the started
 * intents for the browser view it opens. The free-trial test clicks through to FreeTrialActivity
 * and builds it twice from the same started intent. The first copy checks that a taken company
 * name is refused, and the second completes both sign-up steps and the terms dialogs. It then
 * checks the server's recorded account and webhook posts and hands the trial's result back to the
 * login screen. Server state is always read under the server's lock.
 */
package com.dalledor.apps.iform.core.activities;

import static com.dalledor.apps.iform.core.activities.SignInTest.await;
import static com.dalledor.apps.iform.core.activities.SignInTest.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dalledor.apps.iform.core.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** The login screen's forgot-password link and its free-trial sign-up. */
@RunWith(RobolectricTestRunner.class)
public class LoginLinksTest extends WithStandInServer {
    @Test
    public void forgotPasswordOpensTheServersResetPage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.server_name)).setText(server.serverName());
        login.findViewById(R.id.btn_forgot_username).performClick();
        // A one-element array lets the lambda below assign the intent, since captured locals must
        // be effectively final.
        Intent[] view = new Intent[1];
        await(() -> {
            // Empties the started-activity queue on each poll and keeps the last ACTION_VIEW
            // intent, skipping any other starts; the loop ends when the queue returns null.
            for (Intent i; (i = shadowOf(login).getNextStartedActivity()) != null; ) if (Intent.ACTION_VIEW.equals(i.getAction())) view[0] = i;
            return view[0] != null;
        });
        assertEquals("https://" + server.serverName() + "/exzact/resetPassword.php", view[0].getDataString());
    }

    /** Opens the trial screen, which fetches the industries from the sign-up server (the default server, "localhost"). */
    static FreeTrialActivity openTrial(Intent started) throws Exception {
        FreeTrialActivity t = Robolectric.buildActivity(FreeTrialActivity.class, started).setup().get();
        Spinner industry = t.findViewById(R.id.signup_industry);
        // A count of more than one is required; a single item does not count as filled.
        await(() -> industry.getAdapter() != null && industry.getAdapter().getCount() > 1);
        return t;
    }

    /** The posts the stand-in's webhooks received for this company. */
    List<JsonObject> webhookPosts(String company) {
        List<JsonObject> l = new ArrayList<>();
        // The server's state JSON is read only while holding the server's lock, the same lock the
        // other tests take when they change it.
        synchronized (server) {
            // Matching is a substring test on the body's JSON text, so a post mentioning the
            // company anywhere in its body is counted.
            for (JsonElement e : server.state().getAsJsonArray("webhook_posts"))
                if (e.getAsJsonObject().get("body").toString().contains(company)) l.add(e.getAsJsonObject());
        }
        return l;
    }

    static void type(FreeTrialActivity t, int id, String text) {
        ((TextView) t.findViewById(id)).setText(text);
    }

    static void acceptTerms(FreeTrialActivity t) throws Exception {
        DialogFragment[] terms = new DialogFragment[1];
        // Polls until the fragment tagged "tag_terms" exists and its dialog is showing; the
        // assignment inside the condition keeps the fragment for the steps below.
        await(() -> (terms[0] = (DialogFragment) t.getSupportFragmentManager().findFragmentByTag("tag_terms")) != null && terms[0].getDialog() != null && terms[0].getDialog().isShowing());
        Button accept = terms[0].getDialog().findViewById(R.id.btn_accept);
        assertFalse(accept.isEnabled());
        ScrollView doc = terms[0].getDialog().findViewById(R.id.scrollview_terms_frag);
        // Calls the observer's non-public dispatchOnScrollChanged through reflection, so scroll
        // listeners fire as a user's scroll of the terms would; the button is disabled before
        // this, as asserted above.
        Method scrolled = doc.getViewTreeObserver().getClass().getDeclaredMethod("dispatchOnScrollChanged");
        scrolled.setAccessible(true);
        scrolled.invoke(doc.getViewTreeObserver());
        accept.performClick();
        // Runs the main looper's queued work so the accept click has taken effect before the
        // caller continues.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void freeTrialSignsUpAndRefusesATakenCompany() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_free_trial).performClick();
        Intent started = awaitStarted(login, FreeTrialActivity.class);

        // First copy of the trial screen, used to try a company name the server already holds.
        FreeTrialActivity taken = openTrial(started);
        EditText company = taken.findViewById(R.id.signup_company_name);
        company.requestFocus();
        type(taken, R.id.signup_company_name, "Taken Company");
        // Moving focus away from the company field starts the name check, and the error arrives
        // later, so it is awaited.
        taken.findViewById(R.id.signup_email).requestFocus();
        await(() -> company.getError() != null);
        assertEquals(taken.getString(R.string.company_exists), company.getError().toString());
        type(taken, R.id.signup_email, "new.owner@example.com");
        type(taken, R.id.signup_phone, "5550100");
        type(taken, R.id.signup_country, "Australia");
        // With the error shown, the start button keeps the first step: the company field stays
        // visible and the second step's first-name field stays gone.
        taken.findViewById(R.id.btn_start_trial).performClick();
        assertEquals(View.VISIBLE, company.getVisibility());
        assertEquals(View.GONE, taken.findViewById(R.id.signup_first_name).getVisibility());

        // A second copy built from the same intent, with a company name the server does not have.
        FreeTrialActivity t = openTrial(started);
        type(t, R.id.signup_company_name, "Fresh Fields Ltd");
        type(t, R.id.signup_email, "new.owner@example.com");
        type(t, R.id.signup_phone, "5550100");
        type(t, R.id.signup_country, "Australia");
        t.findViewById(R.id.btn_start_trial).performClick();
        // A valid first step shows the second step at once, and the server receives one webhook
        // post for the company.
        assertEquals(View.VISIBLE, t.findViewById(R.id.signup_first_name).getVisibility());
        await(() -> webhookPosts("Fresh Fields Ltd").size() == 1);
        type(t, R.id.signup_first_name, "Nora");
        type(t, R.id.signup_last_name, "Owner");
        type(t, R.id.signup_website, "freshfields.example");
        // Picks index 1 in each of the four spinners: role, industry, field users and data type.
        for (int id : new int[]{R.id.signup_role, R.id.signup_industry, R.id.signup_field_users, R.id.signup_data_type}) ((Spinner) t.findViewById(id)).setSelection(1);
        t.findViewById(R.id.btn_complete_signup).performClick();
        // The terms dialog is accepted twice; the second call waits until a dialog tagged
        // "tag_terms" is showing again.
        acceptTerms(t);
        acceptTerms(t);

        // Holds the matching account found inside the polling lambda.
        JsonElement[] account = new JsonElement[1];
        await(() -> {
            synchronized (server) {
                for (JsonElement a : server.state().getAsJsonArray("trial_accounts"))
                    if (a.getAsJsonObject().get("company").getAsString().equals("Fresh Fields Ltd")) account[0] = a;
            }
            return account[0] != null;
        });
        assertEquals("new.owner@example.com", account[0].getAsJsonObject().get("email").getAsString());
        assertEquals("freshfields.example", account[0].getAsJsonObject().get("company_web_address").getAsString());
        assertTrue(t.isFinishing());
        // Completing sign-up adds a second webhook post, sent to host "webhooks.vendor.example"
        // with the typed first name in its body.
        await(() -> webhookPosts("Fresh Fields Ltd").size() == 2);
        JsonObject second = webhookPosts("Fresh Fields Ltd").get(1);
        assertEquals("webhooks.vendor.example", second.get("host").getAsString());
        assertEquals("Nora", second.getAsJsonObject("body").get("FirstName").getAsString());

        Intent result = shadowOf(t).getResultIntent();
        assertNotNull(result);
        // Delivers the trial's result to the login screen with the original intent, as the
        // framework would; the login then fills its username with the signed-up email.
        shadowOf(login).receiveResult(started, shadowOf(t).getResultCode(), result);
        assertEquals("new.owner@example.com", ((EditText) login.findViewById(R.id.username)).getText().toString());
    }
}
