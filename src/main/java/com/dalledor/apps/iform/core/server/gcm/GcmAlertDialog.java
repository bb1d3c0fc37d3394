/*
 * Activity shown as a dialog: it displays the launching intent's "alert" extra, tints its title
 * bar with the shared company colors, and clears EMApplication's mWasInBackground flag when closed
 * with the back button or the Done handler.
 */
package com.dalledor.apps.iform.core.server.gcm;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCCompanyInfo;

public class GcmAlertDialog extends Activity {

    @Override
    public void onBackPressed() {
        EMApplication.getInstance().mWasInBackground = false;
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside don't close it, so closing goes through the back button or the Done
        // handler, and both clear the flag.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.dialog_notification);
        TextView messageText = (TextView) findViewById(R.id.dialog_notification_message);
        messageText.setText(getIntent().getStringExtra("alert"));
        // Any failure while theming is swallowed, and the dialog keeps the layout's own colors.
        try {
            findViewById(R.id.titlebar).setBackgroundColor(ZCCompanyInfo.getSharedCompanyInfo().getBaseColorInt());
            ((TextView) findViewById(R.id.dialog_title)).setTextColor(ZCCompanyInfo.getSharedCompanyInfo().getTopTextColorInt());
        } catch (Exception e) {
        }
    }

    public void onDoneClick(View view) {
        EMApplication.getInstance().mWasInBackground = false;
        finish();
    }

}
