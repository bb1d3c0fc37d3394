/*
 * Runs the login screen: on launch it either sends an already signed-in user straight on or builds
 * the login form, then hands each sign-in to LoginViewModel.loginApi. The view model's login event
 * delivers a ZCLoginResponse to onCredentialsChecked, which branches on the response message,
 * records the session in default SharedPreferences ("signedIn", "username", "password",
 * "serverName", "invalid_attempts"), opens the encrypted database through EMApplication and moves
 * on with openMainScreen. Single sign-on goes through SingleSignOnActivity under request code 4
 * and returns in onActivityResult. The old-password, challenge-password and alert dialogs report
 * back through the callback methods at the end, and these also reopen the database or open the
 * main screen.
 */
package com.dalledor.apps.iform.core.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.ServerResponseHandler;
import com.dalledor.apps.iform.core.UserTimeoutHelper;
import com.dalledor.apps.iform.core.data.ZCLoginResponse;
import com.dalledor.apps.iform.core.database.DatabaseHelper;
import com.dalledor.apps.iform.core.dialogFragments.AlertDialogFragment;
import com.dalledor.apps.iform.core.dialogFragments.ChallengePasswordDialogFragment;
import com.dalledor.apps.iform.core.dialogFragments.OldPasswordDialogFragment;
import com.dalledor.apps.iform.core.fcm.IformFirebaseMessagingService;
import com.dalledor.apps.iform.core.interfaces.AlertDialogCallback;
import com.dalledor.apps.iform.core.interfaces.CheckUserCredentialsCallback;
import com.dalledor.apps.iform.core.interfaces.IdleTimeoutCallback;
import com.dalledor.apps.iform.core.interfaces.OldPasswordCallback;
import com.dalledor.apps.iform.core.server.EncryptLoginPassword;
import com.dalledor.apps.iform.core.server.ServerProxy;
import com.dalledor.apps.iform.core.server.SingleSignOnActivity;
import com.dalledor.apps.iform.core.util.Util;
import com.dalledor.apps.iform.core.viewmodels.LoginViewModel;
import com.evnevia.iform.apps.commonresources.CommonUtil;
import com.evnevia.iformdomainsdk.domain.LoginParams;
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteException;

import timber.log.Timber;

/**
 * Implements the four callback interfaces so that the login result, the password dialogs, the
 * alert dialog and the idle timeout all end in methods of this activity.
 */
public class LoginActivity extends AppCompatActivity implements CheckUserCredentialsCallback, OldPasswordCallback, AlertDialogCallback, IdleTimeoutCallback {

    /**
     * The same tag is used to show the challenge dialog in onCreate and to find and dismiss it
     * again in onDialogClosed.
     */
    public static final String CHALLENGE_FRAG_TAG = "challenge_pass";
    /**
     * Matched in onActivityResult for the free trial flow; the SSO flow uses the literal code 4
     * instead.
     */
    public static final int FREE_TRIAL_REQUEST_CODE = 32;
    /**
     * Put as true only by openMainScreen, so FormsActivity launches that follow a login here carry
     * it, while the direct forward in onCreate does not.
     */
    public static final String LOGGED_INTO_APP_FROM_LOGIN_SCREEN = "logged_into_app";
    private TextInputEditText mUsername;
    private TextInputEditText mPassword;
    private TextInputEditText mServerName;
    private TextInputLayout mServerNameLayout;
    private Button mSignIn;
    private Button mSsoSignIn;
    private Button mForgotUsername;
    private LinearLayout mLinearLayout;
    private Context mContext;
    private SharedPreferences mSharedPrefs;
    private boolean mIsSignedIn;
    /**
     * When false, the ordinary build restores the saved server name into the form in onCreate.
     */
    private boolean mIsFirstTime;
    private boolean mIsSso;
    private boolean mIsWhiteLabel;

    /**
     * Counts taps on the white-label logo; it is never reset, so the hidden server field appears
     * exactly once, on the fifteenth tap.
     */
    private int mWhiteLabelIconClicks;

    private LoginViewModel mLoginViewModel;

