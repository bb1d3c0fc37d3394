/*
 * Downloads an S3 object into the app's attachment folder with the AWS transfer utility, and can
 * open it in another app once the transfer completes. The constructor parses the s3 URL and a JSON
 * object holding AWS_KEY and AWS_SECRET; without these credentials no download starts.
 * downloadMedia only starts the transfer and returns the target path at once, so the file may be
 * incomplete when the caller gets it. Completion, viewing and errors are handled later in the
 * transfer listener's callbacks.
 */
package com.dalledor.apps.iform.core.util.media;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3URI;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalledor.apps.iform.core.Constants;
import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.util.AmazonS3Util;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.List;

public class MediaS3{
    public static final String PROTOCOL = "s3";

    private AWSCredentials mAWSCredentials;
    private AmazonS3URI mUrl;
    private Context mContext;
    public MediaS3(Context context,String url, String awsCredentialsJson){
        this.mUrl = new AmazonS3URI(url);
        this.mAWSCredentials = parseCredentials(awsCredentialsJson);
        this.mContext = context;
    }

    /**
     * Returns null when the JSON is null or not an object, which later makes downloadMedia return
     * null without downloading.
     */
    private BasicAWSCredentials parseCredentials(String awsCredentialsJson) {
        if(awsCredentialsJson != null){
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(awsCredentialsJson);
            if(element.isJsonObject()){
                JsonObject credentialsJsonObject = (JsonObject)element;
                String awsKey = credentialsJsonObject.get("AWS_KEY").getAsString();
                String awsSecret = credentialsJsonObject.get("AWS_SECRET").getAsString();
                return new BasicAWSCredentials(awsKey, awsSecret);
            }
        }
        return null;
    }

    /**
     * Canonical paths resolve ".." and links before comparing; the trailing separator keeps a
     * sibling folder whose name is longer from matching.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Returns the local path as soon as the transfer is queued, or null when credentials are
     * missing or the key resolves outside the attachment folder; fragment is dismissed on
     * completion and must be non-null when shouldOpenAfterDownload is true.
     */
    public String downloadMedia(final boolean shouldOpenAfterDownload, final DialogFragment fragment){
        if(mAWSCredentials != null){
            try {
            	TransferUtility transferUtility;
            	// When the URL yields no region, us-east-1 is used.
            	if (mUrl.getRegion() == null) {
                    transferUtility = AmazonS3Util.getTransferUtility(mContext, "us-east-1", mAWSCredentials);
            	} else {
            		transferUtility = AmazonS3Util.getTransferUtility(mContext, mUrl.getRegion(), mAWSCredentials);
            	}
                String attachmentFolder = EMApplication.getInstance().getAttachmentFolder().getPath();
                // The key is URL-decoded and may contain folders, so "reports/My%20File.pdf" lands
                // at <attachments>/reports/My File.pdf.
                String filePath = attachmentFolder + "/" + URLDecoder.decode(mUrl.getKey(), "UTF-8");
                final File file = new File(filePath);
                if (!isInsideFolder(new File(attachmentFolder + "/"), file)) {
                    // Thrown as IOException so the catch below logs it and the method returns
                    // null.
                    throw new IOException("Invalid key " + mUrl.getKey());
                }
                TransferObserver observer = transferUtility.download(
                        mUrl.getBucket(),     /* The bucket to download from */
                        URLDecoder.decode(mUrl.getKey(), "UTF-8"),    /* The key for the object to download */
                        file        /* The file to download the object to */
                );
                observer.setTransferListener(new TransferListener() {
                    @Override
                    public void onStateChanged(int id, TransferState state) {
                        // Only COMPLETED triggers anything here; every other state reaching this
                        // callback is ignored.
                        if(state == TransferState.COMPLETED && shouldOpenAfterDownload){
                            fragment.dismiss();
                            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                            Uri uri = FileProvider.getUriForFile(
                                    mContext,
                                    Constants.PROVIDER_AUTHORITY,
                                    file);
                            viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            viewIntent.setData(uri);

                            // Grants read access on the FileProvider URI to every app whose
                            // activity can handle the view intent, so whichever viewer opens can
                            // read the content URI.
                            List<ResolveInfo> resolvedIntentActivities = mContext.getPackageManager().queryIntentActivities(viewIntent, PackageManager.MATCH_DEFAULT_ONLY);
                            for(ResolveInfo resolvedIntentInfo: resolvedIntentActivities){
                                String packageName = resolvedIntentInfo.activityInfo.packageName;

                                mContext.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            }
                            try {
                                mContext.startActivity(viewIntent);
                            } catch (ActivityNotFoundException e) {
                                // A file type that no app can open is only logged.
                                Log.e("MediaS3", "No app can open " + file.getName());
                            }

                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    }

                    @Override
                    public void onError(int id, Exception ex) {
                        // Transfer errors are only logged; the caller already holds the path and
                        // is not told.
                        Log.e("MediaS3", ex.getMessage() + " for key " + mUrl.getKey());
                    }
                });
                return filePath;
            } catch (IOException e) {
                Log.e("MediaS3", e.getMessage());
            }
        }
        return null;
    }
}
