/*
 * Background worker that takes a messaging token from the intent extra EXTRA_FCM_TOKEN and uploads
 * it through the shared ServerProxy instance. Upload failures are only logged, and an intent
 * without the extra passes a null token on.
 */
package com.dalledor.apps.iform.core.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.dalledor.apps.iform.core.server.ServerProxy;

import org.xmlrpc.android.XMLRPCException;

public class FcmTokenService extends IntentService {
    public static final String EXTRA_FCM_TOKEN = "fcm_token";

    public FcmTokenService() {
        super("FcmTokenService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent != null) {
            String fcmToken = intent.getStringExtra(EXTRA_FCM_TOKEN);
            ServerProxy proxy = ServerProxy.getInstance();
            try {
                proxy.sendFcmTokenToServer(fcmToken);
            } catch (XMLRPCException e) {
                // The failed token is not retried here; it is sent again only when another intent
                // starts this service.
                Log.e("FcmTokenService", e.getMessage(), e);
            }
        }
    }
}
