/*
 * Lets the user browse one level at a time through an S3 bucket under a fixed root prefix and
 * download single files or whole media folders. GetFileListFromS3Task fills the shared
 * mTransferRecordObjects and prefixesList and hands them to the adapter. Clicks return through
 * onFileClicked, which either lists a deeper folder or collects keys for download. Downloads show
 * in a ProgressDialogFragment tagged "downloads", which the receiver from onCreate feeds with the
 * download service's progress and error broadcasts. Failed or cancelled transfers are stopped
 * through TransferUtilityHelperTask.
 */
package com.dalledor.apps.iform.core.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.google.android.material.snackbar.Snackbar;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.adapters.S3DownloadListAdapter;
import com.dalledor.apps.iform.core.data.ZCCompanyInfo;
import com.dalledor.apps.iform.core.dialogFragments.PleaseWaitDialogFragment;
import com.dalledor.apps.iform.core.dialogFragments.ProgressDialogFragment;
import com.dalledor.apps.iform.core.interfaces.S3DownloadListener;
import com.dalledor.apps.iform.core.interfaces.S3FileClickHandler;
import com.dalledor.apps.iform.core.server.ServerProxy;
import com.dalledor.apps.iform.core.services.S3FileDownloadIntentService;
import com.dalledor.apps.iform.core.util.AmazonS3Util;
import com.dalledor.apps.iform.core.util.Util;

import java.util.ArrayList;

import org.xmlrpc.android.XMLRPCException;

import timber.log.Timber;

public class S3SelectDownloadActivity extends AppCompatActivity implements S3FileClickHandler, S3DownloadListener {
    private AmazonS3Client mS3Client;
    private String mBucketName = "mobile-client-logs-2018";
    /**
     * Prefix currently listed. "Android-db-files/" is the root, where back closes the activity
     * instead of going up.
     */
    private String mCurrentDirectory = "Android-db-files/";
    private S3DownloadListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private BroadcastReceiver mReceiver;
    /**
     * Keys shown in the list, subfolder prefixes first and then object keys. Each listing rebuilds
     * it, and Download all reuses it.
     */
    private ArrayList<String> mTransferRecordObjects;
    private Toolbar mToolbar;
    private Button mDownloadAll;
    private TextView mCurrentDirectoryTextView;
    /**
     * Subfolder prefixes from the latest listing, which Download all expands.
     */
    private ArrayList<String> prefixesList;

