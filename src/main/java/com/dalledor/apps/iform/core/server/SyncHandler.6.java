package com.dalledor.apps.iform.core.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import androidx.preference.PreferenceManager;
import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCNotificationCenter;
import com.dalledor.apps.iform.core.repositories.RepositoriesObject;
import com.dalledor.apps.iform.core.settings.ApiAppSettings;
import com.dalledor.apps.iform.core.syncreport.SimpleSyncMessage;
import com.dalledor.apps.iform.core.syncreport.SyncErrorMessageGenerator;
import com.dalledor.apps.iform.core.syncreport.SyncMessage;
import com.dalledor.apps.iform.core.util.Util;
import com.evnevia.iformdomainsdk.domain.ErrorResponseFormatter;
import com.evnevia.iformdomainsdk.domain.LoginParams;
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse;
import com.evnevia.iformdomainsdk.domain.repository.PostProcessingCallback;
import com.evnevia.iformdomainsdk.domain.repository.userheader.RecordAssignment;
import com.evnevia.iformdomainsdk.domain.syncstep.LookupHeaderSyncStepReturnData;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Pair;

import net.sqlcipher.database.SQLiteDatabase;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.xmlrpc.android.XMLRPCException;
import org.xmlrpc.android.XMLRPCFault;

import timber.log.Timber;

/**
 * Sync is a class which implements communication with the server. Depending on what 'command' is passed as input
 * parameter, different actions are performed.
 */
public class SyncHandler extends AsyncTask<ISyncCallback, String, Void> {

    private ServerProxy _sp;
    private final ArrayList<String> _successList = new ArrayList<>();
    private final ArrayList<SyncMessage> _errorList = new ArrayList<>();
    private Context _context;
    private ArrayList<Long> _pageDownloadList;
    private ArrayList<Long> _optionListDownloadList;
    private ArrayList<Long> _subPageDownloadList;
    private ArrayList<Long> _pageLookupList;
    private ArrayList<Object[]> _lookupRecordDownloadList = new ArrayList<>();
    private List<Long> lookupRecordIdDeleteList = new ArrayList<>();
    private boolean mIsLoggingIn;
    private SyncViewModel mSyncViewModel;
    private boolean _syncDone;
    private SyncLifeCycleComponent lifeCycleComponent;
    private Map<Long, Set<OptionCountData>> optionCount;
    private boolean ssoTokenFlag;
    private List<Pair<Long, List<Long>>> lookupApiDownloads = new ArrayList<>();

    /**
     * Post-processing failures are collected under their own heading instead of aborting, so one
     * sync can report several problems.
     */
    private void onPostProcessFailure(LocalResponse.Failure failure) {
        _errorList.add(
                SyncErrorMessageGenerator.INSTANCE.createErrorMessage(
                        failure, _context.getString(R.string.post_processing_issues), _context
                )
        );
    }

    /**
     * The flag lets the caller tell that the assigned-records stage had at least one failure, even
     * though the failure itself only becomes a message.
     */
    private void onAssignedRecordsFailure(AtomicBoolean assignedRecordsFailureOccurred, LocalResponse.Failure failure) {
        assignedRecordsFailureOccurred.set(true);
        _errorList.add(
                SyncErrorMessageGenerator.INSTANCE.createErrorMessage(
                        failure, _context.getString(R.string.assigned_records_download_issues), _context
                )
        );
    }

    /**
     * The counter grows by a whole batch, not by one: with 40 done, a batch of 10 and a total of
     * 100, this publishes "prefix 50/100".
     */
    private void onLookupsProgress(AtomicInteger downloadCount, String prefix, int total, int count) {
        downloadCount.addAndGet(count);
        publishProgress(prefix + " " + downloadCount.get() + "/" + total);
    }

    private void onLookupRecordsFailure(AtomicBoolean lookupRecordsFailureOccurred, LocalResponse.Failure failure) {
        lookupRecordsFailureOccurred.set(true);
        _errorList.add(
                SyncErrorMessageGenerator.INSTANCE.createErrorMessage(
                        failure, _context.getString(R.string.lookup_records_download_issues), _context
                )
        );
    }

