/*
 * Runs sign-in on two white-label builds chosen by resource qualifiers: one offers a
 * default-credentials button, the other an SSO button. Each test first reveals the hidden server
 * field through loginWithServerField and points it at the per-test form server from
 * WithStandInServer. It then signs in, and awaitForms waits until the forms list shows rows. In
 * the SSO test the test acts as the WebView. fetch performs the HTTP requests and copies their
 * Set-Cookie headers into CookieManager, then onPageFinished lets the SSO screen read those
 * cookies and return RESULT_OK. The app's default SharedPreferences are shared between the app and
 * the test, which reads back the username and password stored there.
 */
package com.dalledor.apps.iform.core.activities;

import static com.dalledor.apps.iform.core.activities.SignInTest.await;
import static com.dalledor.apps.iform.core.activities.SignInTest.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import androidx.preference.PreferenceManager;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.server.SingleSignOnActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** White-label builds (src/test/res/values-mcc999-mnc01, -mnc02 with SSO) sign in with default credentials or the SSO page. */
@RunWith(RobolectricTestRunner.class)
public class WhiteLabelSsoTest extends WithStandInServer {
    /**
     * The app's default preferences; after sign-in the tests read the "username" and "password"
     * keys the app wrote, with "" as the fallback when a key is missing.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** The server field stays hidden until the logo is tapped 15 times; then it points at the stand-in. */
    private LoginActivity loginWithServerField() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View field = login.findViewById(R.id.til_server_name), logo = login.findViewById(R.id.iv_login_image);
        // Fourteen taps must still leave the field hidden, and the fifteenth must show it, so a
        // reveal count off by one in either direction fails one of the two asserts.
        for (int i = 0; i < 14; i++) logo.performClick();
        assertEquals(View.GONE, field.getVisibility());
        logo.performClick();
        assertEquals(View.VISIBLE, field.getVisibility());
        ((EditText) login.findViewById(R.id.server_name)).setText(server.serverName());
        return login;
    }

    private static void awaitForms(Activity from) throws Exception {
        // awaitStarted yields the intent the previous screen started for FormsActivity, and
        // building from that intent runs the list with the app's own extras. The wait ends only
        // when the grid has an adapter holding at least one form, meaning the sign-in sync
        // delivered forms.
        Activity list = Robolectric.buildActivity(FormsActivity.class, awaitStarted(from, FormsActivity.class)).setup().get();
        GridView grid = list.findViewById(R.id.form_grid);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
    }

    @Test
    @Config(qualifiers = "mcc999-mnc01")
    public void whiteLabelDefaultCredentials() throws Exception {
        LoginActivity login = loginWithServerField();
        // Under the mcc999-mnc01 qualifier the SSO button is gone, so the only path is the
        // default-credentials button, which must store the expected username.
        assertEquals(View.GONE, login.findViewById(R.id.btn_sso_sign_in).getVisibility());
        login.findViewById(R.id.btn_default_login).performClick();
        awaitForms(login);
        assertEquals("alice", prefs.getString("username", ""));
    }

    @Test
    @Config(qualifiers = "mcc999-mnc02")
    public void ssoPageCookiesSignIn() throws Exception {
        LoginActivity login = loginWithServerField();
        assertEquals(View.GONE, login.findViewById(R.id.btn_default_login).getVisibility());
        // an SSO user's password sign-in is answered with the SSO page
        ((EditText) login.findViewById(R.id.username)).setText("sam");
        ((EditText) login.findViewById(R.id.password)).setText("Sso#2024");
        login.findViewById(R.id.btn_sign_in).performClick();
        awaitStarted(login, SingleSignOnActivity.class);
        // Drops the SingleSignOnActivity start caused by the password attempt, so that the next
        // call returns the intent started by the SSO button instead.
        shadowOf(login).getNextStartedActivityForResult();

        login.findViewById(R.id.btn_sso_sign_in).performClick();
        Intent sso = shadowOf(login).getNextStartedActivityForResult().intent;
        // The SSO button targets the build's default server rather than the typed server, which is
        // why the screen below is built with the URL extra replaced by the test server's address.
        assertEquals("https://" + login.getString(R.string.default_server_name) + "/exzact/ssoLogin.php?login=1", sso.getStringExtra("URL"));

        // the stand-in answers for the default server; the test plays the WebView's network and cookie store
        String page = "https://" + server.serverName() + "/exzact/ssoLogin.php?login=1";
        SingleSignOnActivity screen = Robolectric.buildActivity(SingleSignOnActivity.class, new Intent(sso).putExtra("URL", page)).setup().get();
        WebView web = screen.findViewById(R.id.sso_webview);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // The page is never loaded past an invalid certificate: the warning's button cancels it.
        String[] answer = new String[1];
        // The client receives a null SslError; the anonymous handler only records whether
        // proceed() or cancel() was called.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override public void proceed() { answer[0] = "proceed"; }
            @Override public void cancel() { answer[0] = "cancel"; }
        }, null);
        // The dialog's positive button must lead to cancel(); idling the main looper runs any work
        // the click posted before the answer is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("cancel", answer[0]);
        assertTrue(fetch(page).contains("<form"));
        // The '#' in the password is sent as %23 so the URL is not cut at a fragment; fetching
        // this URL makes the server answer with its session cookies.
        String submitted = page + "&username=sam&password=Sso%232024";
        fetch(submitted);
        // Reporting the submitted URL as finished is what prompts the SSO screen to look in
        // CookieManager and finish with a result.
        shadowOf(web).getWebViewClient().onPageFinished(web, submitted);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("sam", prefs.getString("username", ""));
        // The stored "password" must be a key of the server's sso_tokens, showing that the screen
        // saved an issued token.
        assertTrue(server.state().getAsJsonObject("sso_tokens").has(prefs.getString("password", "")));
        // Delivers the OK result to LoginActivity for the SSO intent, as the finished screen's
        // result would arrive, so the login continues to the forms list.
        shadowOf(login).receiveResult(sso, Activity.RESULT_OK, null);
        awaitForms(login);
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            // HttpURLConnection gives the status line a null key at index 0, so the scan starts at
            // 1 and ends at the first null key. Each Set-Cookie header is stored for this URL in
            // CookieManager.
            for (int i = 1; c.getHeaderFieldKey(i) != null; i++) {
                if (c.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie")) CookieManager.getInstance().setCookie(url, c.getHeaderField(i));
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