    @Override
    public void onBackPressed() {
        // Going up one level: "Android-db-files/a/b/" splits into ["Android-db-files","a","b"]
        // because split drops the trailing empty string. Keeping all but the last segment gives
        // "Android-db-files/a/".
        if (!mCurrentDirectory.equals("Android-db-files/")) {
            // Hidden on the way up; only onFileClicked shows it again, for a path ending "media/".
            mDownloadAll.setVisibility(View.GONE);
            String currentDir = mCurrentDirectory;
            String[] dirArray = currentDir.split("/");
            StringBuilder preDir = new StringBuilder();
            for (int i = 0; i < dirArray.length - 1; i++) {
                preDir.append(dirArray[i]).append("/");
            }

            currentDir = preDir.toString();
            mCurrentDirectory = currentDir;
            mCurrentDirectoryTextView.setText(mCurrentDirectory);
            new GetFileListFromS3Task().execute(mCurrentDirectory);
        } else
            finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s3_select_download);
        mToolbar = findViewById(R.id.toolbar);
        ZCCompanyInfo ci = ZCCompanyInfo.getSharedCompanyInfo();
        mToolbar.setTitleTextColor(ci.getTopTextColorInt());
        setSupportActionBar(mToolbar);
        Util.prepareSupportActionBar(this, getResources().getString(R.string.download_from_s3), true);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dalledor.app.iform.core.S3FileDownloadIntentService.PROGRESS_CALLBACK");
        intentFilter.addAction("com.dalledor.app.iform.core.S3FileDownloadIntentService.ERROR_CALLBACK");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Looked up on every broadcast because the dialog exists only after a download has
                // been opened, so it may be null.
                ProgressDialogFragment dialog = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("downloads");
                if (intent.getAction().equals("com.dalledor.app.iform.core.S3FileDownloadIntentService.PROGRESS_CALLBACK")) {
                    int progress = intent.getExtras().getInt("progress_extra");
                    String filename = intent.getExtras().getString("filename_extra");
                    if (dialog != null)
                        dialog.setProgress(progress, filename, null);
                } else if (intent.getAction().equals("com.dalledor.app.iform.core.S3FileDownloadIntentService.ERROR_CALLBACK")) {
                    int id = intent.getExtras().getInt("transfer_observer_id_extra");
                    String exception = intent.getExtras().getString("exception_extra");
                    String filename = intent.getExtras().getString("filename_extra");
                    // The failed transfer is cancelled by its id off the main thread, and the
                    // dialog reports that file at 100 with the exception text.
                    new TransferUtilityHelperTask(false).execute(id);
                    if(dialog != null)
                        dialog.setProgress(100, filename, exception);
                }
            }
        };
        // Paired with unregisterReceiver in onDestroy. Not exported (required from targetSdk 34):
        // only the download service's broadcasts arrive.
        Util.registerNotExportedReceiver(this, mReceiver, intentFilter);
        mDownloadAll = findViewById(R.id.s3_download_all);
        mDownloadAll.setOnClickListener(view -> {
            // Works on the current listing. prefixesList gives the subfolders to expand, and
            // mTransferRecordObjects seeds the result, so the subfolder prefixes start in the list
            // until getAllMultiPhotoObjectList removes each one as it is listed.
            new GetMultiPhotoMediaFileListFromS3TaskAndDownload(mTransferRecordObjects).execute(prefixesList);
        });

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        mCurrentDirectoryTextView = findViewById(R.id.s3_current_directory);
        mCurrentDirectoryTextView.setTextColor(ci.getTextColorInt());
        // The font size is stored as a string preference with default "16" and applied in sp
        // units.
        float fontSize = Float.valueOf(sp.getString("labelFontSize", "16"));
        mCurrentDirectoryTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        mCurrentDirectoryTextView.setText(mCurrentDirectory);
        mRecyclerView = findViewById(R.id.s3_download_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new S3DownloadListAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mTransferRecordObjects = new ArrayList<>();
        // First listing always starts at the root prefix.
        new GetFileListFromS3Task().execute("Android-db-files/");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    /**
     * Opens the non-cancelable progress dialog for the given keys under the "downloads" tag that
     * the broadcast receiver looks up.
     */
    private void openFileDownloadDialog(ArrayList<String> files) {
        ProgressDialogFragment dialog = new ProgressDialogFragment();
        dialog.setCancelable(false);

        Bundle args = new Bundle();
        args.putStringArrayList("filename_key", files);
        dialog.setArguments(args);
        dialog.setCancelable(false);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(dialog, "downloads").commit();
    }

    @Override
    public void startDownload(String path) {
        Intent intent = new Intent(S3SelectDownloadActivity.this, S3FileDownloadIntentService.class);
        intent.putExtra("filename_extra", path);
        intent.putExtra("callback", "com.dalledor.app.iform.core.S3FileDownloadIntentService.PROGRESS_CALLBACK");
        startService(intent);
    }

    @Override
    public void onFileClicked(String path) {
        // Branch order matters: a folder ending "media/" is checked first, then a
        // "media_<digits>/" folder, then a single file, and anything else is listed as a folder.
        // For example, "x/media/media_12/" splits to a last segment "media_12", so it is expanded
        // and downloaded at once. "x/a.db" or a key ending "media_12" with no slash opens the
        // dialog directly.
        String[] pathArray = path.split("/");
        if (path.endsWith("media/")) {
            mCurrentDirectory = path;
            mCurrentDirectoryTextView.setText(mCurrentDirectory);
            new GetFileListFromS3Task().execute(mCurrentDirectory);
            mDownloadAll.setVisibility(View.VISIBLE);
        } else if (pathArray[pathArray.length-1].matches("media_\\d+") && path.endsWith("/")){
            ArrayList<String> list = new ArrayList<>();
            list.add(path);
            // With no seed list, only the keys found under this folder are downloaded.
            new GetMultiPhotoMediaFileListFromS3TaskAndDownload(null).execute(list);
        } else if (path.endsWith(".db") || pathArray[pathArray.length-1].matches("media_\\d+")) {
            ArrayList<String> files = new ArrayList<>();
            files.add(path);
            openFileDownloadDialog(files);
        } else {
            mCurrentDirectory = path;
            mCurrentDirectoryTextView.setText(mCurrentDirectory);
            new GetFileListFromS3Task().execute(mCurrentDirectory);
            mDownloadAll.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDownloadCanceled() {

        showSnackBar(getResources().getString(R.string.download_error));

        // cancelAll ignores its parameters, so no transfer id is passed.
        new TransferUtilityHelperTask(true).execute();
    }

    /*
     * Shows a dismissable snackbar for the download complete and download error messages.
     */

    private void showSnackBar(String str) {
        // Only the two known message strings show a snackbar; any other text does nothing.
        RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
        if (str.equals(getResources().getString(R.string.download_complete))){
        Snackbar mSnackbar = Snackbar.make(root, str, Snackbar.LENGTH_INDEFINITE);
        mSnackbar.setActionTextColor(Color.GREEN);
        mSnackbar.setAction(R.string.dismiss, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSnackbar.dismiss();
            }
        });
            mSnackbar.show();}
        else if (str.equals(getResources().getString(R.string.download_error))){
            Snackbar mSnackbar = Snackbar.make(root, str, Snackbar.LENGTH_INDEFINITE);
            mSnackbar.setActionTextColor(Color.RED);
            mSnackbar.setAction(R.string.dismiss, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSnackbar.dismiss();
                }
            });
            mSnackbar.show();}
    }

    /**
     * Lists one folder level under the prefix given to execute while a wait dialog is shown, then
     * replaces the adapter's data with the result.
     */
    public class GetFileListFromS3Task extends AsyncTask<String, Void, Void> {
        private PleaseWaitDialogFragment dialog;

        @Override
        public void onPreExecute() {
            dialog = new PleaseWaitDialogFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(dialog, null).commit();
        }

        @Override
        public Void doInBackground(String... params) {
            try {
                // A login failure is only logged, and the listing is still attempted.
                ServerProxy.getInstance().login();
            } catch (XMLRPCException e) {
                Timber.e(e);
            }
            String prefix = params[0];
            Timber.d("prefix: " + prefix);
            mS3Client = AmazonS3Util.getAwsS3Client("us-east-1", AmazonS3Util.getCredentialsProvider());
            ListObjectsRequest listRequest = new ListObjectsRequest()
                    .withBucketName(mBucketName)
                    .withPrefix(prefix)
                    .withDelimiter("/");
            // Both shared lists are reset here, so a listing fully replaces the previous one.
            prefixesList = new ArrayList<>();
            mTransferRecordObjects.clear();
            getS3ObjectList(mS3Client.listObjects(listRequest));
            // Inserted at index 0 so subfolders appear ahead of files.
            mTransferRecordObjects.addAll(0, prefixesList);
            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            dialog.dismiss();
            mAdapter.setData(mTransferRecordObjects);
        }

        private void getS3ObjectList (ObjectListing listObject){

            for (S3ObjectSummary o : listObject.getObjectSummaries()) {
                // A folder placeholder whose key equals the current prefix is left out.
                if (!o.getKey().equals(mCurrentDirectory)) {
                    mTransferRecordObjects.add(o.getKey());
                }
            }
            prefixesList.addAll(listObject.getCommonPrefixes());
            // Listings are paged; fetch the next batch while the result is truncated
            if (listObject.isTruncated()) {
                getS3ObjectList(mS3Client.listNextBatchOfObjects(listObject));
            }
        }
    }

    /**
     * Recursively collects every object key below each given prefix, then opens the download
     * dialog with the collected keys.
     */
    public class GetMultiPhotoMediaFileListFromS3TaskAndDownload extends AsyncTask<ArrayList<String>, Void, Void> {
        private PleaseWaitDialogFragment dialog;
        private ArrayList<String> summeryList = new ArrayList<>();

        /**
         * A non-null previousList is copied in as the start of the result.
         */
        public GetMultiPhotoMediaFileListFromS3TaskAndDownload(ArrayList<String> previousList) {
            if (previousList != null) {
                summeryList.addAll(previousList);
                Timber.d("previousList: "+previousList.size());
            }
        }

        @Override
        public void onPreExecute() {
            dialog = new PleaseWaitDialogFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(dialog, null).commit();
        }

        @Override
        public Void doInBackground(ArrayList<String>... prefixLists) {
            try {
                ServerProxy.getInstance().login();
            } catch (XMLRPCException e) {
                Timber.d(e);
            }
            mS3Client = AmazonS3Util.getAwsS3Client("us-east-1", AmazonS3Util.getCredentialsProvider());
            // Only the first argument list is read, and each of its prefixes is expanded in turn.
            ArrayList<String> multiPhotoObjectList = prefixLists[0];
            for (String s : multiPhotoObjectList){
                getPrefixObjects(s);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            dialog.dismiss();
            Timber.d("Total Files to download: " + summeryList.size());
            openFileDownloadDialog(summeryList);
        }

        /**
         * Subfolders are expanded before this level's objects are added, so deeper keys come first
         * in the list.
         */
        private void getAllMultiPhotoObjectList(ObjectListing listObject) {
            for (String key : listObject.getCommonPrefixes()) {
                Timber.d("getCommonPrefixes prefix: " + key);
                getPrefixObjects (key);
            }
            for (S3ObjectSummary o : listObject.getObjectSummaries()) {
                // The key is compared with mCurrentDirectory rather than this listing's prefix, so
                // a deeper folder's placeholder is added here and only dropped by the removal
                // below.
                if (!o.getKey().equals(mCurrentDirectory)) {
                    Timber.d("summary: " + o.getKey());
                    summeryList.add(o.getKey());
                }
            }

            // Removes one copy of the prefix being listed, which drops either a seeded folder key
            // or a placeholder object equal to that prefix.
            if (summeryList.contains(listObject.getPrefix())) {
                boolean result = summeryList.remove(listObject.getPrefix());
                Timber.d("Removed " + listObject.getPrefix() + " -> " + result);
            }
            // Later pages of the same prefix are appended recursively.
            if (listObject.isTruncated()) {
                Timber.d("isTruncated TRUE");
                getAllMultiPhotoObjectList(mS3Client.listNextBatchOfObjects(listObject));
            }
        }

        private void getPrefixObjects (String key) {
            Timber.d("prefix: " + key);
            ListObjectsRequest listRequest = new ListObjectsRequest()
                    .withBucketName(mBucketName)
                    .withPrefix(key)
                    .withDelimiter("/");
            getAllMultiPhotoObjectList(mS3Client.listObjects(listRequest));
        }
    }

    /**
     * Cancels downloads off the main thread: every download when cancelAll is true, otherwise the
     * single transfer id passed to execute.
     */
    public class TransferUtilityHelperTask extends AsyncTask<Integer, Void, Void> {
        TransferUtility mTransferUtility;
        boolean mCancelAll;

        public TransferUtilityHelperTask(boolean cancelAll) {
            mCancelAll = cancelAll;
        }

        @Override
        public Void doInBackground(Integer... params) {
            BasicSessionCredentials credentialsProvider = AmazonS3Util.getCredentialsProvider();
            mTransferUtility = AmazonS3Util.getTransferUtility(
                    getApplicationContext(),
                    "us-east-1",
                    credentialsProvider
                    );
            if (mCancelAll) {
                mTransferUtility.cancelAllWithType(TransferType.DOWNLOAD);
            } else {
                // Requires an id argument whenever cancelAll is false.
                int id = params[0];
                mTransferUtility.cancel(id);
            }
            return null;
        }
    }
}