    /**
     * The denominator is read from _optionListDownloadList, so that list must be set before any
     * option list progress is reported.
     */
    private void onOptionListProgress(AtomicInteger downloadCount, String prefix) {
        downloadCount.incrementAndGet();
        publishProgress(prefix + " " + downloadCount.get() + "/" + _optionListDownloadList.size());
    }

    private void onOptionListFailure(LocalResponse.Failure failure) {
        _errorList.add(
                SyncErrorMessageGenerator.INSTANCE.createErrorMessage(
                        failure, _context.getString(R.string.optionlist_download_issues), _context
                )
        );
    }

    /**
     * The list is used only for its size, as the denominator of the progress text.
     */
    private void onPagesProgress(AtomicInteger downloadCount, String prefix, boolean subPage, String subPageMessage, String pageDownload, ArrayList downloadList) {
        downloadCount.incrementAndGet();
        publishProgress(prefix + " " + (subPage ? subPageMessage : pageDownload) + " " + downloadCount.get() + "/" + downloadList.size());
    }

    private void onPagesFailure(LocalResponse.Failure failure) {
        _errorList.add(
                SyncErrorMessageGenerator.INSTANCE.createErrorMessage(
                        failure, _context.getString(R.string.form_download_issues), _context
                )
        );
    }

    private void onUsersFailure(LocalResponse.Failure failure) {
        _errorList.add(
                SyncErrorMessageGenerator.INSTANCE.createErrorMessage(
                        failure, _context.getString(R.string.users_download_issues), _context
                )
        );
    }

    private void onUploadFailure(LocalResponse.Failure failure) {
        _errorList.add(
                SyncErrorMessageGenerator.INSTANCE.createErrorMessage(
                        failure, _context.getString(R.string.record_upload_issues), _context
                )
        );
    }

    /**
     * Every element is cast and unboxed as a Long, so the list must hold only non-null Long
     * values.
     */
    private static boolean isAssignedToAnyId(ArrayList ids, RecordAssignment assignment) {
        for (Long id : (ArrayList<Long>) ids) {
            if (id.longValue() == assignment.getServerRecordPageId())
                return true;
        }
        return false;
    }