    private ServerProxy mServerProxy;
    /**
     * Filled only when READ_PHONE_STATE is already granted or after the permission result; signIn
     * asks the proxy for the device id directly.
     */
    private String mDeviceId;

    @Override
    public void onCreate(@Nullable Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.activity_login);

        // The observer turns the sign-in button back on for every event and skips events whose
        // content comes back null, so only events still carrying a response reach
        // onCredentialsChecked.
        mLoginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        mLoginViewModel.getLoginEvent().observe(this, event -> {
            // mSignIn is assigned further down in onCreate; LiveData only delivers to an observer
            // once the activity is at least started, which is after onCreate has finished, so the
            // field is set by then.
            mSignIn.setEnabled(true);
            ZCLoginResponse response = (ZCLoginResponse) event.getContentIfNotHandled();
            if (response != null) {
                onCredentialsChecked(response);
            }
        });

        // Kept as the activity itself and used as the context in signIn, onActivityResult and
        // openMainScreen.
        mContext = this;

        mIsWhiteLabel = getResources().getBoolean(R.bool.prefs_is_whitelabel);
        mIsSso = getResources().getBoolean(R.bool.prefs_sso_flag);

        mServerProxy = ServerProxy.getInstance();
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        mIsSignedIn = mSharedPrefs.getBoolean("signedIn", false);
        mIsFirstTime = mSharedPrefs.getBoolean("isFirstTime", false);

        mServerNameLayout = findViewById(R.id.til_server_name);

        Timber.d("Background? " + EMApplication.getInstance().mWasInBackground + "\tmIsSignedIn: " + mIsSignedIn);

        // A signed-in user skips the form: ordinary builds open the database and forward to
        // FormsActivity, while ES builds open the database and show a challenge password dialog
        // whose outcome returns through onDialogClosed.
        if (mIsSignedIn) {
            if (!getResources().getBoolean(R.bool.prefs_is_es)) {
                EMApplication.getInstance().openDatabase(true);

                Intent intent = new Intent(this, FormsActivity.class);
                Intent incomingIntent = getIntent();

                if (incomingIntent != null) {
                    if (incomingIntent.getExtras() != null) {
                        // Extras and data from the launching intent are copied so that a deep link
                        // or notification payload still reaches FormsActivity.
                        intent.putExtras(incomingIntent.getExtras());
                    }
                    if (incomingIntent.getData() != null) {
                        intent.setData(incomingIntent.getData());
                    }
                }

                startActivity(intent);
                // finish() does not end onCreate, so the rest of the form setup below still runs
                // for this closing instance.
                finish();
            } else {
                EMApplication.getInstance().openDatabase(true);

                ChallengePasswordDialogFragment cp = new ChallengePasswordDialogFragment();
                // The dialog cannot be cancelled, so the user has to answer it or switch user
                // before getting past this screen.
                cp.setCancelable(false);
                cp.show(getSupportFragmentManager(), CHALLENGE_FRAG_TAG);
            }
        }

