/*
 * Signs a user in through a web page and keeps the resulting name and token as login credentials.
 * onCreate loads the page named by the "URL" extra in a WebView with JavaScript and DOM storage on
 * and caching off, and after each page load the client reads that page's cookies through
 * formatCookie. Once a page carries an ssoUserName cookie and both a name and an ssoToken have
 * been seen, they go into ServerProxy with the SSO flag set and into the default shared
 * preferences as "username" and "password". The result is then set to RESULT_OK, session cookies
 * are cleared and the activity finishes.
 */
package com.dalledor.apps.iform.core.server;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.preference.PreferenceManager;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.activities.LoginActivity;
import com.dalledor.apps.iform.core.util.ZLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class SingleSignOnActivity extends Activity {

    private static String TAG = "SSOHandler";
    private ServerProxy _sp;
    private WebView ssoWebView;
    private String ssoToken;
    private String ssoUserName;

    /**
     * Splits a Cookie header into name/value pairs, so "a=1; b = 2; c" gives {a=1, b=2}. A piece
     * without "=" is dropped, and so is one like "t=x=y" whose value contains "=", since it splits
     * into three parts.
     */
    private HashMap<String, String> formatCookie(String cookie) {

        HashMap<String, String> map = new HashMap<String, String>();
        String[] pairs = cookie.split(";");

        // split leaves no pieces only for input made of separators, such as ";;", and then an
        // empty map is returned.
        if (pairs.length < 1) {
            return map;
        }
        for (int x = 0; x < pairs.length; x++) {
            String[] keyValue = pairs[x].split("=");
            if (keyValue.length == 2) {
                map.put(keyValue[0].trim(), keyValue[1].trim());
            }
        }
        return map;
    }

    public void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // Only session cookies are removed, and cookies with an expiry are kept; flush then writes
        // the change to storage.
        cookieManager.removeSessionCookies(null);

        CookieSyncManager.createInstance(SingleSignOnActivity.this);
        CookieSyncManager.getInstance().startSync();
        cookieManager.flush();
        CookieSyncManager.getInstance().stopSync();
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sso_webview);

        Bundle bundle = getIntent().getExtras();
        String ssoURL = bundle.getString("URL","");

        _sp = ServerProxy.getInstance();
        ssoWebView = (WebView) findViewById(R.id.sso_webview);
        WebSettings webSettings = ssoWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ssoWebView.loadUrl(ssoURL);
        ssoWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                /* there can be an sso token stored in the cookies - grab it */
                String cookieString = CookieManager.getInstance().getCookie(url);
                if (cookieString != null) {
                    HashMap<String, String> cookies = formatCookie(cookieString);
                    String userName = null;
                    String token = null;
                    // The user name is taken only while none has been captured yet, so the first
                    // one seen is kept; the token is read afresh on every page and replaces any
                    // earlier one.
                    if (cookies.containsKey("ssoUserName")) {
                        if (ssoUserName == null) {
                            userName = cookies.get("ssoUserName");
                        }
                    }
                    if (cookies.containsKey("ssoToken")) {
                        token = cookies.get("ssoToken");
                    }
                    if (token != null) {
                        try {
                            // Cookie values arrive URL-encoded, so "a%20b" becomes "a b" before
                            // use.
                            ssoToken = URLDecoder.decode(token, "UTF-8");
                            ZLog.d(TAG, "sso token received");
                        } catch (UnsupportedEncodingException ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (userName != null) {
                        try {
                            ssoUserName = URLDecoder.decode(userName, "UTF-8");
                            ZLog.d(TAG,"sso username = " + ssoUserName);
                        } catch (UnsupportedEncodingException ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Finishing needs the ssoUserName cookie on this very page, even if the name
                    // was captured on an earlier one; a token seen without it just waits for a
                    // later page.
                    if (cookies.containsKey("ssoUserName")) {
                        if (ssoUserName != null && ssoToken != null) {
                            _sp.setSsoFlag(true);
                            _sp.setUsername(ssoUserName);
                            // The token goes into the password field of ServerProxy and of the
                            // preferences.
                            _sp.setPassword(ssoToken);
                            SharedPreferences sharedPref = PreferenceManager
                                    .getDefaultSharedPreferences(getApplicationContext());
                            SharedPreferences.Editor editor = sharedPref.edit();
                            ZLog.d(TAG,"ssohandler set username = "  + ssoUserName);
                            editor.putString("username", ssoUserName);
                            editor.putString("password", ssoToken);
                            editor.apply();
                            setResult(RESULT_OK);
                            // Cookies are cleared only after the values have been copied out, so
                            // the next sign-in starts without the old session cookies.
                            clearCookies();
                            finish();
                        }
                    }
                }
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {

                AlertDialog.Builder alert_box = new AlertDialog.Builder(SingleSignOnActivity.this);
                alert_box.setMessage(R.string.invalid_ssl_certificate
                        );
                // The page is never loaded past an invalid certificate: either button cancels it.
                alert_box.setPositiveButton(R.string.
                        ok,
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                alert_box.setNegativeButton(R.string.
                        cancel_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                AlertDialog alert = alert_box.create();
                alert.show();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                ZLog.d(TAG,"sso error code = " + errorCode + " message = " + description);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Returning null lets the WebView load every resource itself.
                return null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this WebView rather than handed to another app.
                ssoWebView.loadUrl(url);
                return false;
            }
        });

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first. With no history left it opens LoginActivity
        // and closes this screen, and the key still goes on to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && ssoWebView.canGoBack()) {
            ssoWebView.goBack();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent goBack = new Intent(SingleSignOnActivity.this, LoginActivity.class);
            startActivity(goBack);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