    /**
     * The flag is cleared only on success; when login throws, it stays true.
     */
    private void loginApi() throws UserLoginException {
        mIsLoggingIn = true;
        publishProgress(_context.getString(R.string.connecting_with_ssl));

        // If the package lookup fails, login still goes ahead with these empty strings as app name
        // and version.
        String versionName = "";
        String appName = "";

        try {
            versionName = _context.getPackageManager()
                    .getPackageInfo(_context.getPackageName(), 0).versionName;
            ApplicationInfo appInfo = _context.getPackageManager()
                    .getApplicationInfo(_context.getPackageName(), 0);
            appName = (String) _context.getPackageManager()
                    .getApplicationLabel(appInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LoginParams loginParams = new LoginParams(
                _sp.getDeviceId(),
                Build.MODEL,
                Build.VERSION.RELEASE,
                appName,
                versionName,
                _sp.getDeviceGcmRegistrationId(),
                null,
                null
        );

        LocalResponse<Boolean> response = lifeCycleComponent.userLogin(
                _sp.getUsername(),
                _sp.getUnencryptedPassword(),
                "https://" + _sp.getServerName(),
                loginParams
        );

        // The server error code travels inside UserLoginException so the catch in performSyncTask
        // can act on -901, -900 and -1000.
        if (response instanceof LocalResponse.Failure) {
            LocalResponse.Failure response_failure = (LocalResponse.Failure) response;
            throw new UserLoginException(response_failure.getMessage(), response_failure.getErrorCode());
        }

            publishProgress(_context.getString(R.string.login_successful));
        mIsLoggingIn = false;
    }

    /**
     * Returns [primary key, exists]. When nothing matches this is [Integer -1, false]; when a
     * match is found the key is a Long. Despite the name, a match is also deleted together with
     * its fields.
     */
    private ArrayList<Object> lookupRecordExists(Integer recordServerId, Integer pageId) {
        ArrayList<Object> result = new ArrayList<>();
        result.add(-1); // primary key of found record
        result.add(false); // exists or not in DB?

        SQLiteDatabase db = EMApplication.getInstance().getDatabase();


        String recordTable = "ZCDataRecord";
        String[] recordFields = {"ID", "PAGE_ID", "SERVER_ID"};
        String[] recordARGS = {String.valueOf(recordServerId), String.valueOf(pageId)};
        // Only the first matching row is handled; any further rows with the same SERVER_ID and
        // PAGE_ID are left in place.
        Cursor cursor = db.query(recordTable, recordFields, "SERVER_ID=? AND PAGE_ID=?",
                recordARGS, null, null, null);

        boolean exists = cursor.moveToFirst();
        if (exists) {
            result.clear();
            // The key is read as an int before being widened to long.
            int recordPK = cursor.getInt(cursor.getColumnIndex("ID"));
            result.add((long) recordPK);
            result.add(exists);
            // delete the fields and record
            db.delete(recordTable, "ID=?", new String[]{String.valueOf(recordPK)});
            String fieldTable = "ZCDataField";
            db.delete(fieldTable, "RECORD_ID=?", new String[]{String.valueOf(recordPK)});
        }
        cursor.close();

        return result;
    }

    /**
     * Each numeric command runs one sync step. Any failure is first turned into a message in
     * _errorList and then rethrown, so the caller gets both the text and the exception.
     */
    private void performSyncTask(int command)
            throws XMLRPCFault, XMLRPCException, Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);

        try {
            // A plain Exception lands in the generic catch below, which adds its message to
            // _errorList before rethrowing.
            if (!Util.isNetworkAvailable(_context)) {
                throw new Exception(_context.getString(R.string.please_connect_to_the_internet));
            }
            switch (command) {
                case 0: // login
                    Timber.d("*** Login" );
                    loginApi();
                    break;
                case 1: // validate password
                    validatePassword();
                    break;
                // The check is inverted: the older serverPostProcessing path runs when the API
                // setting is off. The user timeout check runs after either path.
                case 3: { // forced server post processing
                    Timber.d("*** Server Post Processing" );
                    if (
                            !ApiAppSettings.INSTANCE.apiIsEnabled(_context.getString(R.string.prefs_key_api_post_processing_2))
                    ) {
                        serverPostProcessing();
                    } else {
                        postProcessApi();
                    }
                    checkForUserTimeout();
                    break;
                }
                case 2: { // upload data records
                    Timber.d("*** Update Upload Data Records" );
                    boolean useApi = prefs.getBoolean(
                            _context.getString(R.string.prefs_key_api_record_upload_2),
                            _context.getResources().getBoolean(R.bool.api_record_upload)
                    );
                    // When this check is true, only the message is recorded; both upload paths and
                    // the notification update are skipped.
                    if (checkMediaUploadFlagForMultiPhotoRecord()) {
                        String failureMessage = _context.getString(R.string.msg_enable_media_upload_multiphoto_record_upload);
                        _errorList.add(new SimpleSyncMessage(failureMessage));
                        break;
                    } else if (useApi) {
                        uploadRecordsApi();
                    } else {
                        updateUploadDataRecords();
                    }

                    // Notification task status is refreshed after either upload path has finished.
                    ZCNotificationCenter.Companion.updateNotificationTaskStatus();
                    break;
                }
                case 4: { // download user header
                    Timber.d("*** Download Header For User");
                    boolean useApi = prefs.getBoolean(
                            _context.getString(R.string.prefs_key_api_user_header),
                            _context.getResources().getBoolean(R.bool.api_user_header)
                    );
                    Timber.e("useApi: " + useApi);
                    if (!useApi) {
                        downloadHeaderForUser();
                    } else {
                        userHeaderApi();
                    }
                    break;
                }
                case 5: { // download company info
                    Timber.d("*** Download Company Info");

                    // A null message means there is nothing to report. Tokens are set up only
                    // after company info has been fetched.
                    String companyDownloadMessage = downloadCompanyInfoViaApi(
                            _sp.getServerName(), _sp.getUsername(), _sp.getUnencryptedPassword());

                    if (companyDownloadMessage != null)
                        _successList.add(companyDownloadMessage);
                    setUpTokens("https://" + _sp.getServerName(), _sp.getUsername(), _sp.getUnencryptedPassword());
                    return;
                }
                case 6: { // download pages
                    Timber.d("*** Download Pages" );
                    if (!prefs.getBoolean(
                            _context.getString(R.string.prefs_key_api_pages),
                            _context.getResources().getBoolean(R.bool.api_pages)
                    )) {
                        downloadPages(_pageDownloadList, false);
                    } else {
                        downloadPagesApi(_pageDownloadList, false);
                    }
                    break;
                }
                case 7: { // download sub pages
                    Timber.d("*** Download Sub Pages" );
                    if (!prefs.getBoolean(
                            _context.getString(R.string.prefs_key_api_pages),
                            _context.getResources().getBoolean(R.bool.api_pages)
                    )) {
                        downloadPages(_subPageDownloadList, true);
                    } else {
                        downloadPagesApi(_subPageDownloadList, true);
                    }
                    break;
                }
                case 8: // download option lists
                    Timber.d("*** Download Option Lists" );
                    if (!ApiAppSettings.INSTANCE.apiIsEnabled(_context.getString(R.string.prefs_key_api_optionlists))) {
                        downloadOptionLists();
                    } else {
                        downloadOptionListsApi();
                    }
                    break;

                case 9: { // download data records
                    boolean useApi = prefs.getBoolean(
                            _context.getString(R.string.prefs_key_api_assigned_record_download),
                            _context.getResources().getBoolean(R.bool.api_assigned_record_download)
                    );
                    Timber.d("*** Download Records: " + useApi );
                    if (!useApi) {
                        downloadRecords();
                    } else {
                        downloadAssignedRecordsApi();
                    }
                    break;
                }
                case 10: { // download users
                    Timber.d("*** Download Users" );
                    if (!prefs.getBoolean(
                            _context.getString(R.string.prefs_key_api_users),
                            _context.getResources().getBoolean(R.bool.api_users)
                    )) {
                        downloadUsers();
                    } else {
                        downloadUsersApi();
                    }
                    // Start the heartbeat for the user
                    mSyncViewModel.startHeartbeat(_sp.getUsername(), RepositoriesObject.INSTANCE);
                    break;
                }
                case 11: { // download user pages
                    Timber.d("*** Download User Pages" );
                    downloadUserPages();
                    break;
                }
                case 12: { // download user groups
                    Timber.d("*** Download User Group" );
                    downloadUserGroups();
                    break;
                }
                case 13: { // download page groups
                    Timber.d("*** Download Page Group" );
                    downloadPageGroups();
                    break;
                }
                case 14: // delete record assignment
                    Timber.d("*** Delete Record Assignment" );
                    deleteRecordAssignment();
                    break;
                case 15: { // download lookup header for user
                    Timber.d("*** Download Lookup Header For User" );
                    boolean useApi = prefs.getBoolean(
                            _context.getString(R.string.prefs_key_api_lookup),
                            _context.getResources().getBoolean(R.bool.api_lookup_header)
                    );

                    if (useApi) {
                        // The result is split three ways. XML-RPC downloads and local ids to
                        // delete are appended to earlier values, while API downloads replace the
                        // previous list. Failures become messages without stopping the step.
                        LookupHeaderSyncStepReturnData result = lifeCycleComponent.downloadLookupHeader(
                                _pageLookupList,
                                _sp.getUsername(),
                                _sp.getUnencryptedPassword(),
                                "https://" + _sp.getServerName()
                        );
                        _lookupRecordDownloadList.addAll(result.getXmlrpdDownloadData());
                        lookupApiDownloads = result.getApiDownloadData();
                        lookupRecordIdDeleteList.addAll(result.getLocalRecordIdsToDelete());
                        for (LocalResponse.Failure failure : result.getFailures()) {
                            _errorList.add(
                                    SyncErrorMessageGenerator.INSTANCE.createErrorMessage(
                                            failure, _context.getString(R.string.lookup_header_download_issues), _context
                                    )
                            );
                        }
                        break;
                    } else {
                        downloadLookupHeaderForUser(_pageLookupList);
                    }
                    break;
                }
                case 16: { // download lookup records
                    Timber.d("*** Download Lookup Records" );
                    if (prefs.getBoolean(
                            _context.getString(R.string.prefs_key_api_lookup_record_download),
                            _context.getResources().getBoolean(R.bool.api_lookup_record_download)
                    )) {
                        downloadLookupsApi();
                    } else {
                        downloadLookupRecords();
                    }
                    break;
                }
                case 17: { // download reports
                    Timber.d("*** Download Reports" );
                    downloadReports();
                    break;
                }
                case 18: { // sync success
                    // Lookups are deleted before the success message is added, so their message
                    // comes first in _successList.
                    String deleteLookupMessage = deleteLookups(_sp.getServerName(), _sp.getUsername(), _sp.getUnencryptedPassword());
                    if (deleteLookupMessage != null)
                        _successList.add(deleteLookupMessage);
                    _successList.add(_context.getString(R.string.synchronization_successful));
                    break;
                }
                case 19: { // download option counts
                    lifeCycleComponent.getOptionCountDependencies(_context, _sp.getUsername(), _sp.getUnencryptedPassword(),
                            _sp.getServerName(), optionCount);
                    // _syncDone is set only here, after the option count step.
                    _syncDone = true;
                    break;
                }
            }
        } catch (XMLRPCFault xmlrpcFault) {
            // XMLRPCFault is handled before the general XMLRPCException catch, so the fault code
            // is examined first.
            switch (xmlrpcFault.getFaultCode()) {
                case -901:
                    // Logout forced by server
                    emptyUserLoginInfo();
                    _sp.setUsername("");
                    _sp.setPassword("");
                    _errorList.add(new SimpleSyncMessage(xmlrpcFault.getFaultString()));
                    break;
                case -900:
                    // Remote wipe was activated
                    emptyUserLoginInfo();
                    // Local data is emptied before the server is told about the wipe. Only that
                    // order is guaranteed if the notification fails.
                    emptyDatabase();
                    try {
                        // A failure here is only logged, so the stored credentials are still
                        // cleared and the wipe event still fires.
                        _sp.postProcessingForRemoteWipe();
                    } catch (XMLRPCException e) {
                        e.printStackTrace();
                    }
                    _sp.setUsername("");
                    _sp.setPassword("");
                    // A remote wipe adds no entry to _errorList; it is reported through the view
                    // model event instead.
                    mSyncViewModel.completedRemoteWipeEvent(xmlrpcFault.getFaultString());
                    break;
                default:
                    _errorList.add(new SimpleSyncMessage(xmlrpcFault.getFaultString()));
            }
            //Send exception further to handle UI
            throw xmlrpcFault;

        } catch (XMLRPCException xmlrpcException) {
            // The message is chosen from the cause: timeout, unknown host (with the host text),
            // any other cause's message, and finally a generic error naming the server.
            if (xmlrpcException.getCause() instanceof SocketTimeoutException) {
                _errorList.add(new SimpleSyncMessage(_context.getString(R.string.connection_timeout)));
            } else if (xmlrpcException.getCause() instanceof UnknownHostException) {
                UnknownHostException uhe = (UnknownHostException) xmlrpcException.getCause();
                _errorList.add(new SimpleSyncMessage(_context.getString(R.string.unknown_host) + uhe.getMessage()));
            } else if (xmlrpcException.getCause() != null) {
                _errorList.add(new SimpleSyncMessage(xmlrpcException.getCause().getMessage()));
            } else {
                _errorList.add(new SimpleSyncMessage(_context.getString(R.string.connection_error) + "[" + _sp.getServerName() + "]"));
            }
            xmlrpcException.printStackTrace();
            //Send exception further to handle UI
            throw xmlrpcException;
        } catch (UserLoginException userLoginException) {
            // The message is formatted once up front, because several branches below reuse it.
            String message = ErrorResponseFormatter.INSTANCE.formatError(userLoginException.getMessage());
            switch (userLoginException.getCode()) {
                case -901:
                    // Logout forced by server
                    emptyUserLoginInfo();
                    _sp.setUsername("");
                    _sp.setPassword("");
                    _errorList.add(new SimpleSyncMessage(message));
                    break;
                case -900:
                    // Remote wipe was activated
                    emptyUserLoginInfo();
                    emptyDatabase();
                    // This call reads the username and password, so it must run before they are
                    // blanked below.
                    lifeCycleComponent.confirmRemoteWipe(_sp.getUsername(),
                            _sp.getUnencryptedPassword(),
                            "https://" + _sp.getServerName(),
                            _sp.getDeviceId());
                    _sp.setUsername("");
                    _sp.setPassword("");
                    // Unlike the XML-RPC wipe branch, this one also clears the stored access
                    // token.
                    mSyncViewModel.clearStoredAccessToken();
                    mSyncViewModel.completedRemoteWipeEvent(message);
                    break;
                case -1000:
                    // SSO token forced logout
                    ssoTokenFlag = true;
                    break;
                default:
                    _errorList.add(new SimpleSyncMessage(message));
            }
            //Send exception further to handle UI
            throw userLoginException;
        } catch (Exception e) { //Handling different exceptions for UI
            if (e.getCause() instanceof SocketTimeoutException) {
                _errorList.add(new SimpleSyncMessage(_context.getString(R.string.connection_timeout)));
            } else if (e.getCause() instanceof UnknownHostException) {
                UnknownHostException uhe = (UnknownHostException) e.getCause();
                _errorList.add(new SimpleSyncMessage(_context.getString(R.string.unknown_host) + uhe.getMessage()));
            } else if (e instanceof InterruptedException) {
                Timber.e("***SYNC CANCELLED cause >> InterruptedException ***");
            } else if (e.getCause() != null && e.getCause().getMessage() != null) {
                _errorList.add(new SimpleSyncMessage(e.getCause().getMessage()));
            } else if (e.getMessage() != null) {
                _errorList.add(new SimpleSyncMessage(e.getMessage()));
            } else {
                // This is the last resort when neither the exception nor its cause has a message:
                // the full stack trace becomes the text.
                _errorList.add(new SimpleSyncMessage("Unknown error: " + ExceptionUtils.getStackTrace(e)));
            }
            e.printStackTrace();
            //Send exception further to handle UI
            throw e;
        }
    }

