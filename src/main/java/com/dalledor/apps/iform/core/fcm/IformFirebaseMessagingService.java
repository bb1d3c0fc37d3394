/*
 * Handles push messaging for the app: it keeps the device token in private preferences and in the
 * server proxy, and turns incoming messages into a system notification, an in-app alert dialog or
 * a notification-centre entry. A new token from the service is stored and then uploaded through
 * FcmTokenService. getToken_2 reads the stored token and, if none is stored yet, starts an
 * asynchronous fetch that fills the same preference later. onMessageReceived picks the message
 * text and hands it to sendNotification, which decides where a tap leads and posts on one fixed
 * channel and id.
 */
package com.dalledor.apps.iform.core.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.dalledor.apps.iform.core.Constants;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.activities.FormsActivity;
import com.dalledor.apps.iform.core.activities.SplashActivity;
import com.dalledor.apps.iform.core.data.ZCNotificationCenter;
import com.dalledor.apps.iform.core.mnc.NotificationActivity;
import com.dalledor.apps.iform.core.repositories.SharedPreferenceRepository.AndroidSharedPreferenceRepository;
import com.dalledor.apps.iform.core.server.ServerProxy;
import com.dalledor.apps.iform.core.server.gcm.GcmAlertDialog;

import timber.log.Timber;

import unnamed.ChannelFactory;
import unnamed.ChannelInitializer;

public class IformFirebaseMessagingService extends FirebaseMessagingService {
    public static final String ASSIGNED_RECORD_CHANNEL_ID = "assigned_record_notification_channel";
    public static final String NOTIFICATION_EVENT_NAME = "event_received_notification";
    public static final String NOTIFICATION_EXTRA = "Notification";
    public static final String NOTIFICATION_KEY_MESSAGE ="alert";

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);

        // The proxy gets the token before the upload service starts, and the preference copy lets
        // getToken_2 return it later without asking Firebase again.
        ServerProxy.getInstance().setDeviceGcmRegistrationId(token);
        writeTokenToSharedPrefs(this, token);
        startService(new Intent(this, FcmTokenService.class).putExtra(FcmTokenService.EXTRA_FCM_TOKEN, token));
    }

    public static void storeToken(Context context, String token) {
        writeTokenToSharedPrefs(context, token);
    }

    /**
     * Returns the stored token at once, or the empty string if none is stored. In that case the
     * fetched token arrives only through the success listener, which stores it for a later call,
     * so the first caller still gets the empty string.
     */
    public static String getToken_2(final Context context) {
        String token = getTokenFromSharedPrefs(context);
        if (token.equals("")) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                // On failure onSuccess is not called and nothing is stored, so the
                                // next call with an empty preference starts another fetch.
                                Timber.w(task.getException(), "Fetching FCM token failed");
                            }
                        }
                    })
                    .addOnSuccessListener(new OnSuccessListener<String>() {
                        @Override
                        public void onSuccess(String token) {
                            ServerProxy.getInstance().setDeviceGcmRegistrationId(token);
                            storeToken(context, token);
                        }
                    });
        }

        return token;
    }

    private static String getTokenFromSharedPrefs(final Context context) {
        // Reads and writes use the same private file and the key from resources, so a token
        // written by either path is the one read back here.
        SharedPreferences prefs = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        String token = prefs.getString(context.getResources().getString(R.string.key_messaging_token), "");

        return token;
    }

    private static void writeTokenToSharedPrefs(final Context context, final String token) {
        SharedPreferences prefs = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        prefs.edit().putString(context.getResources().getString(R.string.key_messaging_token), token).apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        AndroidSharedPreferenceRepository sharedPreferenceRepo = new AndroidSharedPreferenceRepository(this, Constants.PREFERENCE_FILE_DEFAULT);
        NotificationHelper notificationHelper = new NotificationHelper(sharedPreferenceRepo, this);

        // If the helper reports notifications as off, the whole message is dropped, including the
        // notification-centre insert.
        if (notificationHelper.areEnabled()) {
            String msg = null;

            if (remoteMessage.getNotification() != null) {
                msg = remoteMessage.getNotification().getBody();
            }

            Timber.d("notification body: " + msg);

            // A data payload overrides the notification body: msg becomes the "alert" value, which
            // is null if that key is absent. A data message without it therefore shows no system
            // notification, even when a body was present.
            if (remoteMessage.getData().size() > 0) {
                msg = remoteMessage.getData().get(NOTIFICATION_KEY_MESSAGE);
                boolean notificationCheckOff = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(this.getString(R.string.prefs_key_mnc_notifications), getResources().getBoolean(R.bool.prefs_default_mnc_notifications));
                // With the notification centre on, the data payload becomes a centre row and open lists get it live.
                if (notificationCheckOff) {
                    // The whole data map is serialised to JSON so the centre row keeps every key,
                    // and the same object is both stored and broadcast.
                    ZCNotificationCenter.ZCNotification notification = new ZCNotificationCenter.ZCNotification(new Gson().toJson(remoteMessage.getData()));
                    ZCNotificationCenter.Companion.insertIntoTempStorage(notification);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NOTIFICATION_EVENT_NAME).putExtra(ZCNotificationCenter.CONTENT_DATA, notification));
                }
            }

            Timber.d("msg: " + msg);
            // No system notification is posted while NotificationActivity is showing.
            if (msg != null && !NotificationActivity.Companion.isActive()) {
                sendNotification(msg);
            }
        }
    }

    private void sendNotification(String messageBody) {
        Intent intent;
        // While FormsActivity is showing, the tap intent carries no message and only brings the
        // app forward, because the alert dialog below shows the text. Otherwise the message rides
        // along as NOTIFICATION_EXTRA for SplashActivity.
        if (FormsActivity.isActive()) {
            intent = new Intent(this, SplashActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent(this, SplashActivity.class);
            intent.putExtra(NOTIFICATION_EXTRA, messageBody);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }

        PendingIntent pendingIntent;
        // Android 12 and later require an explicit mutability flag, so immutable is used there and
        // one-shot on older versions. Request code 0 with FLAG_UPDATE_CURRENT keeps a single
        // pending intent whose extras each new message replaces.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0 /*request code*/, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0 /*request code*/, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, ASSIGNED_RECORD_CHANNEL_ID)
                        .setContentTitle(this.getString(R.string.notice))
                        .setSmallIcon(R.drawable.icon)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        if (FormsActivity.isActive() && !NotificationActivity.Companion.isActive()) {
            // show alert if user is currently in FormsActivity
            Intent alertIntent = new Intent(this, GcmAlertDialog.class);
            // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
            alertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            alertIntent.putExtra(NOTIFICATION_KEY_MESSAGE, messageBody);
            startActivity(alertIntent);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O, where a notification on a missing channel is not
        // shown. The channel is created before every notify, with the same id the builder uses;
        // creating an existing channel again only updates its name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.new_assigned_record_channel_name);
            String description = getString(R.string.new_assigned_record_channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            ChannelInitializer.initialize();
            NotificationChannel notificationChannel = ChannelFactory.create(ASSIGNED_RECORD_CHANNEL_ID, name, importance);
            notificationChannel.setDescription(description);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The fixed id 0 makes each new message replace the previous notification instead of
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