        Button defaultLoginButton = findViewById(R.id.btn_default_login);
        // The default-login button shows only in a white-label build where both bundled strings
        // are non-empty; a white-label build with an empty default password keeps it GONE.
        boolean isWhiteLabelAndHasUserPassData = mIsWhiteLabel && !getString(R.string.default_user_name).isEmpty() &&
                !getString(R.string.default_password).isEmpty();
        defaultLoginButton.setVisibility(isWhiteLabelAndHasUserPassData ? View.VISIBLE : View.GONE);
        defaultLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signs in with the bundled credentials on the ordinary, non-SSO path.
                signIn(getString(R.string.default_user_name), getString(R.string.default_password), false);
            }
        });

        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                CommonUtil.Companion.getReadMediaPermission(),
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.GET_ACCOUNTS
        };

        // FOR DEVICE ID //
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // With READ_PHONE_STATE already granted the device id is set up now; otherwise it is
            // set up in onRequestPermissionsResult after the request below.
            mServerProxy.initialDeviceIdWithPermission();
            mDeviceId = mServerProxy.getDeviceId();
        }

        // Only asks when at least one permission is missing, and requestPermissions then narrows
        // the request to the missing ones.
        if (!checkPermissions(permissions)) {
            requestPermissions(permissions);
        }

        mUsername = findViewById(R.id.username);
        String userEmail = mSharedPrefs.getString("username", "");

        // The last username is filled in only for ES builds and only when one was saved.
        if (!userEmail.equals("") && EMApplication.getInstance().isAppEs()) {
            mUsername.setText(userEmail);
        }

        mPassword = findViewById(R.id.password);
        mServerName = findViewById(R.id.server_name);
        mSignIn = findViewById(R.id.btn_sign_in);
        mLinearLayout = findViewById(R.id.login_layout);
        mForgotUsername = findViewById(R.id.btn_forgot_username);

        ImageView loginImage = findViewById(R.id.iv_login_image);

        // White-label builds hide the trial button, fix the server to the bundled default, hide
        // the server field and restyle the logo and sign-in button.
        if (mIsWhiteLabel) {
            hideTrialAccount();
            mServerName.setText(getResources().getString(R.string.default_server_name));
            mServerNameLayout.setVisibility(View.GONE);
            mServerName.setVisibility(View.GONE);

            // Change the mothership image.
            loginImage.setImageDrawable(null);
            loginImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The value 1 equals Gravity.CENTER_HORIZONTAL, which centres the logo in the parent
            // LinearLayout.
            parentParams.gravity = 1;
            // applyDimension turns 20dp into pixels and the cast truncates; at density 2.0 the
            // bottom margin is 40px, at 1.5 it is 30px.
            parentParams.setMargins(0, 0, 0, (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
            loginImage.setLayoutParams(parentParams);

            LinearLayout.LayoutParams signInParams = new LinearLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            signInParams.setMargins(0, (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()), 0, 0);
            signInParams.gravity = 1;
            mSignIn.setLayoutParams(signInParams);

            // 40dp by 150dp for the sign-in button; on a density 3.0 screen this gives 120px high
            // and 450px wide.
            int convertedHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    40, getResources().getDisplayMetrics());
            int convertedWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    150, getResources().getDisplayMetrics());
            // These writes change the params object that was just set on the button, so they have
            // to come after setLayoutParams above.
            mSignIn.getLayoutParams().height = convertedHeight;
            mSignIn.getLayoutParams().width = convertedWidth;

            loginImage.setBackgroundResource(R.drawable.exzact_icon);

            // Tapping the logo 15 times reveals the server name field.
            loginImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWhiteLabelIconClicks++;

                    // An equality test rather than a greater-or-equal test, so the field is made
                    // visible on tap fifteen and later taps change nothing.
                    if (mWhiteLabelIconClicks == 15) {
                        mServerNameLayout.setVisibility(View.VISIBLE);
                        mServerName.setVisibility(View.VISIBLE);
                    }
                }
            });


            mServerName.setText(getResources().getString(R.string.default_server_name));

            // The SSO button exists only in white-label builds with the SSO flag; otherwise
            // mSsoSignIn stays null.
            if (mIsSso) {
                mSsoSignIn = findViewById(R.id.btn_sso_sign_in);
                mSsoSignIn.setVisibility(View.VISIBLE);
                TextView or = findViewById(R.id.tv_or);
                or.setVisibility(View.VISIBLE);

                mSsoSignIn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With useSso true, signIn ignores the username and password and goes
                        // straight to the SSO page.
                        signIn(getUserName(), mPassword.getText().toString(), true);
                    }
                });
            }
        } else {
            // Ordinary builds put the saved server name back in the form unless this is a first
            // run; the trial button is hidden when that server differs from the bundled default.
            if (!mIsFirstTime) {
                String defaultServerName = getResources().getString(R.string.default_server_name);
                String serverNameText = mSharedPrefs.getString("serverName", defaultServerName);

                if (!serverNameText.equals(defaultServerName)) {
                    hideTrialAccount();
                }

                mServerName.setText(serverNameText);
            }
        }

        // Only determine if it's signed in if there's a username and password.
        String username = mSharedPrefs.getString("username", "");
        String password = mSharedPrefs.getString("password", "");

        // mIsSignedIn also becomes true when both a username and a password are stored, even if
        // "signedIn" was false.
        if (!username.equals("") && !password.equals("")) {
            mIsSignedIn = true;
        }

        mSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn(getUserName(), mPassword.getText().toString(), false);
            }
        });

        mServerName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Go on the keyboard while in the server field signs in; returning false
                // leaves the action unconsumed, so the system still runs its default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    signIn(getUserName(), mPassword.getText().toString(), false);
                }
                return false;
            }
        });

        // The trial screen's result comes back to onActivityResult under FREE_TRIAL_REQUEST_CODE.
        findViewById(R.id.btn_free_trial).setOnClickListener(v -> startActivityForResult(new Intent(this, FreeTrialActivity.class), FREE_TRIAL_REQUEST_CODE));

        mForgotUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty server field falls back to the saved "serverName", and then to the
                // bundled default server.
                String server = mServerName.getText().toString();

                if (server.equals("")) {
                    server = mSharedPrefs.getString("serverName", getResources().getString(R.string.default_server_name));
                }

                try {
                    String url = "https://" + server + "/exzact/resetPassword.php";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } catch (ActivityNotFoundException exception) {
                    Snackbar.make(v, R.string.no_browser_to_open_page, Snackbar.LENGTH_LONG)
                            .show();
                }
            }
        });
    }

    /** The trial sign-up is only offered by the ordinary build on the default server. */
    private void hideTrialAccount() {
        findViewById(R.id.btn_free_trial).setVisibility(View.GONE);
    }

    private String getUserName() {
        String username = mUsername.getText().toString();

        if (getResources().getBoolean(R.bool.prefs_lowercase_username)) {
            username = mUsername.getText().toString().toLowerCase();
        }

        boolean shouldTrim = getResources().getBoolean(R.bool.prefs_trim_username);

        if (shouldTrim) {
            username = username.trim();
        }

        return username;
    }

    /**
     * Hides the keyboard, then either launches the SSO web flow under request code 4 or checks the
     * form and passes the credentials to the view model.
     */
    private void signIn(String username, String password, boolean useSso) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSignIn.getWindowToken(), 0);

        if (useSso) {
            Intent i = new Intent(mContext, SingleSignOnActivity.class);
            i.putExtra("URL", "https://" + getString(R.string.default_server_name) + "/exzact/ssoLogin.php?login=1");
            startActivityForResult(i, 4);
        } else {
            mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            String server = mServerName.getText().toString();
            server = server.trim();
            // Trims and then strips every whitespace run; " my server.com " becomes
            // "myserver.com".
            server = server.replaceAll("\\s+", "");

            // Any empty field shows a snackbar and sends nothing, leaving the button enabled.
            if (username.equals("") || password.equals("") || server.equals("")) {
                String noPassOrUserBlank = mContext.getResources().getString(R.string.enter_username_pass);
                showSnackBar(mLinearLayout, noPassOrUserBlank, false);
            } else {
                // Disabled so that repeated taps cannot start more requests; the login event
                // observer and onCredentialsChecked enable it again.
                mSignIn.setEnabled(false);
                String versionName = "";
                String appName = "";

                // If the package lookup fails, the version and app name stay as empty strings and
                // the login still goes ahead.
                try {
                    versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
                    ApplicationInfo applicationInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), 0);
                    appName = (String) mContext.getPackageManager().getApplicationLabel(applicationInfo);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                mLoginViewModel.loginApi(username, password, "https://" + server, new LoginParams(mServerProxy.getDeviceId(), Build.MODEL, Build.VERSION.RELEASE, appName,
                        versionName, IformFirebaseMessagingService.getToken_2(this), null, null));
            }
        }
    }

    /*
    Function used to check if the device has been granted certain runtime permissions.
    */
    public boolean checkPermissions(String[] permissions) {
        // Returns false at the first permission not granted and true only when all are granted; an
        // empty array gives true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 4: // SSO Login
                // On a successful SSO the server name from the field is saved, the user is marked
                // signed in, failed attempts are reset and the database is opened before the main
                // screen; any other result leaves the user on this screen.
                if (resultCode == Activity.RESULT_OK) {
                    SharedPreferences.Editor editor = mSharedPrefs.edit();
                    String server = mServerName.getText().toString();
                    editor.putString("serverName", server);
                    editor.putBoolean("signedIn", true);
                    editor.putInt("invalid_attempts", 0);
                    editor.apply();
                    EMApplication.getInstance().openDatabase(true);
                    openMainScreen();
                }
                break;
            case FREE_TRIAL_REQUEST_CODE:
                // Any returned intent counts, but the email is only filled in when both the "eula"
                // and "privacy" preferences are true; otherwise a not-accepted message is shown.
                if (data != null) {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                    boolean agreedToEula = sharedPreferences.getBoolean("eula", false);
                    boolean agreedToPP = sharedPreferences.getBoolean("privacy", false);

                    if (agreedToEula && agreedToPP) {
                        // Get the username from the activity.
                        String userName = data.getStringExtra("email_extra");
                        // The snackbar gets an Open action that launches an email app, so the user
                        // can read the confirmation mail.
                        mUsername.setText(userName);

                        String checkEmailText = getResources().getString(R.string.check_email);
                        showSnackBar(mLinearLayout, checkEmailText, true);
                    } else {
                        String notAccepted = getResources().getString(R.string.not_accepted);
                        showSnackBar(mLinearLayout, notAccepted, false);
                    }
                }
                break;
        }
    }

    /**
     * Forwards the launching intent's extras and data to FormsActivity, marks the launch as coming
     * from this screen, records the login time through UserTimeoutHelper and closes the login
     * screen.
     */
    private void openMainScreen() {
        Intent intent = new Intent(mContext, FormsActivity.class);
        Intent incomingIntent = getIntent();

        if (incomingIntent != null) {
            if (incomingIntent.getExtras() != null) {
                intent.putExtras(incomingIntent.getExtras());
            }
            if (incomingIntent.getData() != null) {
                intent.setData(incomingIntent.getData());
            }
        }

        intent.putExtra(LOGGED_INTO_APP_FROM_LOGIN_SCREEN, true);

        startActivity(intent);
        UserTimeoutHelper.INSTANCE.saveUserLoginTime();
        this.finish();
    }

    /**
     * Chooses a path by the exact response message: "Login Successful" means online success,
     * "offline" or "Network Error" means an offline attempt, and anything else is treated as a
     * server error.
     */
    @Override
    public void onCredentialsChecked(ZCLoginResponse response) {
        mSignIn.setEnabled(true);
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        String server = mServerName.getText().toString();
        server = server.trim();
        server = server.replaceAll("\\s+", "");
        // Read here because only non-ES builds keep a hashed password for offline checks.
        boolean isEs = getResources().getBoolean(R.bool.prefs_is_es);

        //Successful pass of email/password from server, now attempt that password as the SQLCipher password.
        if (response.getResponseMessage().equals("Login Successful")) {
            try {
                editor.putBoolean("signedIn", true);
                editor.putString("username", response.getUsername());

                //Only save the username's hashed password if the app isn't an ES app.
                if (!isEs) {
                    // The hash is stored under a key equal to the username, which is the entry the
                    // offline branch later looks up with contains and validatePassword.
                    editor.putString(response.getUsername(), EncryptLoginPassword.generateHashedPassword(response.getPassword()));
                }

                editor.putString("password", response.getPassword());
                editor.putString("serverName", server);
                editor.putInt("invalid_attempts", 0);
                // The preferences are applied before the database is touched, so they already hold
                // the new session if opening or testing the database throws.
                editor.apply();
                // The server-confirmed password becomes the last good password before the database
                // is opened and tested with it.
                EMApplication.getInstance().setLastGoodPassword(response.getPassword());
                EMApplication.getInstance().openDatabase(true);
                EMApplication.getInstance().testDatabasePassword(response.getPassword());
                openMainScreen();
            } catch (SQLiteException e) {
                // Opening or testing the database with the new password failed, so the user is
                // asked for the earlier password; the answer returns in onOldPasswordEntered,
                // which rekeys the database to the new one.
                OldPasswordDialogFragment opd = new OldPasswordDialogFragment();
                opd.setCancelable(false);
                opd.show(getSupportFragmentManager(), "old_password_dialog_fragment");
            } catch (NoSuchAlgorithmException e) {
                Log.e("LoginActivity", e.getMessage());
            } catch (InvalidKeySpecException e) {
                Log.e("LoginActivity", e.getMessage());
            }

        } else if (response.getResponseMessage().equals("offline") || response.getResponseMessage().equals("Network Error")) {
            //If ES app only have one user and that user should be able to log in offline if they've logged in offline before.
            try {
                // Offline access in non-ES builds needs a stored hash under the username; with no
                // such entry nothing happens and no message is shown.
                if (!EMApplication.getInstance().isAppEs()) {
                    String savedPass;
                    if (mSharedPrefs.contains(response.getUsername())) {
                        savedPass = mSharedPrefs.getString(response.getUsername(), "");

                        //Check if the email/password combo was stored before, if so do a bit more verification before granting access for offline usage.
                        if (EncryptLoginPassword.validatePassword(response.getPassword(), savedPass)) {
                            editor.putBoolean("signedIn", true);
                            editor.putString("username", response.getUsername());
                            editor.putString("serverName", server);
                            editor.putInt("invalid_attempts", 0);
                            editor.putString("password", response.getPassword());
                            editor.apply();
                            EMApplication.getInstance().openDatabase(true);
                            openMainScreen();
                        } else {
                            String invalidUsernamePass = getString(R.string.invalid_username_pass);
                            showSnackBar(mLinearLayout, invalidUsernamePass, false);
                        }
                    }
                } else { //It is an ES app so attempt the entered password against the SQLCipher database
                    // ES builds skip the hash check: the entered password is tested against the
                    // database, and a SQLiteException shows the invalid username or password
                    // message.
                    editor.putBoolean("signedIn", true);
                    editor.putString("username", response.getUsername());
                    editor.putString("serverName", server);
                    editor.putInt("invalid_attempts", 0);
                    editor.putString("password", response.getPassword());
                    editor.apply();
                    EMApplication.getInstance().setLastGoodPassword(response.getPassword());
                    EMApplication.getInstance().openDatabase(true);
                    EMApplication.getInstance().testDatabasePassword(response.getPassword());
                    openMainScreen();
                }
            } catch (SQLiteException e) {
                String invalidUsernamePass = getString(R.string.invalid_username_pass);
                showSnackBar(mLinearLayout, invalidUsernamePass, false);
            } catch (NoSuchAlgorithmException e) {
                String err = e.getMessage();
            } catch (InvalidKeySpecException e) {
                String err = e.getMessage();
            }
        } else {
            //response message is neither the valid login response or the offline/network error, usually a server error at this point
            if (response.getResponseCode() == LocalResponse.Failure.SSO_AUTH_REQUIRED) {
                if (mIsSso) {
                    Intent i = new Intent(this, SingleSignOnActivity.class);
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    i.putExtra("URL", "https://" + getString(R.string.default_server_name) + "/exzact/ssoLogin.php?login=1");
                    startActivityForResult(i, 4);
                } else {
                    String genericError = new ServerResponseHandler().handleResponse(response.getResponseMessage());
                    showSnackBar(mLinearLayout, genericError, false);
                }
            } else {
                String genericError = new ServerResponseHandler().handleResponse(response.getResponseMessage());
                showSnackBar(mLinearLayout, genericError, false);
            }
        }
    }

    /**
     * Shows a snackbar that stays until acted on, with text up to five lines; checkEmail chooses a
     * green Open action that launches an email app, and otherwise a red Dismiss action.
     */
    private void showSnackBar(View view, String message, boolean checkEmail) {
        Snackbar snackBar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);

        // Limit the snackBar text to five lines.
        View snackBarView = snackBar.getView();
        TextView text = snackBarView.findViewById(com.google.android.material.R.id.snackbar_text);
        text.setMaxLines(5);

        if (checkEmail) {
            snackBar.setActionTextColor(Color.GREEN);
            snackBar.setAction(R.string.open, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open the email activity after clicking this button.
                    Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
                    startActivity(intent);
                }
            });
        } else {
            snackBar.setActionTextColor(Color.RED);
            snackBar.setAction(R.string.dismiss, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackBar.dismiss();
                }
            });
        }

        snackBar.show();
    }

    // Function used to request all of the permissions that the app needs.
    public void requestPermissions(String[] permissions) {
        // Collects only the permissions not yet granted and asks for them with request code 12,
        // which onRequestPermissionsResult checks for.
        List<String> listPermissionsNeeded = new ArrayList<>();

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(permission);
            }
        }

        ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 12);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Replace with a switch for requestCodes if/when more are used.
        if (requestCode == 12) {
            // An empty result array means the request was cancelled, so nothing is done.
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];

                    switch (permission) {
                        // The device id is set up in both cases, with or without phone-state
                        // access, so mDeviceId is filled after this result either way.
                        case Manifest.permission.READ_PHONE_STATE:
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                mServerProxy.initialDeviceIdWithPermission();
                                mDeviceId = mServerProxy.getDeviceId();
                            } else {
                                mServerProxy.initialDeviceIdWithoutPermission();
                                mDeviceId = mServerProxy.getDeviceId();
                            }
                            break;
                        case Manifest.permission.ACCESS_COARSE_LOCATION:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Stops the transition timer and closes the database each time this screen comes to the
        // front, so each path out of it opens the database again before leaving.
        super.onResume();

        EMApplication.getInstance().stopActivityTransitionTimer();
        EMApplication.getInstance().closeDatabase();
    }

    @Override
    public void onOldPasswordEntered(String oldPassword) {
        String newPassword = EMApplication.getInstance().getLastGoodPassword();
        Timber.d("Old password entered, rekeying database");

        try {
            // The database opens with the old password entered by the user and is then rekeyed to
            // the new one; a wrong old password throws SQLiteException and only shows a snackbar.
            EMApplication.getInstance().setLastGoodPassword(oldPassword);
            EMApplication.getInstance().openDatabase(true);
            DatabaseHelper.rekeyEncryptedDatabase(newPassword);

            openMainScreen();
        } catch (SQLiteException e) {
            String wrongPassword = getString(R.string.wrong_rekey_password);
            showSnackBar(mLinearLayout, wrongPassword, false);
        }
    }

    @Override
    public void onDialogClosed(boolean switchUser, String lastGoodPassword) {
        if (switchUser) {
            Util.switchUser(this);
        } else {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("invalid_attempts", 0);
            editor.apply();

            EMApplication.getInstance().setLastGoodPassword(lastGoodPassword);
            EMApplication.getInstance().openDatabase(true);
            // The lookup uses the same tag that onCreate used to show the dialog; it is null when
            // the dialog is not attached.
            DialogFragment cp = (ChallengePasswordDialogFragment) getSupportFragmentManager().findFragmentByTag(CHALLENGE_FRAG_TAG);

            if (cp != null) {
                cp.dismiss();
            }

            openMainScreen();
        }
    }

    @Override
    public void onDeleteDatabase() {
        // Asks for confirmation first; the message travels in the fragment arguments under
        // "alert_fragment_message_key", and OK leads to onAlertDialogOk.
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        String message = getString(R.string.clear_database_message);

        Bundle args = new Bundle();
        args.putString("alert_fragment_message_key", message);
        alertDialogFragment.setArguments(args);
        alertDialogFragment.show(getSupportFragmentManager(), "alert_dialog_fragment");
    }

    @Override
    public void onAlertDialogOk() {
        // Deletes the database, then the user's media by passing the parent directory of the media
        // folder.
        DatabaseHelper.deleteDatabase();

        DatabaseHelper.deleteMediaFilesForUser(EMApplication.getInstance().getMediaFolder().getParentFile());
    }

    @Override
    public void onAlertDialogCancel() {
        // Do nothing
    }

    @Override
    public void onTenInvalidAttempts() {
        // The new LoginActivity is created only after this callback returns on the main thread,
        // and apply() updates the in-memory preferences at once, so the new screen starts with all
        // default preferences cleared.
        startActivity(new Intent(this, LoginActivity.class));
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();

        finish();
    }

    @Override
    public void onTimerFinished() {
        // Do nothing
    }
}
