/*
 * Sends diagnostics on a worker thread: after a server login it uploads the app's database file to
 * S3, and if that worked, the media folder tree and the log files, then posts a summary of device,
 * account and upload counts to a Slack webhook. setup builds the per-request S3 paths in mBucket,
 * mMedia and mLogs, and these must be set before any upload method runs. uploadMedia resets
 * uploadCount and successCount, and the recursive uploadAllFiles advances them. Progress goes out
 * as MESSAGE_CALLBACK_FILTER broadcasts and the single outcome as a RETURN_CALLBACK_FILTER
 * broadcast.
 */
package com.dalledor.apps.iform.core.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3Client;
import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.PageEditControllerIdlingResource;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.database.DatabaseHelper;
import com.dalledor.apps.iform.core.server.ServerProxy;
import com.dalledor.apps.iform.core.util.AmazonS3Util;
import com.dalledor.apps.iform.core.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlrpc.android.XMLRPCException;

import timber.log.Timber;

/**
 * <p>
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p>
 */
public class DbUploadIntentService extends IntentService {

    // Create a broadcast message to send to the activity to provide feedback
    public static final String MESSAGE_CALLBACK_FILTER = "com.dalledor.app.iform.core.DbUploadIntentService.MESSAGE_CALLBACK";

    public static final String EXTRA_MESSAGE = "extra_message_from_upload_service";

    public static final String RETURN_CALLBACK_FILTER = "com.dalledor.app.iform.core.DbUploadIntentService.RETURN_CALLBACK";

    public static final String EXTRA_RETURN_MESSAGE = "extra_exception_message_from_upload_service";

    public static final String EXTRA_REASON = "extra_reason";
    private String mLogs;
    private String mMedia;
    private static final String BUCKET_BASE = "mobile-client-logs-2018/Android-db-files";
    private String mBucket = BUCKET_BASE;
    /**
     * Counts of files started and files stored in the current request; uploadMedia resets both.
     */
    int uploadCount = 0;
    int successCount = 0;

    public DbUploadIntentService() {
        super("DbUploadIntentService");
    }