    /**
     * Progress arrives through callbacks. The total sits in a one-element array and the count in
     * an AtomicInteger, because the anonymous class cannot reassign captured locals.
     */
    private void postProcessApi() {
        String sendingRecord = _context.getResources().getString(R.string.sending_record);
        String toPostProcess = _context.getResources().getString(R.string.to_post_process);
        Integer[] total = {0};
        AtomicInteger counts = new AtomicInteger();

        List<LocalResponse.Failure> results = lifeCycleComponent.postProcessing(
                _sp.getUsername(),
                _sp.getUnencryptedPassword(),
                "https://" + _sp.getServerName(),
                new PostProcessingCallback() {
                    @Override
                    public void processingComplete() {
                        counts.incrementAndGet();
                        // If completion is reported before total(), the text shows "/0".
                        publishProgress(sendingRecord + " " + counts.get() + "/" + total[0] + " " + toPostProcess);
                    }

                    @Override
                    public void total(int count) {
                        total[0] = count;
                        // A total of zero publishes nothing, so an empty run shows no progress
                        // line.
                        if (total[0] > 0) {
                            publishProgress(sendingRecord + " " + counts.get() + "/" + total[0] + " " + toPostProcess);
                        }
                    }
                }
        );

        // Success is reported only when there are no failures and at least one record was
        // processed; three processed records give the post-processed text followed by "3". With no
        // failures and nothing processed, nothing is added. If any failures occur, only they are
        // reported, even when some records succeeded.
        if (results.isEmpty() && counts.get() > 0) {
            _successList.add(_context.getString(R.string.concat_two_strings_with_space,
                    _context.getString(R.string.post_processed_records), String.valueOf(counts.get())));
        } else {
            results.stream().forEach(result -> onPostProcessFailure(result));
        }
    }
}
