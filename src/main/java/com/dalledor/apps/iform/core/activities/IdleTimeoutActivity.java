/*
 * Base screen that locks the app after inactivity and brands the status bar with the company
 * color. onCreate loads company info for the color, sends the user to the splash screen if the app
 * is not initialized, and builds the idle timer; the other lifecycle methods use that timer, so
 * onCreate must run first. Each resume or user touch restarts the timer, and pause or stop halts
 * it. When it fires, or when an ES build resumes from the background, the database is closed and a
 * non-cancelable password dialog is shown once. The dialog's callbacks either switch user, reopen
 * the database and restart the timer, or after ten failures wipe preferences and go to login.
 */
package com.dalledor.apps.iform.core.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceManager;

import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCCompanyInfo;
import com.dalledor.apps.iform.core.dialogFragments.ChallengePasswordDialogFragment;
import com.dalledor.apps.iform.core.interfaces.IdleTimeoutCallback;
import com.dalledor.apps.iform.core.repositories.RepositoriesObject;
import com.dalledor.apps.iform.core.util.IdleTimeoutTimer;
import com.dalledor.apps.iform.core.util.Util;
import com.dalledor.apps.iform.core.viewmodels.IdleTimeoutViewModel;
import com.dalledor.apps.iform.core.viewmodels.IdleTimeoutViewModelFactory;

public class IdleTimeoutActivity extends AppCompatActivity implements IdleTimeoutCallback {

    public static final String CHALLENGE_FRAG_TAG = "challenge_pass";
    protected IdleTimeoutTimer mIdleTimeoutTimer;
    public IdleTimeoutViewModel mIdleTimeoutViewModel;

    public void createTimer(){
        mIdleTimeoutTimer = null;
        boolean isEs = getResources().getBoolean(R.bool.prefs_is_es);
        // The timer reports back through this activity's callback methods, and the prefs_is_es
        // flag and the delay below are both read when it is built.
        mIdleTimeoutTimer = new IdleTimeoutTimer(this,isEs,getTimeoutDelay());
    }


    public long getTimeoutDelay(){
       // Multiplies the company idle timeout by 1000 to get the delay; for example 300 gives
       // 300000.
       return (ZCCompanyInfo.getSharedCompanyInfo().getAppIdleTimeout() * 1000);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIdleTimeoutViewModel = ViewModelProviders.of(this, new IdleTimeoutViewModelFactory(RepositoriesObject.INSTANCE)).get(IdleTimeoutViewModel.class);
        mIdleTimeoutViewModel.getCompanyData().observe(this, new Observer<ZCCompanyInfo>() {
            @Override
            public void onChanged(ZCCompanyInfo zcCompanyInfo) {
                updateColors(zcCompanyInfo);
            }
        });
        // The observer is registered before loading, so the loaded company data reaches
        // updateColors.
        mIdleTimeoutViewModel.loadCompanyInfo();
        // The splash screen is started on top of this one, while creation here still continues.
        if(!SplashActivity.sIsInitialized){
            Intent i = new Intent(IdleTimeoutActivity.this, SplashActivity.class);
            startActivity(i);
        }
        createTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        mIdleTimeoutTimer.stopTimer();
        // Update activity transition timer
        EMApplication.getInstance().startActivityTransitionTimer();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Start/restart the timer (only if this is applicable)
        // If travelling within the app then we don't close the database
        if (EMApplication.getInstance().mWasInBackground &&
                getResources().getBoolean(R.bool.prefs_is_es)) {
            EMApplication.getInstance().closeDatabase();
            // Looking up the dialog by tag prevents a second copy when one is already showing.
            ChallengePasswordDialogFragment fragment = (ChallengePasswordDialogFragment) getSupportFragmentManager().findFragmentByTag(CHALLENGE_FRAG_TAG);
            if (fragment == null) {
                showChallengePass();
            }
        }
        else if(getIntent().hasExtra("logged_into_app")){
            mIdleTimeoutTimer.stopTimer();
        } else{
            mIdleTimeoutTimer.startTimer();
        }
        // Reset the activity transition timer in case they return back into the activity
        EMApplication.getInstance().stopActivityTransitionTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        mIdleTimeoutTimer.stopTimer();

    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any touch or key restarts the countdown from its full delay.
        mIdleTimeoutTimer.startTimer();

    }

    @Override
    public void onDialogClosed(boolean hasSwitchedUsers, String password) {

        // If the user selected "Other User"
        if (hasSwitchedUsers) {
            // Reset the username/password and go to Login screen
            Util.switchUser(IdleTimeoutActivity.this);
        } else {
            // If the user has entered the correct password then reset the cycle count

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();

            // A correct password resets the failed-attempt count kept in default preferences.
            editor.putInt("invalid_attempts", 0);
            editor.apply();

            // Save the password for background use only
            EMApplication.getInstance().setLastGoodPassword(password);
            // The database is reopened only after the good password is stored, and then the timer
            // restarts.
            EMApplication.getInstance().openDatabase(true);
            mIdleTimeoutTimer.startTimer();
            ChallengePasswordDialogFragment fragment = (ChallengePasswordDialogFragment) getSupportFragmentManager().findFragmentByTag(CHALLENGE_FRAG_TAG);
            fragment.dismiss();

        }
    }

    @Override
    public void onTenInvalidAttempts() {
        // Display the login screen
        Intent i = new Intent(IdleTimeoutActivity.this, LoginActivity.class);
        startActivity(i);

        // Remove the username and password from storage
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        // clear() empties the whole default preferences file, including the attempt count, not
        // only the stored credentials.
        editor.clear();
        editor.apply();

        finish();
    }

    /**
     * Called when the idle timer finishes
     */
    @Override
    public void onTimerFinished() {
        EMApplication.getInstance().closeDatabase();
        ChallengePasswordDialogFragment fragment = (ChallengePasswordDialogFragment) getSupportFragmentManager().findFragmentByTag(CHALLENGE_FRAG_TAG);
        // Skips showing the dialog when one is already attached, for example after a resume has
        // shown it.
        if (fragment == null) {
            showChallengePass();
        }
    }

    public void showChallengePass() {
        ChallengePasswordDialogFragment fragment = new ChallengePasswordDialogFragment();
        // Non-cancelable, so back or an outside touch cannot get past the password prompt.
        fragment.setCancelable(false);
        fragment.show(getSupportFragmentManager(), CHALLENGE_FRAG_TAG);
    }

    public void updateColors(ZCCompanyInfo companyInfo) {
        Window window = getWindow();
        // Removing translucency and drawing system bar backgrounds are both needed for
        // setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(companyInfo.getBaseColorInt());

    }


}