    /**
     * Counts regular files under directory depth-first, passing the running total through each
     * recursive call. Directories add nothing, and a directory that can't be listed adds zero. For
     * media/a.jpg, media/sub/b.jpg and media/sub/c.png, starting at 0 gives 3.
     */
    private int getAllMediaFileCount(File directory, int count) {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    count = getAllMediaFileCount(file, count);
                } else {
                    count++;
                }
            }
        }
        return count;
    }


    private void publishProgress(String message) {
        Intent intent = new Intent(MESSAGE_CALLBACK_FILTER);
        intent.putExtra(EXTRA_MESSAGE, message);
        sendBroadcast(intent);
    }

    /**
     * Sends the final outcome and lowers the idling resource raised at the start of
     * onHandleIntent; each handled path in onHandleIntent calls this once.
     */
    private void publishReturnValue(String message) {
        Intent intent = new Intent(RETURN_CALLBACK_FILTER);
        intent.putExtra(EXTRA_RETURN_MESSAGE, message);
        sendBroadcast(intent);
        PageEditControllerIdlingResource.decrease();
    }

    private void setup() {
        // Seconds since the epoch, so two requests in the same second get the same path.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // With serverName "acme", username "sam" and timestamp 1000 this gives
        // BUCKET_BASE/acme/1000-sam, with media and logs beneath it; missing preferences leave
        // empty segments, as in BUCKET_BASE//1000-.
        mBucket = BUCKET_BASE + "/" + preferences.getString("serverName", "")
                + "/" + timestamp
                + "-" + preferences.getString("username", "");
        mMedia = mBucket + "/media";
        mLogs = mBucket + "/logs";
    }

    /**
     * Walks mediaPath recursively and appends each subdirectory name to s3BucketPath, so the
     * remote layout mirrors the local one. A progress line goes out for every entry, files and
     * directories alike, and shows uploadCount before it is increased, so three files report 0/3,
     * 1/3 and 2/3.
     */
    private void uploadAllFiles(AmazonS3Client s3Client, String s3BucketPath, File mediaPath, int totalMediaCount) {
        File[] files = mediaPath.listFiles();
        if (files != null) {
            for (File file : files) {
                publishProgress("Uploading media file " + uploadCount + "/" + totalMediaCount);
                if (file.isDirectory()) {
                    Timber.d("file is dir " + file.getName());
                    uploadAllFiles(s3Client, s3BucketPath + "/" + file.getName(), file, totalMediaCount);
                } else {
                    uploadCount++;
                    boolean success = uploadFile(s3Client, s3BucketPath, file);
                    Timber.d("uploaded " + file + ":" + success + "\tsuccessCount: " + successCount);
                    if (success) {
                        Timber.d("successCount " + successCount);
                        successCount++;
                    }
                }
            }
        }
    }

    /**
     * Stores file under its bare name as the key. S3 service and client errors are logged and
     * returned as false, while any other exception reaches the caller. Two files with the same
     * name under one path share a key.
     */
    private boolean uploadFile(AmazonS3Client s3Client, String s3BucketPath, File file) {
        try {
            Timber.d("uploadFile to S3: " + s3BucketPath + " -> " + file.getName());
            s3Client.putObject(s3BucketPath, file.getName(), file);
            return true;
        } catch (AmazonServiceException e) {
            Log.e("DbUploadIntentService", e.getMessage(), e);
            return false;
        } catch (AmazonClientException e) {
            Log.e("DbUploadIntentService", e.getMessage(), e);
            return false;
        }
    }

    /**
     * Uploads each entry of the app's logs directory to mLogs; the results aren't counted or
     * reported.
     */
    private void uploadLogs(AmazonS3Client s3Client) {
        File[] files = new File(getFilesDir(), "logs").listFiles();
        if (files != null && files.length > 0) {

            for (File file : files) {
                uploadFile(s3Client, mLogs, file);
            }
        }
    }

    /**
     * Resets the shared counters so they cover this request alone, then counts and uploads the
     * files and records the totals in data. Any Throwable is caught, so a media failure never
     * changes the database result; the returned text is then whatever was built before the
     * failure, possibly empty.
     */
    private String uploadMedia(AmazonS3Client s3Client, JSONObject data) {
        String message = "";
        try {

            uploadCount = 0;
            successCount = 0;
            File mediaFolder = EMApplication.getInstance().getMediaFolder();
            int totalMedia = getAllMediaFileCount(mediaFolder, 0);
            Timber.d("Total media to upload: " + totalMedia);
            uploadAllFiles(s3Client, mMedia, mediaFolder, totalMedia);
            data.put("*Number of media files uploaded*", successCount);
            data.put("*Number of failed media uploads*", totalMedia - successCount);
            data.put("*Files Uploaded to*", mBucket);

            message += "\n";
            message += "Uploaded " + successCount + "/" + totalMedia + " media files.\n";

            // For 5 files with 3 stored, the text reads "Uploaded 3/5 media files." followed by
            // the failure notice.
            if (successCount < totalMedia) {
                message += "\n";
                message += getString(R.string.upload_media_failed);
            }
        } catch (Throwable t) {
            t.printStackTrace();

        }
        return message;
    }

    /**
     * This method is invoked on the worker thread with a request to process. Only one Intent is
     * processed at a time, but the processing happens on a worker thread that runs independently
     * from other application logic. So, if this code takes a long time, it will hold up other
     * requests to the same IntentService, but it will not hold up anything else. When all requests
     * have been handled, the IntentService stops itself, so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link Context#startService(Intent)}.
     */
    @Override
    public void onHandleIntent(Intent intent) {
        // Raised before anything else; publishReturnValue lowers it again.
        PageEditControllerIdlingResource.increase();
        setup();
        // A null intent is reported with the wrong_password text.
        if (intent != null) {
            String reasonForUpload = intent.getStringExtra(EXTRA_REASON);
            ServerProxy sp = ServerProxy.getInstance();

            publishProgress(getString(R.string.login));
            try {
                JSONObject data = new JSONObject();
                JSONObject webhookPayload = new JSONObject();

                data.put("*Reason for Upload*", reasonForUpload);
                // Assumed true here and set to false if the database upload fails.
                data.put("*DB Upload Successful*", true);
                data.put("*Servername*", PreferenceManager.getDefaultSharedPreferences(this).getString("serverName", ""));
                data.put("*Username*", PreferenceManager.getDefaultSharedPreferences(this).getString("username", ""));
                data.put("*OS Version*", Build.VERSION.RELEASE);
                data.put("*App Version*", EMApplication.getInstance().getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                data.put("*Device Model*", Build.MODEL);
                // A login failure throws XMLRPCException, which the catch below reports as the
                // result.
                sp.login();
                publishProgress(getString(R.string.uploading_database_file));
                File file = getDatabasePath(DatabaseHelper.getDbName());

                if (!file.exists()) {
                    publishReturnValue(getString(R.string.could_not_find_file));
                    return;
                }
                String fileName = file.getName();
                // Integer division rounds down: 1500 bytes gives "1 KB", and anything under 1024
                // bytes gives "0 KB".
                String fileSize = file.length() / 1024 + " KB";
                data.put("*FileName*", fileName);
                data.put("*DB FileSize*", fileSize);
                AmazonS3Client s3Client = new AmazonS3Client(AmazonS3Util.getCredentialsProvider());

                // Media and logs are sent only after the database file is stored.
                boolean success = uploadFile(s3Client, mBucket, file);
                String message;
                if (success) {
                    message = getString(R.string.upload_database_success);
                    message += uploadMedia(s3Client, data);
                    uploadLogs(s3Client);
                } else {
                    message = getString(R.string.upload_database_failed);
                    data.put("*DB Upload Successful*", false);
                }

                String output = data.toString();
                output = output.replace(",", "\n").replace("\"", "").replace("\\", "").replace(":", ": ");
                output = output.substring(1, output.length() - 1);
                webhookPayload.put("text", output);
                // The body is the UTF-8 bytes of data as formatted by Util.formatObjectForSlack.
                byte[] messageBody = Util.formatObjectForSlack(data).getBytes("UTF-8");
                String webhookUrl = "https://hooks.slack.com/services/YOUR_WEBHOOK_PATH";

                URL url = new URL(webhookUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                try {
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("content-type", "application/json");
                    conn.setDoOutput(true);

                    OutputStream os = conn.getOutputStream();
                    try {
                        os.write(messageBody);
                    } finally {
                        os.close();
                    }
                    // Reading the response code makes the POST go out; its value isn't checked, so
                    // the result broadcast doesn't depend on the webhook.
                    conn.getResponseCode();
                    conn.connect();
                } finally {
                    // The connection is released even if writing or reading fails; such an
                    // IOException then reaches the catch below.
                    conn.disconnect();
                }
                publishReturnValue(message);
            } catch (XMLRPCException | IOException | JSONException | PackageManager.NameNotFoundException e) {
                Log.e("DbUploadIntentService", e.getMessage(), e);
                publishReturnValue(e.getMessage());
            }
        } else {
            publishReturnValue(getString(R.string.wrong_password));
        }
    }
}
