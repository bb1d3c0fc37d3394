package com.dalledor.apps.iform.core.services;

import android.app.IntentService;
import android.content.Intent;

import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.util.AmazonS3Util;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p>
 */
public class S3FileDownloadIntentService extends IntentService {

    public static final String ERROR_CALLBACK_FILTER = "com.dalledor.app.iform.core.S3FileDownloadIntentService.ERROR_CALLBACK";
    public static final String PROGRESS_CALLBACK_FILTER = "com.dalledor.app.iform.core.S3FileDownloadIntentService.PROGRESS_CALLBACK";
    public static final String PROGRESS_EXTRA = "progress_extra";
    public static final String FILENAME_EXTRA = "filename_extra";
    public static final String EXCEPTION_EXTRA = "exception_extra";
    public static final String TRANSFER_OBSERVER_ID_EXTRA = "transfer_observer_id_extra";
    public static final String CALLBACK = "callback";

    private String mBucketName = "mobile-client-logs-2018";
    private TransferUtility mTransferUtility;
    private TransferObserver mTransferObserver;

    public S3FileDownloadIntentService() {
        super("S3FileDownloadIntentService");
    }

    public TransferUtility getTransferUtility() {
        return mTransferUtility;
    }

    public void notifyProgress(int progress, String fileName) {
        sendCallback(progress, fileName);
    }

    private void sendCallback(int progress, String fileName) {
        Intent intent = new Intent(PROGRESS_CALLBACK_FILTER);
        intent.putExtra(PROGRESS_EXTRA, progress);
        intent.putExtra(FILENAME_EXTRA, fileName);
        sendBroadcast(intent);
    }


    public void notifyError(String fileName, int transferId, Exception e) {
        sendErrorCallback(fileName, transferId, e);
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The separator is appended so that a sibling
     * such as "media2" does not count as inside "media". An I/O failure counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            return false;
        }
    }

    private void sendErrorCallback(String filePath, int transferId, Exception e) {
        Intent intent = new Intent(ERROR_CALLBACK_FILTER);
        intent.putExtra(TRANSFER_OBSERVER_ID_EXTRA, transferId);
        intent.putExtra(EXCEPTION_EXTRA, e.getMessage());
        intent.putExtra(FILENAME_EXTRA, filePath);
        sendBroadcast(intent);
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               Context#startService(Intent)}.
     */
    @Override
    public void onHandleIntent(Intent intent) {
        // FILENAME_EXTRA is required: a null intent or a missing extra throws here.
        final String fileToDownload = intent.getStringExtra(FILENAME_EXTRA);
        // Last path segment, e.g. "a/b/x.db" gives "x.db".
        String fileName = fileToDownload.substring(fileToDownload.lastIndexOf("/")+1);
        BasicSessionCredentials provider = AmazonS3Util.getCredentialsProvider();
        mTransferUtility = AmazonS3Util.getTransferUtility(EMApplication.getInstance().getApplicationContext(), "us-east-1", provider);
        if (fileName.endsWith(".db")) {
            File file = getDatabasePath(fileName);
            if (!file.exists()) {
                // The parent folder of the database path may not exist yet.
                new File(file.getParent()).mkdirs();
            }
            // The transfer runs asynchronously. This method returns after registering the
            // listener, and results arrive later as broadcasts from these callbacks.
            mTransferObserver = mTransferUtility.download(mBucketName, fileToDownload, file);
            mTransferObserver.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    if (state == TransferState.COMPLETED) {                 // download is done notify listener
                        notifyProgress(100, fileToDownload);
                    }
                }

                @Override
                public void onProgressChanged(int id, long current, long total) {   // send notification callbacks
                    if (total == 0) return;                                 // if total is 0, skip progress notification
                    // Example: current 512 and total 2048 gives 25.
                    long progress = (long)(((float)current / (float)total) * 100.0);    // get the download progress %
                    // 100 is sent only from COMPLETED, so receivers never see it twice.
                    if (progress != 100) {                                             // don't notify if done because same as above
                        notifyProgress((int)progress, fileToDownload);
                    }
                }

                @Override
                public void onError(int id, Exception ex) {                 // if error, then cancel the download and notify the callback of a problem
                    // The transfer is cancelled first, then the error is broadcast with its
                    // transfer id.
                    getTransferUtility().cancel(id);
                    notifyError(fileToDownload, id, ex);

                }

            });

            mTransferObserver.getState();

        } else {
            // The key follows the upload layout "<server>/<seconds>-<user>/media/<path>". Example:
            // "x/srv/123-bob/media/p/a.jpg" gives top "x/srv/123-bob", then "123-bob", then "bob".
            String top = StringUtils.substringBefore(fileToDownload, "/media");
            String name = top.substring(top.lastIndexOf("/") + 1);
            name = StringUtils.substringAfterLast(name, "-");
            String userName = "";
            try {
                // Encoding keeps the user name to a single folder name, e.g. "/" becomes "%2F" and
                // a space becomes "+".
                userName = URLEncoder.encode(name, "ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
            String userNameMediaFolder = userName + File.separator + "media";
            // The target is files/<user>/media/ followed by the part of the key after its last
            // "media/".
            String fileToWritePath = getFilesDir().getAbsolutePath() + File.separator + userNameMediaFolder + File.separator + StringUtils.substringAfterLast(fileToDownload, "media/");
            Timber.d("userNameMediaFolder: " + userNameMediaFolder);
            Timber.d("fileToWritePath: " + fileToWritePath);
            File file = new File(fileToWritePath);
            // Keys that resolve outside files/<user>/media are skipped with only a log line and no
            // broadcast.
            if (!isInsideFolder(new File(getFilesDir(), userNameMediaFolder), file)) {
                Timber.w("Skipping download outside media folder: " + fileToDownload);
                return;
            }
            // Nested subfolders from the key must exist before the transfer writes the file.
            file.getParentFile().mkdirs();
            mTransferObserver = mTransferUtility.download(mBucketName, fileToDownload, file);
            mTransferObserver.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    if (state == TransferState.COMPLETED) {                 // download is done notify listener
                        notifyProgress(100, fileToDownload);
                    }
                }

                @Override
                public void onProgressChanged(int id, long current, long total) {   // send notification callbacks
                    if (total == 0) return;                                 // if total is 0, skip progress notification
                    long progress = (long)(((float)current / (float)total) * 100.0);    // get the download progress %
                    if (progress != 100) {                                             // don't notify if done because same as above
                        notifyProgress((int)progress, fileToDownload);
                    }
                }

                @Override
                public void onError(int id, Exception ex) {                 // if error, then cancel the download and notify the callback of a problem
                    getTransferUtility().cancel(id);
                    notifyError(fileToDownload, id, ex);

                }

            });

            mTransferObserver.getState();

        }
    }
}
