/*
 * A launch screen that forwards straight to LoginActivity, carrying over the launching intent's
 * extras and data URI, and then finishes.
 */
package com.dalledor.apps.iform.core.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.dalledor.apps.iform.core.R;

public class SplashActivity extends Activity {
	/**
	 * Set after the first launch; being static, it stays set for the life of the process.
	 */
	static boolean sIsInitialized;
	private boolean mIsSso;
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mIsSso = getResources().getBoolean(R.bool.prefs_sso_flag);
		mContext = this;

		startApp();
		sIsInitialized = true;
	}

	/**
	 * Returns true below Android M or when the context or the permissions are null. Otherwise it
	 * returns false at the first permission not granted.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
		if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M && context != null && permissions != null) {
			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

	private void startApp(){
		Intent intent = new Intent(mContext, LoginActivity.class);
		Intent originalIntent = getIntent();
		if (originalIntent != null) {
			if (originalIntent.getExtras() != null) intent.putExtras(originalIntent.getExtras());
			if (originalIntent.getData() != null) intent.setData(originalIntent.getData());
		}
		startActivity(intent);
		// Finishing removes the splash screen from the back stack.
		finish();
	}
}
