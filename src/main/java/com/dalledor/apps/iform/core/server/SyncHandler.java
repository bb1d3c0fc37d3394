/*
 * Runs one full sync with the server as a background task. doInBackground calls performSyncTask
 * with step numbers 0, 1, 2 and so on until step 19 sets _syncDone, the task is cancelled or a
 * step throws. The steps log in, upload local records, run post processing, read the user header,
 * download content into the local database, prune lookups and send option counts. The header step
 * fills the many list fields that the later download steps read, so it must run before them.
 * Several steps choose between XML-RPC calls through ServerProxy and API calls through
 * SyncLifeCycleComponent based on preferences. Every step adds summaries to _successList or
 * SyncMessages to _errorList, which onPostExecute or onCancelled hand to SyncViewModel, while
 * status text travels through publishProgress to the ISyncCallback.
 */
package com.dalledor.apps.iform.core.server;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import androidx.preference.PreferenceManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dalledor.apps.apisdk.ResponseObjects.LookupHeader;
import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.UserTimeoutHelper;
import com.dalledor.apps.iform.core.data.ZCDataField;
import com.dalledor.apps.iform.core.data.ZCDataRecord;
import com.dalledor.apps.iform.core.data.ZCElement;
import com.dalledor.apps.iform.core.data.ZCUser;
import com.dalledor.apps.iform.core.database.DatabaseHelper;
import com.dalledor.apps.iform.core.sdkimplementations.CompanyInfoSqliteRepository;
import com.dalledor.apps.iform.core.syncreport.SyncErrorMessageGenerator;
import com.dalledor.apps.iform.core.syncreport.SyncMessage;
import com.dalledor.apps.iform.core.util.media.ExternalMedia;
import com.evnevia.iformdomainsdk.domain.repository.AssignedRecordCallback;
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse;
import com.evnevia.iformdomainsdk.domain.repository.companyinfo.CompanyInfo;
import com.evnevia.iformdomainsdk.domain.repository.record.download.ProcessedRecordsResponse;
import com.evnevia.iformdomainsdk.domain.repository.user.User;
import com.evnevia.iformdomainsdk.domain.repository.userheader.RecordAssignment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Pair;

import net.sqlcipher.database.SQLiteDatabase;
import org.xmlrpc.android.XMLRPCException;

import timber.log.Timber;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import androidx.appcompat.app.AppCompatActivity;
import com.dalledor.apps.apisdk.ResponseObjects.DynamicAttribute;
import com.dalledor.apps.apisdk.ResponseObjects.Element;
import com.dalledor.apps.apisdk.ResponseObjects.Page;
import com.dalledor.apps.iform.core.data.ZCBitmap;
import com.dalledor.apps.iform.core.data.ZCCompanyInfo;
import com.dalledor.apps.iform.core.data.ZCElementAttribute;
import com.dalledor.apps.iform.core.data.ZCLocation;
import com.dalledor.apps.iform.core.data.ZCMap;
import com.dalledor.apps.iform.core.data.ZCNotificationCenter;
import com.dalledor.apps.iform.core.data.ZCOptionList;
import com.dalledor.apps.iform.core.data.ZCPage;
import com.dalledor.apps.iform.core.data.ZCPageAttribute;
import com.dalledor.apps.iform.core.data.ZCPageGroup;
import com.dalledor.apps.iform.core.data.ZCServerConfig;
import com.dalledor.apps.iform.core.data.ZCUserGroup;
import com.dalledor.apps.iform.core.data.ZCUserPage;
import com.dalledor.apps.iform.core.fcm.IformFirebaseMessagingService;
import com.dalledor.apps.iform.core.repositories.RepositoriesObject;
import com.dalledor.apps.iform.core.settings.ApiAppSettings;
import com.dalledor.apps.iform.core.syncreport.SimpleSyncMessage;
import com.dalledor.apps.iform.core.util.PageAttributePrefSaver;
import com.dalledor.apps.iform.core.util.Util;
import com.dalledor.apps.iform.core.util.ZLog;
import com.dalledor.apps.iform.core.util.media.MediaHtml;
import com.dalledor.apps.iform.core.util.media.MediaS3;
import com.dalledor.apps.iform.core.widget.ZCTimer;
import com.evnevia.iformdomainsdk.data.retrofit.RetrofitClient;
import com.evnevia.iformdomainsdk.domain.ApiLoggerImpl;
import com.evnevia.iformdomainsdk.domain.ErrorResponseFormatter;
import com.evnevia.iformdomainsdk.domain.LoginParams;
import com.evnevia.iformdomainsdk.domain.repository.PostProcessingCallback;
import com.evnevia.iformdomainsdk.domain.repository.RecordUploadCallback;
import com.evnevia.iformdomainsdk.domain.repository.TotalToProcessCallback;
import com.evnevia.iformdomainsdk.domain.repository.userheader.Counts;
import com.evnevia.iformdomainsdk.domain.repository.userheader.ProcessedHeaderData;
import com.evnevia.iformdomainsdk.domain.syncstep.LookupHeaderSyncStepReturnData;
import com.evnevia.iformdomainsdk.domain.syncstep.UsersResponse;
import com.evnevia.iformdomainsdk.domain.syncstep.UploadedMedia;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.stream.Collectors;
import net.sqlcipher.database.SQLiteException;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.xmlrpc.android.XMLRPCFault;

/**
 * The task takes one ISyncCallback as its execution argument, publishes plain status strings as
 * progress and returns nothing. Results leave only through SyncViewModel calls in onPostExecute
 * and onCancelled. An AsyncTask instance can be executed once, so all the list fields below
 * describe a single sync run.
 */
public class SyncHandler extends AsyncTask<ISyncCallback, String, Void> {
    /**
     * Set from the first execution argument in doInBackground, which also replaces _context with
     * the callback's context. onProgressUpdate forwards every published status string to this
     * callback.
     */
    private ISyncCallback _callback;

    /**
     * Each entry is a six-slot array, built by downloadHeaderForUser as server record id, page id,
     * 0, top page id, top record id, 0. downloadRecords sets slot 5 to 1 once that record has been
     * fetched. deleteRecordAssignment then reads slots 3 to 5 to decide which assignments to drop
     * on the server.
     */
    private ArrayList<long[]> _recordDownloadList;   // record list difference
    /**
     * Read from the downloadRecords preference in startSync. When it is false, downloadRecords,
     * downloadAssignedRecordsApi, downloadLookupRecords and downloadLookupsApi all return without
     * fetching anything.
     */
    private boolean _shouldDownloadRecords;
    /**
     * Holds keys in the form pageId::serverRecordId, for example 12::3456, for assignments to
     * remove on the server. downloadRecords adds records it decides not to fetch, and
     * deleteRecordAssignment adds fetched top-level records before sending the list in batches.
     */
    private ArrayList<String> _topRecordsDeleteList = new ArrayList<>();       // top level records difference
    /**
     * Rebuilt on each updateUploadDataRecords call. It holds one pageId::localId::GMT-time key per
     * record sent, and a key is removed once a server response has been matched to it.
     */
    private ArrayList<String> _sendRecordKeyList;
    /**
     * The user page lists come in pairs. The delta list only holds ids that
     * ZCUserPage.shouldDownloadUserPage accepts, while the total list holds every id in the header
     * and decides which local rows are deleted as unassigned.
     */
    private ArrayList<Long> _userPageDownloadList;
    private ArrayList<Long> _totalUserPageDownloadList;
    private ArrayList<Long> _pageToDownloadList;     // top level non-lookup pages to download
    /**
     * Holds lookup and non-lookup top-level pages whose version calls for a download; steps 6 and
     * 7 take their page ids from this list and from _subPageDownloadList.
     */
    private ArrayList<Long> _pageDownloadList;       // top level pages difference
    /**
     * Holds every assigned lookup page, including pages whose structure is already current. Steps
     * 15 and 18 need this because they must check the records of these pages even when the page
     * itself needs no download.
     */
    private ArrayList<Long> _pageLookupList;         // top level pages Lookup difference
    /**
     * Gates the deletion of pages that are no longer assigned. It is set true in startSync and on
     * every pass of the sub-page loop, and set false only when cancelling is noticed during that
     * loop.
     */
    private boolean _removeUnassigned;
    /**
     * Holds top-level and sub-level page ids together. Pages missing from it are deleted locally
     * at the end of downloadHeaderForUser.
     */
    private ArrayList<Long> _assignedPages;          // assigned pages
    /**
     * As with user pages, the delta lists of users, user groups and page groups hold ids to fetch.
     * The total lists hold every id in the header and decide which local rows are removed as
     * unassigned.
     */
    private ArrayList<Long> _userDownloadList;
    private ArrayList<Long> _totalUserDownloadList;
    private ArrayList<Long> _userGroupDownloadList;
    private ArrayList<Long> _totalUserGroupDownloadList;
    private ArrayList<Long> _subPageDownloadList;    // sub-level page difference
    private ArrayList<Long> _pageGroupDownloadList;
    private ArrayList<Long> _totalPageGroupDownloadList;
    private ArrayList<Long> _optionListDownloadList; // option list difference
    /**
     * An id is added here once its option list finishes without an XML-RPC error. Only these ids
     * go through ZCOptionList.processSegmentedOptionList after the transaction commits.
     */
    private ArrayList<Long> _optionListDownloadedList = new ArrayList<>(); // option list downloaded list
    /**
     * Read from the deleteOnUpload preference. updateUploadDataRecords uses it when the page's
     * fourth reference id names neither delete rule, and uploadRecordsApi passes it through to the
     * API upload.
     */
    private boolean _deleteOnUpload;
    /**
     * Set only by step 19. doInBackground's loop stops when it becomes true, so that step is the
     * normal end of a sync.
     */
    private boolean _syncDone;

    // Messages describing what was downloaded successfully
    // One summary line is added per non-empty downloadPages call.
    private final ArrayList<String> _successList = new ArrayList<>();  // stores messages showing non-error results
    private final ArrayList<SyncMessage> _errorList = new ArrayList<>();    // stores messages showing error results
    private ArrayList<Object[]> _lookupRecordDeleteList;
    /**
     * Each entry is {server record id, page id, 1} with int values, as built in
     * downloadLookupHeaderForUser. The API path of step 15 appends its own entries to this list.
     */
    private ArrayList<Object[]> _lookupRecordDownloadList = new ArrayList<>(); // lookup record download difference

    /**
     * Filled by userHeaderApi, which drops assignments whose page is not assigned to the user.
     * downloadAssignedRecordsApi does nothing while this list is empty.
     */
    private List<RecordAssignment> assignedRecordsApi = new ArrayList<>();

    /**
     * Taken from ServerProxy.getInstance in startSync. It supplies the server name, credentials
     * and device ids to every step, so startSync must run before any step.
     */
    private ServerProxy _sp;
    private Context _context;
    /**
     * True from the start of loginApi until the login succeeds. The sync-threshold timer cancels
     * the task only while this flag is set.
     */
    private boolean mIsLoggingIn;
    /**
     * Id and version of the header's user entry that carries a VERSION. Steps 4 and 10 pass them
     * to lifeCycleComponent.shouldDownloadUser, and downloadUsers writes this version into the
     * user row it fetches again.
     */
    private Long mCurrentUserId;
    private int mCurrentUserVersion;
    /**
     * Caches elements by id for processServerRecord, so one sync reuses loaded elements across
     * many records. It is recreated in startSync.
     */
    private HashMap<Long, ZCElement> elementHashMap;
    /**
     * Maps an option list id to the elements whose dynamic value counts that list's options. It is
     * created empty in doInBackground, filled while pages download and handed to
     * lifeCycleComponent in step 19.
     */
    private Map<Long, Set<OptionCountData>> optionCount;
    /**
     * Set when login fails with code -1000. onPostExecute then raises the SSO event instead of the
     * usual completion events and clears the flag again.
     */
    private boolean ssoTokenFlag;

    /**
     * Replaced by the PROFILE_ID entry of the header when one is present.
     * Passed as the profile id to getUsers in downloadUsersApi unless reassigned first.
     */
    private long mProfileId = 363575L;
    /**
     * Read in onPreExecute. When true, the API logger runs from onPreExecute until onPostExecute
     * or onCancelled stops it.
     */
    private boolean enableLogging = false;
    /**
     * Reset in startSync and set when an API upload failure carries HTTP code 404. The flag adds a
     * notice to the success list and, in onPostExecute, to the front of a non-empty error list.
     */
    private boolean recordNotFound=false;
    /**
     * Holds local record ids that step 15's API path marks for removal. deleteLookups deletes them
     * in step 18 when the API lookup preference is on.
     */
    private List<Long> lookupRecordIdDeleteList = new ArrayList<>();
    /**
     * Holds pairs of a lookup page id and the server record ids to fetch for it. The list is
     * filled either by downloadLookupHeaderForUser or by step 15's API path, and
     * downloadLookupsApi reads it in step 16.
     */
    private List<Pair<Long, List<Long>>> lookupApiDownloads = new ArrayList<>();
    /**
     * Created in onPreExecute and registered as an observer of the activity's lifecycle. It
     * performs every API-based step, and onPostExecute and onCancelled remove it as observer.
     */
    private SyncLifeCycleComponent lifeCycleComponent;
    /**
     * Decided by the header, either from the PROFILE_ID entry or from the API header data. When
     * false, step 5 downloads no company info.
     */
    boolean _shouldDownloadCompanyInfo = false;
    /**
     * Holds users derived from user groups in the API header. downloadUsersApi sends them together
     * with _userDownloadList.
     */
    private List<User> userGroupsAsUsers = new ArrayList<>();
    /**
     * Chosen by the caller. When true, onPostExecute reports a logout sync instead of a normal one
     * and clears the stored access token.
     */
    private boolean mShouldLogout;
    /**
     * Receives every outcome event of the sync: completion, logout, cancellation, remote wipe, SSO
     * and user switch.
     */
    private SyncViewModel mSyncViewModel;

    /**
     * Only sets the logout flag. mSyncViewModel and _context stay unset here; the three-argument
     * constructor below supplies both.
     */
    public SyncHandler() {
        mShouldLogout = false;
    }

    /**
     * Called only after the post-processing step. If the idle interval from lifeCycleComponent has
     * elapsed according to UserTimeoutHelper, the task is cancelled so no later step runs, and the
     * view model is told to switch user.
     */
    private void checkForUserTimeout() {
        long timeOutInterval = lifeCycleComponent.getTimeOutInterval();
        if(UserTimeoutHelper.INSTANCE.timeoutIntervalElapsed(timeOutInterval)) {
            cancel(true);
            mSyncViewModel.switchUser();
        }
    }

    /**
     * Check user profile setting(media upload) && Records in local for any multi-photo/signature ZCField.
     */
    private boolean checkMediaUploadFlagForMultiPhotoRecord() {
        // Returns false straight away when media upload is enabled. A true result means upload is
        // off while some record waiting for upload has a multi-photo field holding at least one
        // entry; step 2 turns that into an error message instead of uploading.
        SharedPreferences uiSettings = PreferenceManager.getDefaultSharedPreferences(_context);
        boolean isMediaUploadOn =uiSettings.getBoolean(_context.getString(R.string.prefs_key_api_media_upload),
                _context.getResources().getBoolean(R.bool.api_media_upload));

        Timber.d("IsMediaUploadON: " + isMediaUploadOn);
        if( isMediaUploadOn)
            return false;

        // Only field values that are ArrayLists are checked, and an empty list does not block the
        // upload. For example, two pending records where the second has a field holding one photo
        // map give true.
        ZCDataRecord[] dataRecsForUpload = ZCDataRecord.getUploadDataRecords();//having all records to be uploaded
        if (dataRecsForUpload.length>0)
        {
            ZCDataField[] datafields;
            for(ZCDataRecord drec:dataRecsForUpload)
            {
                datafields = ZCDataField.getDataFieldsForMultiPhotoRecord(drec.getPrimaryKey());
                for(ZCDataField field:datafields)
                {
                    field.load();
                    Object tempinfo = field.getValue();
                    if (tempinfo != null)
                    {
                        ArrayList<HashMap<String, String>> tempblobinfo;
                        if (tempinfo instanceof ArrayList)
                            tempblobinfo = (ArrayList<HashMap<String, String>>) tempinfo;
                        else
                            continue;

                        if(tempblobinfo.size() > 0)
                            return true;
                    }
                }
            }
        }
        return false;
    }

    /*
            This step takes care of records that have missing parentServerId.
         */
    private void dataIntegrityCheckForMissingParentServerId() {
        // Loads records with a missing parent server id, lets DatabaseHelper fill that id on each
        // object, then writes PARENT_SERVER_ID back row by row. It runs at the start of the
        // XML-RPC upload so that child records are sent with their parent's server id.
        SQLiteDatabase db = EMApplication.getInstance().getWriteableDatabase();
        List<ZCDataRecord> orphanedRecords = DatabaseHelper.getOrphanedRecordUsingParentId(db);
        DatabaseHelper.setParentServerId(db, orphanedRecords);
        if(orphanedRecords.size()!=0) {
            // One ContentValues object is reused for every row and cleared after each update, so
            // no column carries over into the next row.
            ContentValues values = new ContentValues();
            for (ZCDataRecord rec : orphanedRecords) {
                String where = "ID=?";
                String[] whereArgs = new String[1];
                whereArgs[0] = String.valueOf(rec.getPrimaryKey());
                values.put("PARENT_SERVER_ID", rec.getParentServerId());
                db.update("ZCDataRecord", values, where, whereArgs);
                values.clear();
            }
        }
    }

    /**
     * Step 18. Without the API lookup preference, it asks the server about each lookup page and
     * deletes local records the server no longer lists. With the preference on, it deletes the
     * local ids that step 15 collected. The result is the deleted-records string followed directly
     * by the count, for example that text and 7 for seven rows, or null when nothing was deleted.
     */
    private String deleteLookups(String serverName, String username, String password) {
        if (isCancelled()) return null;

        new ZCUser(ZCUser.getUserIdByUserName(username)).load();
        int actualSuccess = 0;
        String deletedLookupRecords;

            deletedLookupRecords = _context.getString(R.string.lookup_records_deleted);

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);
        // This is the same preference that picks the lookup header path in step 15, so the source
        // of deletions matches the way the header was fetched.
        boolean apiLookUp=defaultSharedPreferences.getBoolean(_context.getString(R.string.prefs_key_api_lookup), _context.getResources().getBoolean(R.bool.api_lookup_header));

        if(!apiLookUp) {
            ServerProxyApi serverProxyApi=new ServerProxyApi();

            for (Long pgId : _pageLookupList) {
                if (isCancelled()) break;

                // The page's latest local modified date is sent in UTC with a fixed US pattern, so
                // the server compares against the same instant whatever the device's time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                String modifiedDate = sdf.format(ZCDataRecord.getLatestLookupModifiedDate(pgId));

                // recordCount is the number of local records stamped with the latest date, and
                // lookupRequestCount adds those older than it. For example, 3 records at the
                // latest date and 10 older ones send 3 and 13.
                int lookupRequestCount = 0;
                    int recordCount = ZCDataRecord.getLookupRecordCountLatestModifiedDate(pgId);
                    lookupRequestCount += recordCount;
                    lookupRequestCount += ZCDataRecord.getLookupRecordCountOlderThanLatestModifiedDate(pgId);


            // A fresh access token is requested for each lookup page in the loop, built from the
            // server name and credentials passed in.
            String accessToken=  "Bearer " +serverProxyApi.getAccessToken(serverName, username, password).getAccessToken();
            LookupHeader lookupHeader = serverProxyApi.getLookupHeader(accessToken,serverName,mProfileId, pgId, modifiedDate, String.valueOf(recordCount), String.valueOf(lookupRequestCount));

            if(lookupHeader!=null) {
                // When the server reports zero records for the page, every local record of that
                // page is deleted at once.
                int responseCountFromServer=lookupHeader.getTotalRecordCountServer();
                List<Long> deviceRecordIdList = ZCDataRecord.getRecordIdsForPageId(pgId);
                int deleteDueToServerCount = 0;

                //If for any page, total count from server is 0 and some records are available in device, hence delete from device.
                if(responseCountFromServer == 0 && deviceRecordIdList.size()>0){
                    publishProgress(_context.getString(R.string.deleting_lookup_records));
                    deleteDueToServerCount = ZCDataRecord.deleteLookupsForPage(pgId);
                    actualSuccess+=deleteDueToServerCount;
                }

                // Server ids of records at or before the sent date are mapped to local ids on this
                // page. For example, server ids 500 and 502 might map to local ids 1 and 3.
                List<Integer> lessThanServerCount=lookupHeader.getLessEqualModDate();
                List<Long> lessThanRecordIdList=new ArrayList<>();
                long recordId=-1;

                if(lessThanServerCount.size()>0) {
                    //device records not listed by the server are deleted
                    publishProgress(_context.getString(R.string.deleting_lookup_records));
                    for(Integer recordServerId:lessThanServerCount){
                        recordId=ZCDataRecord.getRecordIdWithServerId(recordServerId,pgId);
                        lessThanRecordIdList.add(recordId);
                    }

                    // What remains in deviceRecordIdList are local ids the server did not list.
                    // With local ids 1, 2 and 3 and listed ids 1 and 3, only record 2 is deleted.
                    deviceRecordIdList.removeAll(lessThanRecordIdList);
                    deleteDueToServerCount=ZCDataRecord.deleteLookupsForRecordIds(deviceRecordIdList);
                    actualSuccess += deleteDueToServerCount;
         }
        }

            }
        } else{
            // On the API path the ids were already computed when step 15 ran, so nothing is
            // requested from the server here.
            if (!lookupRecordIdDeleteList.isEmpty()){
                publishProgress(_context.getString(R.string.deleting_lookup_records));
                actualSuccess+= ZCDataRecord.deleteLookupsForRecordIds(lookupRecordIdDeleteList);
            }
        }

        // The count is appended straight after the string with no separator added here.
        if (actualSuccess > 0)
            return deletedLookupRecords+actualSuccess;
        else
            return null;
    }

    /**
     * Removes from the server the media a record no longer references. For each image or blob
     * field of the record, it sends the URLs from getBlobURLsWithoutMediaByDataFieldId and then
     * drops each URL from the local blob data. A null response throws, the outer catch prints it,
     * and fields after that one are skipped; no error reaches the caller.
     */
    private void deleteMediaFromServer(long recordId, long pageId)
    {
        JsonArray response;
        try
        {
            ServerProxyApi serverProxyApi = new ServerProxyApi();
            //get all AdditionalData blob data fields, loop through each record and delete
            List<Long> blobDataFields = ZCDataField.getDataFieldIdsofFieldTypeForRecordIs(new Integer[]{ZCDataField.DATA_FIELD_TYPE_IMG, ZCDataField.DATA_FIELD_TYPE_BLOB, ZCDataField.DATA_FIELD_TYPE_TAGGED_IMG, ZCDataField.DATA_FIELD_TYPE_TAGGED_IMG_ARRAY}, recordId);
            if (blobDataFields.size()>0)
            {
                for(long dfid:blobDataFields) {
                    //get all the image urls for deleting
                    ArrayList<JsonObject> urlsToDel = ZCDataField.getBlobURLsWithoutMediaByDataFieldId(dfid);
                    Timber.i("@ID-> " + dfid + "\tBlobToDel: " + urlsToDel);
                    if (urlsToDel != null && urlsToDel.size() > 0) {
                        // Each delete call requests its own access token with the ServerProxy
                        // credentials and uses the profile id taken from the header.
                        response = serverProxyApi.deleteMediaFromServer(("Bearer " + serverProxyApi.getAccessToken(_sp.getServerName(), _sp.getUsername(), _sp.getUnencryptedPassword()).getAccessToken()), _sp.getServerName(), mProfileId, pageId, urlsToDel);
                        if (response != null) {
                            Timber.i("Delete media response: "+response);

                            // URLs are removed locally one at a time, so one failing entry does
                            // not stop the others.
                            for (int i = 0; i < urlsToDel.size(); i++) {
                              try {
                                  String url= urlsToDel.get(i).get("url").getAsString();
                                  Timber.i("url: "+url);
                                  ZCDataField.deleteURLFromBlob(url);
                              } catch (Throwable t) {
                                  t.printStackTrace();
                              }
                            }
                        } else {
                            throw new XMLRPCException("Error deleting media file");
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Step 14. It works on _recordDownloadList as downloadRecords left it, collects assignment
     * keys, and then asks the server to drop them.
     */
    private void deleteRecordAssignment() {
        if (isCancelled()) return;

        if (_recordDownloadList != null && _recordDownloadList.size() > 0) {
            // assignments that are still needed must not be removed
            ArrayList<String> keepList = new ArrayList<>();
            for (int i = 0; i < _recordDownloadList.size(); i++) {
                long[] recordInfo = _recordDownloadList.get(i);
                long parentInfo = recordInfo[3];
                // Top-level rows (slots 3 and 4 zero) that were downloaded (slot 5 is 1) are
                // queued for removal. Rows with both top ids set that were not downloaded go into
                // keepList. For example, {100, 12, 0, 0, 0, 1} queues the key 12::100.
                if ((int) parentInfo == 0 && (int) recordInfo[4] == 0 && (int) recordInfo[5] == 1) {
                    _topRecordsDeleteList.add(String.format(Locale.US, "%d::%d", recordInfo[1], recordInfo[0]));
                } else if ((int) parentInfo > 0 && (int) recordInfo[4] > 0 && (int) recordInfo[5] == 0) {
                    keepList.add(String.format(Locale.US, "%d::%d", recordInfo[1], recordInfo[0]));
                }
            }
            // Any queued key that also appears in keepList is taken back out of the removal list
            // before anything is sent.
            for (int i = 0; i < keepList.size(); i++) {
                String key = keepList.get(i);
                if (_topRecordsDeleteList.contains(key)) {
                    _topRecordsDeleteList.remove(key);
                }
            }
        }

        if (_topRecordsDeleteList.size() > 0) {
            // remove assignments in batches of 100
            int end;
            // The keys are sent in slices of 100; for example, 250 keys go out as 0-100, 100-200
            // and 200-250. A failing slice is printed and the next slice is still sent.
            for (int start = 0; start < _topRecordsDeleteList.size(); start = end) {
                end = start + 100;
                if (end > _topRecordsDeleteList.size()) {
                    end = _topRecordsDeleteList.size();
                }
                List<String> batch = _topRecordsDeleteList.subList(start, end);
                if (batch.size() > 0) {
                    try {
                        _sp.removeRecordAssignments(batch);
                    } catch (XMLRPCException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Step 9 on the API path. It runs only when record download is enabled and userHeaderApi
     * supplied assignments. Progress reads processed/total from the callbacks, and afterwards the
     * assignments of all processed records are removed on the server.
     */
    private void downloadAssignedRecordsApi() {
        if (_shouldDownloadRecords && assignedRecordsApi.size() > 0) {
            AtomicInteger processedCount = new AtomicInteger();
            // The one-slot array and the AtomicInteger let the anonymous callback change values
            // this method reads later, since captured locals must be effectively final.
            Integer[] totalCount = {0};
            String downloadingRecord = _context.getString(R.string.downloading_record);
            ProcessedRecordsResponse response = lifeCycleComponent.downloadAssignedRecords(_sp.getUsername(),
                    _sp.getUnencryptedPassword(), "https://" + _sp.getServerName(), new AssignedRecordCallback() {
                @Override
                public void totalDownloads(int total) {
                    totalCount[0] = total;
                    SyncHandler.this.publishProgress(downloadingRecord + " " + processedCount.get() + "/" + total);
                }

                @Override
                public void recordProcessed() {
                    processedCount.incrementAndGet();
                    SyncHandler.this.publishProgress(downloadingRecord + " " + processedCount.get() + "/"
                            + String.valueOf(totalCount[0]));
                }
            }, assignedRecordsApi);

            List<LocalResponse.Failure> failures = new ArrayList<>();
            // Failures from removing assignments and from the download itself are pooled, so a
            // single check decides whether to cancel.
            if (!response.getAllAssignmentIds().isEmpty()) {
                List<LocalResponse.Failure> removeFailures = lifeCycleComponent.removeAssignments(_sp.getUsername(),
                        _sp.getUnencryptedPassword(), "https://" + _sp.getServerName(), response.getAllAssignmentIds());
                if (!removeFailures.isEmpty()) {
                    failures.addAll(removeFailures);
                }
            }
            if (!response.getErrors().isEmpty()) {
                failures.addAll(response.getErrors());
            }
            if (!failures.isEmpty()) {
                AtomicBoolean shouldCancel = new AtomicBoolean(false);
                // Only failures with a non-empty message are reported and raise the flag. Any
                // reported failure cancels the task, so steps after 9 do not run.
                failures.stream().filter(failure -> hasMessageForAssignedRecords(failure))
                        .forEach(failure -> onAssignedRecordsFailure(shouldCancel, failure));
                if (shouldCancel.get()) {
                    cancel(true);
                }
            }
            // The summary uses the processed count, for example the record downloads label
            // followed by 5.
            if (processedCount.get() > 0) {
                _successList.add(_context.getString(R.string.concat_two_strings_with_space,
                        _context.getString(R.string.record_downloads), String.valueOf(processedCount.get())));
            }
        }
    }

    /**
     * Step 5, which runs only when the header asked for company info. On success the data is
     * stored through insertCompanyInfo and the success string is returned. On failure an error is
     * recorded, the task is cancelled and the failure message is returned; step 5 adds any
     * non-null result to _successList, so that message lands there too.
     */
    private String downloadCompanyInfoViaApi(String serverName, String username, String password) {
        if (isCancelled()) return null;

        if (_shouldDownloadCompanyInfo) {
            publishProgress(_context.getString(R.string.downloading_company_info_api));
            LocalResponse<CompanyInfo> result = lifeCycleComponent.downloadCompanyInfo(new CompanyInfoSqliteRepository(), username, password, "https://" + serverName);
            if (result instanceof LocalResponse.Success) {
                insertCompanyInfo(((LocalResponse.Success<CompanyInfo>) result).getData());
                publishProgress(_context.getString(R.string.downloaded_company_info_api));
                return _context.getString(R.string.downloaded_company_info_api);
            }
            if (result instanceof LocalResponse.Failure) {
                LocalResponse.Failure failure = (LocalResponse.Failure) result;
                _errorList.add(SyncErrorMessageGenerator.INSTANCE.createErrorMessage(failure, _context.getString(R.string.company_info_download_issues), _context));
                cancel(true);
                return (failure).getMessage();
            }
        }
        return null;
    }

    /**
     * Reads the whole download into memory in 8000-byte chunks; a 20000-byte file is read as 8000,
     * 8000 and 4000 bytes before read returns -1. It returns null when ExternalMedia gives no
     * stream, and the stream is closed even if reading fails.
     */
    private byte[] downloadFile(String mediaUrl) throws ExternalMedia.MediaDownloadException, IOException {
        InputStream is = ExternalMedia.downloadFile(_context, mediaUrl);
        if(is!=null) {
            try {
            ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
            final int BUFFER_SIZE = 8000;
            byte[] readBuffer = new byte[BUFFER_SIZE];
            int readResult;
            byte[] data = null;

            do
            {
                readResult = is.read(readBuffer);
                if (readResult != -1)
                {
                    dataBuffer.write(readBuffer, 0, readResult);
                }
            }
            while (readResult != -1);
            data = dataBuffer.toByteArray();
            return data;
            } finally {
                is.close();
            }
        }
        return null;
    }

    /**
     * Step 4 on the XML-RPC path. It fetches the header entries, sorts them into the download
     * lists, and then removes locally everything no longer assigned. Sub pages are read in a
     * second pass so that a page already in _pageDownloadList is not downloaded twice.
     */
    private void downloadHeaderForUser() throws XMLRPCException {
        if (isCancelled()) {
            return;
        }

        Object[] list = _sp.getHeaderForUser();

        // initialize lists
        _shouldDownloadCompanyInfo = false;
        // Every list is recreated even when the header is empty, so the later steps only ever see
        // this run's header.
        _assignedPages = new ArrayList<>();
        _pageDownloadList = new ArrayList<>();
        _pageLookupList = new ArrayList<>();
        _pageToDownloadList = new ArrayList<>();
        _subPageDownloadList = new ArrayList<>();
        _optionListDownloadList = new ArrayList<>();
        _optionListDownloadedList = new ArrayList<>();
        _recordDownloadList = new ArrayList<>();

        _userDownloadList = new ArrayList<>();
        _userPageDownloadList = new ArrayList<>();

        _lookupRecordDownloadList = new ArrayList<>();
        _lookupRecordDeleteList = new ArrayList<>();

        _totalUserDownloadList = new ArrayList<>();
        _totalUserPageDownloadList = new ArrayList<>();

        _userGroupDownloadList = new ArrayList<>();
        _pageGroupDownloadList = new ArrayList<>();
        _totalUserGroupDownloadList = new ArrayList<>();
        _totalPageGroupDownloadList = new ArrayList<>();

        _topRecordsDeleteList = new ArrayList<>();

        int version;
        for (int i = 0; i < list.length && !isCancelled(); i++) {
            // Each entry is classified by the first key the else-if chain finds, in the order
            // page, option list, record, profile, user, user page, user group, page group. An
            // entry that matches none of them is ignored.
            HashMap<String, String> tmpMap = (HashMap<String, String>) list[i];

            // get object type and its version.
            boolean hasVersion = tmpMap.containsKey("VERSION");
            // A missing VERSION becomes -1. Page, option list and profile entries need a version
            // and are skipped without one, while record, user page and group entries do not use
            // it.
            version = hasVersion ? Integer.parseInt(tmpMap.get("VERSION")) : -1;

            // parse all the top level pages assigned to this user.
            if (tmpMap.containsKey("PAGE_ID") && hasVersion) {
                // Lookup pages (IS_LOOKUP "1") go into _pageLookupList and _pageDownloadList but
                // not into _pageToDownloadList; other pages go into both download lists. A lookup
                // page whose version is current is still added to _pageLookupList, so its records
                // are still checked.
                long pageid = Long.parseLong(tmpMap.get("PAGE_ID"));
                _assignedPages.add(pageid);

                Timber.d("TMPMAP PAGE_ID =" + tmpMap.get("PAGE_ID") + " and IS_LOOKUP =" + tmpMap.get("IS_LOOKUP"));

                if (ZCPage.shouldDownloadPage(pageid, version)) {
                    if (tmpMap.containsKey("IS_LOOKUP")) {
                        String islookup = tmpMap.get("IS_LOOKUP");
                        if (islookup != null && islookup.equals("1")) {
                            _pageLookupList.add(pageid);

                            if (!_pageDownloadList.contains(pageid))
                                _pageDownloadList.add(pageid);
                        } else {
                            _pageDownloadList.add(pageid);
                            _pageToDownloadList.add(pageid);
                        }
                    } else {
                        _pageDownloadList.add(pageid);
                        _pageToDownloadList.add(pageid);
                    }

                } else {
                    if (tmpMap.containsKey("IS_LOOKUP")) {
                        String islookup = tmpMap.get("IS_LOOKUP");
                        if (islookup != null && islookup.equals("1")) {
                            _pageLookupList.add(pageid);
                        }
                    }
                }

            } else if (tmpMap.containsKey("OPTION_LIST_ID") && hasVersion) {
                long optionListid = Long.parseLong(tmpMap.get("OPTION_LIST_ID"));
                if (ZCOptionList.shouldDownloadOptionList(optionListid, version)) {
                    _optionListDownloadList.add(optionListid);
                }

            } else if (tmpMap.containsKey("SERVER_RECORD_ID")) {
                // Record entries need no VERSION. A missing top page id or top record id stays 0,
                // which deleteRecordAssignment reads as a top-level record.
                long recordId = Long.parseLong(tmpMap.get("SERVER_RECORD_ID"));
                long pageId = Long.parseLong(tmpMap.get("SERVER_RECORD_PAGE_ID"));

                long top_page_id = 0;
                if (tmpMap.containsKey("SERVER_RECORD_TOP_PAGE_ID"))
                    top_page_id = Long.parseLong(tmpMap.get("SERVER_RECORD_TOP_PAGE_ID"));

                long top_record_id = 0;
                if (tmpMap.containsKey("SERVER_RECORD_TOP_RECORD_ID"))
                    top_record_id = Long.parseLong(tmpMap.get("SERVER_RECORD_TOP_RECORD_ID"));

                _recordDownloadList.add(new long[]{recordId, pageId, 0, top_page_id, top_record_id, 0});

            } else if (tmpMap.containsKey("PROFILE_ID") && hasVersion) {
                // Replaces the initial profile id used by the later API calls. Whether company
                // info is downloaded is decided from the profile version.
                mProfileId = Long.valueOf(tmpMap.get("PROFILE_ID"));
                _shouldDownloadCompanyInfo = ZCCompanyInfo.shouldDownloadCompanyInfo(version, mProfileId);

            } else if (tmpMap.containsKey("USER_ID")) {
                // Only the entry that carries a VERSION sets the current user. The same id can
                // enter _userDownloadList twice, once from the lifecycle check and once from
                // ZCUser.shouldDownloadUser.
                long userid = Long.parseLong(tmpMap.get("USER_ID"));

                if (tmpMap.containsKey("VERSION")) {
                    mCurrentUserId = userid;
                    mCurrentUserVersion = Integer.parseInt(tmpMap.get("VERSION"));
                    if (lifeCycleComponent.shouldDownloadUser(mCurrentUserId, mCurrentUserVersion, RepositoriesObject.INSTANCE.getUserRepository()))
                        _userDownloadList.add(mCurrentUserId);
                }

                _totalUserDownloadList.add(userid);
                if (ZCUser.shouldDownloadUser(userid)) {
                    _userDownloadList.add(userid);
                }

            } else if (tmpMap.containsKey("USER_PAGE_ID")) {

                long userPageID = Long.parseLong(tmpMap.get("USER_PAGE_ID"));
                // User page, user group and page group ids all land in their total list, and in
                // the delta list only when the local check asks for a download.
                _totalUserPageDownloadList.add(userPageID);
                if (ZCUserPage.shouldDownloadUserPage(userPageID)) {
                    _userPageDownloadList.add(userPageID);
                }

            } else if (tmpMap.containsKey("USER_GROUP_ID")) {
                long userGroup = Long.parseLong(tmpMap.get("USER_GROUP_ID"));
                _totalUserGroupDownloadList.add(userGroup);
                if (ZCUserGroup.shouldDownloadUserGroup(userGroup)) {
                    _userGroupDownloadList.add(userGroup);
                }

            } else if (tmpMap.containsKey("PAGE_GROUP_ID")) {
                long pageGroup = Long.parseLong(tmpMap.get("PAGE_GROUP_ID"));
                _totalPageGroupDownloadList.add(pageGroup);
                if (ZCPageGroup.shouldDownloadPageGroup(pageGroup)) {
                    _pageGroupDownloadList.add(pageGroup);
                }
            }
        }


        // parse for sub-level pages.
        for (int i = 0; i < list.length; i++) {
            if (isCancelled()) {
                _removeUnassigned = false;
                Timber.d("change _removeUnassigned to false");
                break;
            }
            // Set true on every pass and set false only when cancelling is noticed here, so
            // unassigned pages are deleted only after a full pass. An empty header keeps the true
            // value that startSync set.
            _removeUnassigned = true;
            HashMap<String, String> tmpMap = (HashMap<String, String>) list[i];

            // get object type and its version.
            boolean hasVersion = tmpMap.containsKey("VERSION");
            version = hasVersion ? Integer.parseInt(tmpMap.get("VERSION")) : -1;

            // parse all the sub-level pages assigned to this user.
            if (tmpMap.containsKey("SUB_PAGE_ID") && hasVersion) {
                long pageid = Long.parseLong(tmpMap.get("SUB_PAGE_ID"));
                _assignedPages.add(pageid);
                // A sub page that is also a top-level download is fetched only once, by step 6.
                if (!_pageDownloadList.contains(pageid) && ZCPage.shouldDownloadPage(pageid, version)) {
                    _subPageDownloadList.add(pageid);
                }
            }
        }


        // Delete pages no longer assigned to this user, unless the parsing was cancelled
        if (_removeUnassigned) {
            ZCPage.deletePagesNotAssigned(_assignedPages);
        }

        // Users, user pages and groups missing from the header are deleted even if parsing was
        // cancelled, against whatever the total lists collected.
        ZCUser.deleteUsersNotAssigned(_totalUserDownloadList.toArray());
        ZCUserPage.deleteUserPagesNotAssigned(_totalUserPageDownloadList.toArray());

        ZCUserGroup.deleteUserGroupsNotAssigned(_totalUserGroupDownloadList.toArray());
        ZCPageGroup.deletePageGroupsNotAssigned(_totalPageGroupDownloadList.toArray());

        ZCPage.initializeAllPagesStructureStatus();
    }

    /**
     * Decodes with RGB_565, which uses two bytes per pixel instead of four for ARGB_8888, so large
     * images take half the memory. It returns null when no stream comes back or decoding fails.
     */
    private Bitmap downloadImage(String fileurl) throws ExternalMedia.MediaDownloadException {
        Bitmap bitmap = null;

        InputStream is = ExternalMedia.downloadFile(_context, fileurl);
        if (is != null) {
            Rect r = new Rect();
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inPreferredConfig = Bitmap.Config.RGB_565;
            o.inDither = true;
            bitmap = BitmapFactory.decodeStream(is, r, o);
            IOUtils.closeQuietly(is);
        }
        return bitmap;
    }

    /**
     * Wraps the raw downloaded bytes in a ZCBitmap and records the source URL on it. Read errors
     * are printed, and the method then returns what was built so far, null if construction had not
     * finished.
     */
    private ZCBitmap downloadImageExif(String fileurl) throws ExternalMedia.MediaDownloadException {
        ZCBitmap bitmap = null;
        InputStream is = ExternalMedia.downloadFile(_context, fileurl);
        if (is != null) {
            try {
                byte[] data = Util.readByteArrayFromInputStream(is);
                bitmap = new ZCBitmap(_context, data);
                bitmap.setPhotoURL(fileurl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Step 15 on the XML-RPC path. Each response element is {pageId, new ids, ids at the latest
     * date, ids older than it}. New ids are all queued; for the other two groups the local server
     * ids are compared and missing ids queued. Every queued id also goes into that page's list in
     * lookupApiDownloads.
     */
    private void downloadLookupHeaderForUser(ArrayList<Long> lookup_records) throws XMLRPCException {

        if (isCancelled()) {
            return;
        }

        // Cleared first so that step 16 only sees pages from this request.
        lookupApiDownloads.clear();
        // lookup record ids downloads
        if (lookup_records != null && lookup_records.size() > 0) {
            Object[] list = _sp.getLookupHeaderForUser(lookup_records);


            for (int i = 0; i < list.length && !isCancelled(); i++) {

                // record ids of this lookup page only
                List<Long> recordIds = new ArrayList<>();

                Object[] lookUpPage = (Object[]) list[i];
                // The values come back from XML-RPC as Integer, hence the int casts.
                int pageId = (int) lookUpPage[0];
                Object[] newRecords = (Object[]) lookUpPage[1];
                Object[] modRecords = (Object[]) lookUpPage[2];
                Object[] olderRecords = (Object[]) lookUpPage[3];

                Timber.d("HELLO WORLD = " + i);

                if (newRecords != null && newRecords.length > 0) {

                    for (int j = 0; j < newRecords.length && !isCancelled(); j++) {

                        int recID = (int) newRecords[j];
                        Timber.d("NEW RECORD ID =" + recID);
                        Object[] o = new Object[]{recID, pageId, 1};
                        recordIds.add((long) recID);
                        _lookupRecordDownloadList.add(o);
                    }
                }

                if (modRecords != null && modRecords.length > 0) {

                    ArrayList<Long> availableRecords = ZCDataRecord.getLookupRecordServerIdsLatestModifiedDate(pageId);

                    ArrayList<Long> incomingRecords = new ArrayList<>();
                    for (int j = 0; j < modRecords.length; j++)
                        incomingRecords.add(new Long((int) modRecords[j]));

                    // Ids are compared by count first. For example, if the server lists 5, 6 and 7
                    // and the device holds 5 and 6, three is more than two, so 7 is queued. With
                    // equal counts nothing is queued for this group.
                    if (incomingRecords.size() > availableRecords.size()) {
                        incomingRecords.removeAll(availableRecords);

                        Timber.d("Equal TO MOD DATE to ADD = " + incomingRecords.size());
                        for (int j = 0; j < incomingRecords.size(); j++) {
                            int recID = incomingRecords.get(j).intValue();
                            Timber.d("EQUAL RECORD ID TO ADD =" + recID);
                            Object[] o = new Object[]{recID, pageId, 1};
                            recordIds.add((long) recID);
                            _lookupRecordDownloadList.add(o);
                        }
                    }

                }

                if (olderRecords != null && olderRecords.length > 0) {

                    ArrayList<Long> availableRecords = ZCDataRecord.getLookupRecordServerIdsOlderThanLatestModifiedDate(pageId);

                    ArrayList<Long> incomingRecords = new ArrayList<>();
                    for (int j = 0; j < olderRecords.length; j++)
                        incomingRecords.add(new Long((int) olderRecords[j]));

                    if (incomingRecords.size() > availableRecords.size()) {
                        incomingRecords.removeAll(availableRecords);

                        Timber.d("Older Than MOD DATE to ADD = " + incomingRecords.size());
                        for (int j = 0; j < incomingRecords.size(); j++) {
                            int recID = incomingRecords.get(j).intValue();
                            Timber.d("Older than RECORD ID TO ADD =" + recID);
                            Object[] o = new Object[]{recID, pageId, 1};
                            recordIds.add((long) recID);
                            _lookupRecordDownloadList.add(o);
                        }
                    }

                }

                lookupApiDownloads.add(new Pair<>((long) pageId, recordIds));
            }
        }


    }

    /**
     * Loops through download list and
     * Downloads lookup records from server
     * Updates records to the database
     */
    private void downloadLookupRecords() {
        // Step 16 on the XML-RPC path. It fetches queued lookup records in batches sized by the
        // company info setting and stores each batch in one transaction.
        if (isCancelled()) return;
        if (_lookupRecordDownloadList != null && _lookupRecordDownloadList.size() > 0) {

            if(!_shouldDownloadRecords){
                return;
            }
            // check if there is restriction on download size
            ZCCompanyInfo cinfo = ZCCompanyInfo.getSharedCompanyInfo();
            int downloadSize = cinfo.getRecordsDownloadSize();
            // A size of zero means no limit was set, so batches of 50 are used.
            if (downloadSize == 0)
                downloadSize = 50;


            if (_lookupRecordDownloadList == null)
                return;

            Timber.d("RECORD LOOKUP DOWNLOAD LIST SIZE =" + _lookupRecordDownloadList.size());
            // The batch count is rounded up. For example, 120 records with size 50 give 2 full
            // batches plus 1 for the remainder: 0-50, 50-100 and 100-120, shown as 1/120, 51/120
            // and 101/120.
            int maxCount = _lookupRecordDownloadList.size() / downloadSize;
            if (_lookupRecordDownloadList.size() % downloadSize > 0)
                maxCount++;

            Timber.d("MAX COUNT = " + maxCount);

            String msg = _context.getString(R.string.downloading_lookup);
            for (int i = 0; i < maxCount && !isCancelled(); i++) {

                // feed update progress to caller
                int tmp = i * downloadSize;
                publishProgress(msg + " " + (tmp + 1) + "/" + _lookupRecordDownloadList.size());

                int toIndex = tmp + downloadSize;
                try {
                    if (toIndex > _lookupRecordDownloadList.size())
                        toIndex = _lookupRecordDownloadList.size();

                    List<Object[]> recList = _lookupRecordDownloadList.subList(tmp, toIndex);

                    HashMap<String, Object> tmpMap;
                    Object[] records = _sp.getRecordsFromServer(recList.toArray());

                    Timber.d("Records size = " + records.length);

                    // insert/update all records of this batch in one transaction
                    SQLiteDatabase db = EMApplication.getInstance().getWriteableDatabase();
                    // If storing fails part way, the transaction ends without being marked
                    // successful, so that batch rolls back while earlier batches stay committed.
                    db.beginTransaction();
                    try {
                        for (int j = 0; j < records.length; j++) {
                            tmpMap = (HashMap<String, Object>) records[j];
                            processServerRecord(tmpMap, true);
                        }

                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }

                } catch (XMLRPCException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The summary counts queued records, not those stored successfully. A count of 1 gives
            // the singular; larger counts add "s".
            int downloaded = _lookupRecordDownloadList.size();
            if (downloaded > 0) {
                String str = _context.getString(R.string.downloaded)
                        + " " + downloaded + " " + _context.getString(R.string.lookup_record);
                if (downloaded > 1) str += "s";
                _successList.add(str);
            }
        }
    }

    /**
     * Step 16 on the API path. The total is the sum of record ids across pages; for example, pages
     * with 4 and 6 ids give 10. Progress adds whatever count each callback reports.
     */
    private void downloadLookupsApi() {
        int pageCount = 0;
        for (Pair<Long, List<Long>> download : lookupApiDownloads) {
            pageCount += download.getSecond().size();
        }
        if (pageCount > 0) {
            if(!_shouldDownloadRecords){
                return;
            }
            String msg = _context.getString(R.string.downloading_lookup);
            publishProgress(msg);
            AtomicInteger recordCount = new AtomicInteger();
            int totalCount = pageCount;
            List<LocalResponse.Failure> errors = lifeCycleComponent.downloadLookups(_sp.getUsername(), _sp.getUnencryptedPassword(), "https://" + _sp.getServerName(), lookupApiDownloads,
                    progress -> onLookupsProgress(recordCount, msg, totalCount, progress));
            if (!errors.isEmpty()) {
                // Every failure that has a message is recorded, and any one of them cancels the
                // task.
                AtomicBoolean cancelled = new AtomicBoolean(false);
                errors.stream()
                        .filter(error -> hasMessageForLookups(error))
                        .forEach(error -> onLookupRecordsFailure(cancelled, error));

                if (cancelled.get()) {
                    cancel(true);
                }

            }

            if (recordCount.get() > 0) {
                String str = _context.getString(
                        R.string.concat_two_strings_with_space,
                        _context.getString(R.string.lookup_record_downloads),
                        String.valueOf(recordCount.get())
                );
                _successList.add(str);
            }
        }
    }

    //---------------------------------------------------------------------
    // download Option Lists and their lables and options
    private void downloadOptionLists() {

        if (isCancelled()) {
            return;
        }

        SQLiteDatabase db = EMApplication.getInstance().getWriteableDatabase();

        Object[] objArray;
        int j;
        int optionListId;
        int version;
        int successCount = 0;
        String iconsURL;

        //----------
        if (_optionListDownloadList == null) {
            return;
        }

        String downloading = _context.getString(R.string.downloading_option_list);
        db.beginTransaction();

        for (int idx = 0; idx < _optionListDownloadList.size() && !isCancelled(); idx++) {

            publishProgress(new String[]{downloading + " " + (idx + 1) + "/" + _optionListDownloadList.size()});

            try {
                iconsURL = null;
                optionListId = -1;
                version = 0;
                //----------
                // downold OptionList and upsert
                objArray = _sp.getOptionListFromServer(_optionListDownloadList.get(idx));
                // The reply layout is [0] list row, [1] options, [2] labels. Shorter replies
                // simply skip the parts they lack.
                if (objArray.length > 0) {
                    HashMap<String, Object> hashmap = (HashMap<String, Object>) objArray[0];

                    optionListId = (int) hashmap.get("OPTION_LIST_ID");
                    version = (int) hashmap.get("VERSION");
                    // first reset version to 0 and structure status to -2; both are updated once the download succeeds
                    hashmap.put("VERSION", 0);
                    hashmap.put("STRUCTURE_STATUS", -2);
                    iconsURL = (String) hashmap.get("OPTION_ICONS_URL");
                    // Old options are deleted before the new ones are inserted, so keys dropped on
                    // the server vanish locally.
                    db.execSQL("DELETE FROM ZCOptions WHERE OPTION_LIST_ID=" + optionListId);
                    executeInsertOrReplace("ZCOptionList", hashmap);
                }

                //----------
                // download Option and upsert
                if (objArray.length > 1) {
                    Object[] options = (Object[]) objArray[1];
                    for (j = 0; j < options.length; j++) {
                        HashMap<String, Object> hashmap = (HashMap<String, Object>) options[j];
                        String keyValue = (String) hashmap.get("KEY_VALUE");
                        // Option icons are fetched from iconsURL/KEY_VALUE.png, scaled, and stored
                        // as bytes in ICON. A failed icon is logged and the option is stored
                        // without it.
                        if (iconsURL != null) {
                            try {
                                InputStream in = ExternalMedia.downloadFile(_context, iconsURL + "/" + keyValue + ".png");
                                if (in != null) {
                                    byte[] icon;
                                    Bitmap bitmap;
                                    try {
                                        bitmap = Util.scaleBitmapForSelection("default", IOUtils.toByteArray(in));
                                    } finally {
                                        in.close();
                                    }
                                    if (bitmap == null) {
                                        Timber.e("scaleBitmapForSelection is null");
                                    } else {
                                        icon = Util.getBitmapAsByteArray(bitmap);
                                        bitmap.recycle();
                                        hashmap.put("ICON", icon);
                                    }
                                }
                            } catch (ExternalMedia.MediaDownloadException dExc) {
                                Log.e("SyncHandler", dExc.getMessage(), dExc);
                            } catch (IOException ioExc) {
                                Log.e("SyncHandler", ioExc.getMessage(), ioExc);
                            }
                        }
                        // A missing or empty SORT_ORDER becomes 0 before the option is stored.
                        Object checkSortOrder = hashmap.get("SORT_ORDER");
                        if (checkSortOrder == null) {
                            hashmap.put("SORT_ORDER", 0);
                        } else {
                            if (checkSortOrder instanceof String && ((String) checkSortOrder).length() == 0) {
                                hashmap.put("SORT_ORDER", 0);
                            }
                        }

                        executeInsertOrReplace("ZCOptions", hashmap);
                    }
                }

                //----------
                // download OptionLabel and upsert
                if (objArray.length > 2) {
                    Object[] labels = (Object[]) objArray[2];
                    for (j = 0; j < labels.length; j++) {
                        HashMap<String, Object> hashmap = (HashMap<String, Object>) labels[j];
                        try {
                            executeInsertOrReplace("ZCOptionsLabel", hashmap);
                        } catch (SQLiteException exc) {
                            ZLog.e("SyncHandler", "Failed to insert/update optionLabel ");
                            ZLog.e("SyncHandler", exc.getMessage());
                        }
                    }
                }

                //----------
                // If succeeded - set version = version and status = complete.
                if (optionListId != -1 && version != 0) {
                    Timber.d("set option list structure status to 1(complete) and version = " + version + " optionListId = " + optionListId);
                    db.execSQL(String.format(Locale.US, "UPDATE ZCOptionList SET VERSION=%d, STRUCTURE_STATUS=%d WHERE OPTION_LIST_ID=%d",
                            version, 1, optionListId));
                }

                // The list counts as downloaded even when the reply was empty. Only an
                // XMLRPCException skips counting, and that list keeps whatever had been written.
                _optionListDownloadedList.add(_optionListDownloadList.get(idx));
                successCount++;
            } catch (XMLRPCException exc) {
                exc.printStackTrace();
            }
        }

        // The transaction is committed even when some lists failed, so the lists that did succeed
        // are kept.
        db.setTransactionSuccessful();
        db.endTransaction();
        if (_optionListDownloadList.size() > 0) {
            // The caption carries no number; successCount only chooses the plural.
            String caption = _context.getString(R.string.downloaded) + " " + _context.getString(R.string.option_list) + ((successCount > 1) ? "s" : "");
            _successList.add(caption);
        }
        // Segmented processing runs after the commit, and only for lists that downloaded.
        for (int idx = 0; idx < _optionListDownloadedList.size(); idx++) {
            //process Segmented OptionList
            ZCOptionList.processSegmentedOptionList(_optionListDownloadedList.get(idx));
        }
    }

    /**
     * Step 8 on the API path. Progress counts callbacks against the list size. With no failures
     * the caption joins the option list label, the downloads label and the count, for example with
     * 3. With failures only the messages are reported, and the sync continues.
     */
    private void downloadOptionListsApi() {

        if (_optionListDownloadList == null || _optionListDownloadList.isEmpty()) {
            return;
        }

        AtomicInteger successCount = new AtomicInteger();

        String downloading = _context.getString(R.string.downloading_option_list);

        publishProgress(new String[]{downloading + " " + successCount.get() + "/" + _optionListDownloadList.size()});

        String username = _sp.getUsername();
        String password = _sp.getUnencryptedPassword();
        String url = "https://" + _sp.getServerName();

        List<LocalResponse.Failure> failures = lifeCycleComponent.downloadOptionLists(username, password, url, _optionListDownloadList, () -> onOptionListProgress(successCount, downloading));

        if (failures.isEmpty()) {
            Context context = this._context;
            String caption = context.getString(
                    R.string.concat_two_strings_with_space,
                    context.getString(
                            R.string.concat_two_strings_with_space,
                            context.getString(R.string.option_list),
                            context.getString(R.string.downloads)
                    ),
                    String.valueOf(successCount.get())
            );

            _successList.add(caption);
        } else {
            failures
                    .stream()
                    .filter(SyncHandler::hasMessageForOptionLists)
                    .forEach(this::onOptionListFailure);
        }
    }

    //---------------------------------------------------------------------
    // download Page Groups
    private void downloadPageGroups() {

        // Step 13. All queued page groups are fetched in one call and upserted in one transaction.
        // Cancelling mid-loop still commits the rows already written, and the caption counts every
        // returned row.
        if (isCancelled()) {
            return;
        }

        try {
            if (_pageGroupDownloadList != null && _pageGroupDownloadList.size() > 0) {
                publishProgress(new String[]{_context.getString(R.string.downloading_page_groups)});
                Object[] objArray;
                objArray = _sp.getPageGroupFromServer(Util.convertArrayListToObjectArrayForXMLRPC(_pageGroupDownloadList));

                SQLiteDatabase db = EMApplication.getInstance().getWriteableDatabase();
                db.beginTransaction();
                for (Object obj : objArray) {
                    if (isCancelled()) {
                        break;
                    } // user asked to cancel

                    executeInsertOrReplace("ZCPageGroup", (HashMap<String, Object>) obj);
                }
                db.setTransactionSuccessful();
                db.endTransaction();

                String caption = _context.getString(R.string.downloaded) + " " + objArray.length + " " + _context.getString(R.string.page_group) + ((objArray.length > 1) ? "s" : "");
                _successList.add(caption);
            }
        } catch (XMLRPCException exc) {
            exc.printStackTrace();
        }
    }

    /**
	 * Downloads pages with their elements, labels and dependencies and stores them in the local database.
	 * @param pages ids of the pages to download
	 * @param IsSubform whether the pages are subforms
	 */
	private void downloadPages(ArrayList<Long> pages, boolean IsSubform) 
	{
		// Steps 6 and 7 on the XML-RPC path. For each page: fetch its structure, refresh page and
		// element attributes through the API, store the page disabled, replace elements and
		// labels, set its icon, restore its state, then replace dependencies. An XMLRPCException
		// skips only that page; any other exception leaves the method and ends the sync.
		if (isCancelled())
			return;
		
		SQLiteDatabase dbw = EMApplication.getInstance().getWriteableDatabase();
		
		if (pages == null)
			return;
		
		int nPages = 0;
		
		String prefixDownloading = _context.getString(R.string.downloading);
		String prefixSubForm = _context.getString(R.string.subform);
		String prefixForm = _context.getString(R.string.form);
		
		for (int i = 0; i < pages.size(); i++)
		{
			if (isCancelled())
				break;
			
			try
			{
                String strStatus = prefixDownloading + " " + (IsSubform ? prefixSubForm : prefixForm) + " " + (i + 1) + "/" + pages.size();
                this.publishProgress(strStatus);
            
		        long pageId = pages.get(i);
                
		        // A page counts as lookup only when it is listed as lookup and not as a regular
		        // page. It is stored as IS_LOOKUP "1" or "0".
		        boolean isLookup = (!_pageToDownloadList.contains(pageId) && _pageLookupList.contains(pageId)) ? true : false;

		        boolean processDynamicAttr = true;
		        int pageVersion = 0;
		        Object[] pageNodes = null;

		        ZLog.i("SyncHandler", "Downloading page id:" + pageId);
		        // The reply layout is [0] page row, [1] elements, [2] page labels, [3] element
		        // labels.
		        pageNodes = _sp.getPageFromServer(pageId, IsSubform);
		        
		        String userName = _sp.getUsername();
		        String serverName = _sp.getServerName();
		        String password = _sp.getUnencryptedPassword();
		        long profileId = mProfileId;
		        // This result decides the final version and status. When the reply contains
		        // elements, it is replaced by the element attribute result, so only that later
		        // call counts.
		        processDynamicAttr = processPageDynamicAttributes(userName, serverName, password, profileId, pageId);
		        String iconLink = null;
		        int ID = -1;
		        
		        String pageLabelIconsUrl = null;
		        
		        boolean wasDisabled = false;
		        if (pageNodes.length >= 1)
		        {      
		            HashMap<String, Object> pageTable = (HashMap<String, Object>)pageNodes[0];
		            iconLink = (String)pageTable.get("_S_ICON_LINK");
		            ID = (Integer)pageTable.get("ID");
		            pageTable.put("IS_SUB", IsSubform);
		            pageTable.put("IS_LOOKUP", isLookup ? "1" : "0");
		            pageLabelIconsUrl = (String)pageTable.get("LABEL_ICONS_URL");
		            // A missing VERSION is read as 0, and a missing IS_DISABLED as not disabled.
		            if (pageTable.containsKey("VERSION"))
		            	pageVersion = (Integer)pageTable.get("VERSION");
		            else
		            	pageVersion = 0;
		            
		            if (pageTable.containsKey("IS_DISABLED"))
		            	wasDisabled = (Integer)pageTable.get("IS_DISABLED") == 0 ? false : true;
		            else
		            	wasDisabled = false;

		            // put the page into the DB as disabled, to be renabled once all the elements have been put in
		            pageTable.put("VERSION", 0);
		            // The server's disabled flag was kept in wasDisabled and is restored on the
		            // ZCPage at the end, after the elements are in.
		            pageTable.put("IS_DISABLED", true);
		            pageTable.put("STRUCTURE_STATUS", -2);
		            
		            // SORT_ORDER may be missing, null or empty, so it gets a default
		            if(!pageTable.containsKey("SORT_ORDER") || (pageTable.get("SORT_ORDER") == null || "".equals(pageTable.get("SORT_ORDER")))) {
		            	pageTable.put("SORT_ORDER", "0");
		            }
		            // Labels and elements of the page are deleted first so rows removed on the
		            // server vanish. A failure here is logged and the element loop still runs.
		            String query = "DELETE FROM ZCPageLabel WHERE PAGE_ID=" + ID;
		            try
		            {
		                dbw.execSQL(query);
		                dbw.execSQL("DELETE FROM ZCElementLabel WHERE PAGE_ID=" + ID);
		                dbw.execSQL("DELETE FROM ZCElement WHERE PAGE_ID=" + ID);

		            	ZLog.e("SyncHandler", "INSERT OR REPLACE ZCPage with PAGE_ID=" 
		            			+ pageTable.get("ID") + " AND IS_LOOKUP = " +  pageTable.get("IS_LOOKUP"));

		                executeInsertOrReplace("ZCPage", pageTable);
		            }
		            catch(SQLiteException ex)
		            {
		            	ZLog.e("SyncHandler", "Failed to insert/update page " + ID);
		            	ZLog.e("SyncHandler", ex.getMessage());
		            }
		            catch(SQLException ex)
		            {
		            	ZLog.e("SyncHandler", "Failed to delete element for page " + ID);
		            	ZLog.e("SyncHandler", ex.getMessage());
		            }
		        }
		        
		        if (pageNodes.length >= 2)
		        {
		            Object[] elements = (Object[])pageNodes[1];

		            processDynamicAttr = processElementDynamicAttributes(_sp.getUsername(), _sp.getServerName(), _sp.getUnencryptedPassword(), pageId);
		            
		            for (int nnodeEl = 0; nnodeEl < elements.length; nnodeEl++)
		            {
	            		HashMap<String, Object> elemTable = (HashMap<String, Object>)elements[nnodeEl];
	            		
	            		if (pageLabelIconsUrl != null)
	            		{
	            			// When the page has a label icons URL, each element tries NAME.png
	            			// under it. The decoded image is stored as LABEL_ICON bytes, and
	            			// failures are printed.
	            			if (pageLabelIconsUrl.length() > 0)
                            {
	            				try
	            				{
		            				InputStream inputStream;
	            					String iurl = pageLabelIconsUrl + "/" + elemTable.get("NAME") + ".png";
	            					inputStream = ExternalMedia.downloadFile(_context, iurl);

		            				if (inputStream != null) {
			            				Bitmap pic = BitmapFactory.decodeStream(inputStream);
			            				inputStream.close();
			            				if (pic != null)
			            					elemTable.put("LABEL_ICON", Util.getBitmapAsByteArray(pic));
		            				}
	            				} catch (Exception ex) {
	            					ex.printStackTrace();
	            				}
                            }
	            		}
		            
		            	String fileAccessKey = (String)elemTable.get("REFERENCE_ID_1");
		            	
		            	// Set the data type based on the server reference id; only attachments whose
		            	// reference id holds S3 credentials keep it as access key
		            	if (((Integer)elemTable.get("DATA_TYPE")) == 45)
	                	{
	                		if (fileAccessKey != null)
	                		{
	                			// Type 45 becomes 49 only when the reference is
	                			// "3RD_PARTY_FILE_UPLOAD" and the widget_file_upload_enabled
	                			// resource is true. A type 45 element never keeps an access key.
	                			if (fileAccessKey.equals("3RD_PARTY_FILE_UPLOAD") &&
	                					_context.getResources().getBoolean(R.bool.widget_file_upload_enabled)) {
	                				elemTable.put("DATA_TYPE", 49);
	                			}
	                		}
	                		fileAccessKey = null;
	                	}
		            	else if (((Integer)elemTable.get("DATA_TYPE")) != 32 || fileAccessKey == null
		            			|| !(fileAccessKey.contains("AWS_KEY") && fileAccessKey.contains("AWS_SECRET"))) 
	            		{
		            		fileAccessKey = null;
	            		}
		            	
		            	
		            	String attachLink = (String)elemTable.get("ATTACHMENT_LINK");
		            	
		            	if (attachLink != null)
		            	{
			            	// The extension is the text after the last dot, lower-cased, so a link
			            	// ending in Report.PDF gives "pdf". Without a dot, lastIndexOf returns
			            	// -1, so the whole link is compared and matches no case.
			            	String extension = attachLink.substring(attachLink.lastIndexOf(".") + 1);
			            	extension = extension.toLowerCase();
			            	
			            	if (fileAccessKey != null)
			            	{
	            				MediaS3 mediaS3 = new MediaS3(_context, attachLink, fileAccessKey);
	            				// The S3 download result replaces the link with a local path; on
	            				// null the remote link stays.
	            				String filePath = mediaS3.downloadMedia(false, null);
		            			if (filePath != null) {
		            				elemTable.put("ATTACHMENT_LINK", filePath);
		            			}
			            	}
			            	else
			            	{
				            	//0 - pdf
				            	//1 - mov
				            	//2 - mp4
				            	//3 - jpeg
				            	//4 - jpg
				            	//5 - png
				            	//6 - html
				            	int formatValue = -1;
				            	switch(extension)
				            	{
				            		case "pdf":
				            			formatValue = 0;
				            			break;
				            		case "mov":
				            			formatValue = 1;
				            			break;
				            		case "mp4":
				            			formatValue = 2;
				            			break;
				            		case "jpeg":
				            			formatValue = 3;
				            			break;
				            		case "jpg":
				            			formatValue = 4;
				            			break;
				            		case "png":
				            			formatValue = 5;
				            			break;
				            		case "html":
				            			formatValue = 6;
				            			break;
				            	}
				            	
				            	switch (formatValue)
				            	{
				            		case 0: //pdf
					            	case 1: //mov
					            	case 2: //mp4
					            	case 3: //jpeg
					            	case 4: //jpg
					            	case 5: //png
					            		try
					            		{
					            			// Media of the listed types is downloaded and the link
					            			// replaced by the local path. Any failure keeps the
					            			// remote link.
					            			String filePath = ServerProxy.downloadAttachment(attachLink, _context, null);
											if (filePath != null) {
												elemTable.put("ATTACHMENT_LINK", filePath);
											}
					            		}
					            		catch(Exception ex)
					            		{
					            			Log.e("SyncHandler", ex.getMessage());
					            		}
					            		break;
					            	case 6: //html
					            		try
					            		{
						            		MediaHtml html = new MediaHtml(attachLink);
						            		String filePath = html.downloadHtml(null);
											if (filePath != null) {
												elemTable.put("ATTACHMENT_LINK", filePath);
											}
					            		}
					            		catch(Exception ex) {
					            			Log.e("SyncHandler", ex.getMessage());
					            		}
					            		break;
					            	default:
						        		//This is an invalid elements, keep as is.
					            		break;
				            	}
			            	}
		            	}
		            	

	            		// Uses the page NAME from the page row. This runs for each element, so a
	            		// reply without elements adds nothing.
	            		addOptionCount((Integer) elemTable.get("ID"), (String) elemTable.get("DYNAMIC_VALUE"), ((HashMap<String, Object>) pageNodes[0]).get("NAME"), pageId);


		            	try
		            	{
		            		executeInsertOrReplace("ZCElement", elemTable);
		            	}
		            	catch(SQLiteException ex)
		            	{
		            		Log.e("SyncHandler", "Failed to insert/update element " + ID);
		            		Log.e("SyncHandler", ex.getMessage());
		            	}
		            }
		        }
	            
		        if (pageNodes.length >= 3)
		        {
		            Object[] pageLabels = (Object[])pageNodes[2];
		            for (int nnodeEl = 0; nnodeEl < pageLabels.length; nnodeEl++)
		            {
	            		HashMap<String, Object> elemTable = (HashMap<String, Object>)pageLabels[nnodeEl];
	            		try
	            		{
		            		executeInsertOrReplace("ZCPageLabel", elemTable);
	            		}
	            		catch(SQLiteException ex)
	            		{
	            			ZLog.e("SyncHandler", "Failed to insert/update pageLabel " + ID);
	            			ZLog.e("SyncHandler", ex.getMessage());
	            		}
		            }
		        }
		        
		        if (pageNodes.length >= 4)
		        {
		            Object[] elementLabels = (Object[])pageNodes[3];
		            for (int nnodeEl = 0; nnodeEl < elementLabels.length; nnodeEl++)
		            {
	            		HashMap<String, Object> elemTable = (HashMap<String, Object>)elementLabels[nnodeEl];
	            		try
		            	{
		            		executeInsertOrReplace("ZCElementLabel", elemTable);
		            	}
	            		catch(SQLiteException ex)
	            		{
	            			ZLog.e("SyncHandler", "Failed to insert/update elementLabel " + ID);
	            			ZLog.e("SyncHandler", ex.getMessage());
	            		}
		            }
		        }
		        
		        
		        // Runs only when the page row supplied an ID.
		        if (ID != -1)
		        {
		            ZCPage page = new ZCPage(ID);
		            page.load();
                    if (iconLink != null && !iconLink.isEmpty())
                    {
                    	Bitmap resized_pic;
                    	try {
    	            		// The icon is downloaded twice: first only to read its bounds, then
    	            		// again to decode it with those options.
    	            		InputStream inputStream = ExternalMedia.downloadFile(_context, iconLink);
	
	        	            if (inputStream != null) {
		            			BitmapFactory.Options options = new BitmapFactory.Options();
		
		            	        // Icons larger than 300 pixels on both sides are scaled down
		                        int height = 300;
		                        int width = 300;
		            	
		                        //Decode only the bounds
		                        options.inJustDecodeBounds = true; 
		                        BitmapFactory.decodeStream(inputStream, null, options); 
		                        
		                        int orig_height = options.outHeight;
		                        int orig_width = options.outWidth;
		                        
		                        // Scaled only when both sides exceed 300. An icon 600 high and 900
		                        // wide gives ratio 900/300 = 3, so 200 by 300; an icon 400 by 250
		                        // keeps its size. A missing stream or any error stores a 1x1
		                        // bitmap instead.
		                        if (orig_height > height && orig_width > width)
		                        {
		            	            double ratio = Math.max(orig_height, orig_width) / 300.0;
		            	            orig_width = (int)(orig_width / ratio);
		            	            orig_height = (int)(orig_height / ratio);               
		                        }
		                        
		                        options.inJustDecodeBounds = false;
		                        inputStream.close();
		                        
	        	           	 	inputStream = ExternalMedia.downloadFile(_context, iconLink);
	        	           	 	if (inputStream != null) {
	        	           	 		resized_pic = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(inputStream, null, options), orig_width, orig_height, true);
	        	           	 		inputStream.close();
	        	           	 	} else {
	        	           	 		resized_pic = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
	        	           	 	}
	        	            } 
	        	            else 
	        	            {
	        	            	resized_pic = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
	        	            }
                    	} 
                    	catch ( Exception ex ) {
                    		resized_pic = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    	}
                    	
                    	page.setIcon(resized_pic);
                	}
		            
	            	// With attributes refreshed, the server version and status 0 are written.
	            	// Otherwise version 0 and status -2 remain, the same as the placeholder state.
	            	if (processDynamicAttr) {
            			page.setVersion(pageVersion);
            			page.setStructureStatus(0);
            		} else {
            			page.setVersion(0);
            			page.setStructureStatus(-2);
            		}
	                page.setDisabled(wasDisabled);
		            page.save();
		        }

	            // Deletes dependencies whose parent element belongs to this page, then inserts the
	            // server's list. This runs even when the page row was missing.
	            String sqlDeleteDependency = "DELETE from ZCElementDependency where PARENT_ELEMENT_ID in ("
	            		+ "select ZCElementDependency.PARENT_ELEMENT_ID from ZCElement, ZCElementDependency"
	            		+ " where ZCElement.ID = PARENT_ELEMENT_ID and ZCElement.PAGE_ID=" + pageId + ")";
	            dbw.execSQL(sqlDeleteDependency);
	            
	            Object[] elementDependencies = _sp.getPageElementDependencyFromServer(pageId);
	        	for(int nDependency = 0; nDependency < elementDependencies.length; nDependency++) {
	        		HashMap<String, Object> hMap = (HashMap<String, Object>) elementDependencies[nDependency];
	        		executeInsertOrReplace("ZCElementDependency", hMap);
	        	}
		        
		        // Counts pages that finished without an XMLRPCException.
		        nPages++;
			}
			catch(XMLRPCException ea)
			{
				ea.printStackTrace();
			}
			
			
		}

		// A summary is added whenever pages were requested, using the success count and "s" for
		// more than one.
		if (pages.size() > 0)
		{
			String sKey = _context.getString(R.string.downloaded);
			String summary = sKey + " " + nPages + " " + (IsSubform ? prefixSubForm : prefixForm) + (nPages > 1 ? "s" : "");
			_successList.add( summary );
		}
	}

    /**
     * Records which elements of a page call iformbuilder.option.count( on an option list, grouped
     * by list id; list ids below 0 from the helper are ignored. For example, two elements counting
     * list 77 give one entry for 77 holding both elements.
     */
    private void addOptionCount(Number elemId, String dValue, Object pageName, long pageId) {
        if(elemId != null && dValue != null && dValue.contains("iformbuilder.option.count(")) {
            OptionCountOptionListIdHelper ocOptionListHelper = new OptionCountOptionListIdHelper();
            long optionListId = ocOptionListHelper.getOptionListIdFromCountFunction(dValue);
            if(optionListId > -1) {
                Set<OptionCountData> dataSet = optionCount.get(optionListId) != null ? optionCount.get(optionListId) : new HashSet<OptionCountData>();
                dataSet.add(new OptionCountData(elemId.longValue(), pageName.toString(), pageId));
                optionCount.put(optionListId, dataSet);
            }
        }
    }

    /**
     * Steps 6 and 7 on the API path. Lookup-only pages are passed as a separate list. Afterwards
     * every page in the list is reloaded to fill optionCount, whether or not it downloaded.
     */
    private void downloadPagesApi(ArrayList<Long> pageDownloadIds, boolean isSubForm) {
        if (!pageDownloadIds.isEmpty()) {
            List<Long> pageIdsToDownload = new ArrayList<>();
            for (Long pageId : pageDownloadIds) {
                if (!_pageToDownloadList.contains(pageId) && _pageLookupList.contains(pageId)) {
                    pageIdsToDownload.add(pageId);
                }
            }
            // USED FOR PROGRESS DIALOG
            final AtomicInteger downloadedPages = new AtomicInteger();
            final String downloadingString = _context.getString(R.string.downloading);
            final String subFormString = _context.getString(R.string.subform);
            final String formString = _context.getString(R.string.form);
            // at some point subForm & Form string will be used, so they cant be assigned outside the branch
            final String typeString = (isSubForm) ? subFormString : formString;

            publishProgress(downloadingString + " " + (isSubForm ? subFormString : formString) + " " + downloadedPages.get() + "/" + pageDownloadIds.size());

            List<LocalResponse.Failure> failures = lifeCycleComponent.downloadPagesElements(_sp.getUsername(), _sp.getUnencryptedPassword(), "https://" + _sp.getServerName(), pageDownloadIds, pageIdsToDownload, isSubForm,
                    () -> onPagesProgress(downloadedPages, downloadingString, isSubForm, subFormString, formString, pageDownloadIds));

            if (failures.isEmpty()) {
                // On success the caption joins the form or subform label, the downloads label and
                // the count, for example with 4.
                _successList.add(_context.getString(R.string.concat_two_strings_with_space, _context.getString(R.string.concat_two_strings_with_space, typeString, _context.getString(R.string.downloads)), String.valueOf(downloadedPages.get())));
            } else {
                failures.stream().filter((failure) -> hasMessageForPages(failure)).forEach(failure -> onPagesFailure(failure));
            }
            for (Long pageId : pageDownloadIds) {
                ZCPage page = new ZCPage(pageId);
                page.load();
                for (ZCElement element : ZCElement.getElementForPageBySortOrder(pageId)) {
                    element.load();
                    addOptionCount(element.getPrimaryKey(), element.getDynamicValue(), page.getName(), pageId);
                }
            }
        }
    }

    /**
     * Step 9 on the XML-RPC path. It first decides again which queued records to fetch, then
     * downloads them in order, marking each fetched entry in slot 5.
     */
    private void downloadRecords() throws XMLRPCException {
        if (isCancelled())
            return;

        if (_shouldDownloadRecords) {

            if (_recordDownloadList == null)
                return;


            final SQLiteDatabase db = EMApplication.getInstance().getWriteableDatabase();
            // A copy is taken before clearing, because the loop rebuilds _recordDownloadList from
            // it.
            final ArrayList<long[]> recordQueue = new ArrayList<>(_recordDownloadList);
            final ArrayList<long[]> recordQueueToDelete = new ArrayList<>();
            _recordDownloadList.clear();

            for (long[] recArray : recordQueue) {
                final long pageId = recArray[1];
                final ZCPage page = new ZCPage(pageId);
                page.load();
                final Map<String, String> pageAttributes = page.getDynamicAttributesMap();
                // Pages with update_assigned_completed_records true may fetch again records
                // already held, together with their queued children. Other pages fetch only when
                // shouldDownloadRecord agrees. Records that are not fetched become assignment
                // removal keys.
                boolean updateAssignedRecord = pageAttributes.containsKey("update_assigned_completed_records") ? Boolean.valueOf(pageAttributes.get("update_assigned_completed_records")) : false;

                long serverId = recArray[0];
                if (updateAssignedRecord) {
                    if (ZCDataRecord.getRecordIdWithServerId(serverId, pageId) > 0) {
                        if (ZCDataRecord.shouldUpdateAssignedRecord(serverId, pageId)) {
                            List<long[]> recordChildList = ZCDataRecord.getAllChildrenForParent(ZCDataRecord.getRecordIdWithServerId(serverId, pageId), pageId, serverId);
                            // add parent
                            _recordDownloadList.add(recArray);
                            for (long[] child : recordChildList) {
                                boolean addToDownloadList = false;
                                for (long[] currentRec : recordQueue) {
                                    // Arrays.equals compares all six slots, so a child is kept
                                    // only when its array equals a queued one. Other children are
                                    // deleted locally below.
                                    if (Arrays.equals(child, currentRec)) {
                                        _recordDownloadList.add(child);
                                        addToDownloadList = true;
                                    }
                                }
                                if (addToDownloadList == false) {
                                    recordQueueToDelete.add(child);
                                }
                            }

                        } else {
                            String recordString = String.format(Locale.US, "%d::%d", pageId, serverId);
                            _topRecordsDeleteList.add(recordString);
                        }
                    } else {
                        _recordDownloadList.add(recArray);
                    }
                } else if (ZCDataRecord.shouldDownloadRecord(serverId, pageId))
                    _recordDownloadList.add(recArray);
                else {
                    String recordString = String.format(Locale.US, "%d::%d", pageId, serverId);
                    _topRecordsDeleteList.add(recordString);
                }
            }

            // remove unnecessary children
            for (long[] recArray : recordQueueToDelete) {
                final long serverId = recArray[0];
                final long pageId = recArray[1];
                final long recordId = ZCDataRecord.getRecordIdWithServerId(serverId, pageId);
                if (recordId > 0) {
                    new ZCDataRecord(recordId).deleteFromDatabase(null);
                }
            }

            final String downloadingRecordString = _context.getString(R.string.downloading_record);
            int downloadedCount = 0;
            int i = 0;
            // iterate thru _recordDownloadList to download records.
            while (i < _recordDownloadList.size() && !isCancelled()) {
                int count = i + 1;
                String recordString = downloadingRecordString + " " + count + "/" + _recordDownloadList
                        .size();
                publishProgress(recordString);
                try {
                    long[] ids = _recordDownloadList.get(i);
                    // SP_RECORD - serverID, pageID
                    HashMap<String, Object> record = _sp.getRecordFromServer(ids[0], ids[1]);
                    this.processServerRecord(record, false);
                    // The ids returned by the server identify the entry. Scanning back from i
                    // marks slot 5 of the nearest matching entry, which is normally entry i
                    // itself.
                    int resultPageId = (Integer) record.get("PAGE_ID");
                    int resultServerId = (Integer) record.get("SERVER_ID");
                    // if there are subformS in _recordDownloadList, set all of them to own main recrod download complete
                    boolean searchForward = true;

                    for (int j = i; searchForward && j >= 0; j--) {
                        long[] arr = _recordDownloadList.get(j);
                        if ((int) arr[1] == resultPageId
                                && (int) arr[0] == resultServerId) {
                            arr[5] = 1;
                            _recordDownloadList.set(j, arr);
                            searchForward = false;
                        }
                    }

                    downloadedCount++;
                } catch (XMLRPCException same) {
                    same.printStackTrace();
                    throw same;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                i = count;
            }
            if (_recordDownloadList.size() > 0) {
                // The summary appears whenever something was queued, counting only records fetched
                // without error.
                String message = _context.getString(R.string.downloaded) + " " + downloadedCount + " " + _context.getString(R.string.record) + ((downloadedCount > 1) ? "s" : "");
                _successList.add(message);
            }
        }
    }

    private void downloadReports() {

        if (isCancelled())
            return;

        // Step 17. Validation runs only when both the validateFormStructure preference and the
        // prefs_form_validation resource are true.
        boolean shouldValidate = PreferenceManager.getDefaultSharedPreferences(_context).getBoolean("validateFormStructure", false)
                && _context.getResources().getBoolean(R.bool.prefs_form_validation);

        if (shouldValidate) {
            publishProgress(_context.getString(R.string.validating) + " " + _context.getString(R.string.form));

            ZCPage[] pages = ZCPage.getMainPages();
            if (pages != null && pages.length > 0) {
                final String validatingString = _context.getString(R.string.validating);
                final String formString = _context.getString(R.string.form);

                int invalidCount = 0;
                // REPORT VALIDATION
                int pageSize = pages.length;
                int pageIndex = 0;
                while (pageIndex < pageSize && !isCancelled()) {
                    try {
                        publishProgress(validatingString + " " + formString + " " + (pageIndex + 1) + "/" + pageSize);
                        final ZCPage page = pages[pageIndex];
                        page.load();
                        // Each main page is loaded and checked. An exception is printed and the
                        // page is not counted as invalid.
                        if (!page.isValidPageStructure()) {
                            invalidCount++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    pageIndex++;
                }
                // All pages are reported as validated, with one extra notice when any were
                // invalid.
                _successList.add(_context.getString(R.string.validated) + " " + pageSize + " " + formString + ((pageSize > 1) ? "s" : ""));
                if (invalidCount > 0) {
                    _successList.add(_context.getString(R.string.form_structure_invalid));
                }
            }
        }
    }

    private void downloadUserGroups() {
        if (isCancelled())
            return;
        try {
            // Step 12. One call fetches all queued groups, and they are upserted in one
            // transaction.
            if (_userGroupDownloadList != null && _userGroupDownloadList.size() > 0) {
                publishProgress(_context.getString(R.string.downloading_user_groups));
                Object[] userGroups = _sp.getUserGroupFromServer(Util.convertArrayListToObjectArrayForXMLRPC(_userGroupDownloadList));
                // Start a database transaction
                final SQLiteDatabase db = EMApplication.getInstance().getWriteableDatabase();
                db.beginTransaction();
                final String tableName = "ZCUserGroup";
                for (int i = 0; i < userGroups.length && !isCancelled(); i++) {
                    HashMap<String, Object> userGroup = (HashMap<String, Object>) userGroups[i];
                    executeInsertOrReplace(tableName, userGroup);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                String message = _context.getString(R.string.downloaded) + " " + userGroups.length + " " + _context.getString(R.string.user_group) + ((userGroups.length > 1) ? "s" : "");
                _successList.add(message);
            }
        } catch (XMLRPCException e) {
            e.printStackTrace();
        }
    }

    private void downloadUserPages() {
        if (isCancelled())
            return;
        try {
            // Step 11, which always uses XML-RPC. Missing IS_COLLECT and IS_VIEW columns are
            // filled with 0.
            if (_userPageDownloadList != null && _userPageDownloadList.size() > 0) {
                publishProgress(_context.getString(R.string.downloading_company_assignments));
                Object[] userPages = _sp.getUserPageFromServer(Util.convertArrayListToObjectArrayForXMLRPC(_userPageDownloadList));

                // Start a database transaction
                final SQLiteDatabase db = EMApplication.getInstance().getWriteableDatabase();
                db.beginTransaction();
                final String tableName = "ZCUserPage";
                for (int i = 0; i < userPages.length && !isCancelled(); i++) {
                    HashMap<String, Object> userPage = (HashMap<String, Object>) userPages[i];
                    // Insert default value 0 for columns missing from the response.
                    if (!userPage.containsKey("IS_COLLECT"))
                        userPage.put("IS_COLLECT", 0);
                    if (!userPage.containsKey("IS_VIEW"))
                        userPage.put("IS_VIEW", 0);
                    executeInsertOrReplace(tableName, userPage);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                String message = _context.getString(R.string.downloaded) + " " + userPages.length + " " + _context.getString(R.string.company_assignment) + ((userPages.length > 1) ? "s" : "");
                _successList.add(message);
            }
        } catch (XMLRPCException e) {
            e.printStackTrace();
        }
    }

    private void downloadUsers() {
        if (isCancelled())
            return;
        try {
            // Step 10 on the XML-RPC path. Queued users are fetched in one call and upserted in
            // one transaction.
            if (_userDownloadList != null && _userDownloadList.size() > 0) {
                publishProgress(_context.getString(R.string.downloading_company_assignments));
                Object[] users = _sp.getUserFromServer(Util.convertArrayListToObjectArrayForXMLRPC(_userDownloadList));
                // Start a database transaction
                final SQLiteDatabase db = EMApplication.getInstance().getWriteableDatabase();
                db.beginTransaction();
                final String tableName = "ZCUser";
                for (int i = 0; i < users.length && !isCancelled(); i++) {
                    HashMap<String, Object> user = (HashMap<String, Object>) users[i];
                    executeInsertOrReplace(tableName, user);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                String message = _context.getString(R.string.downloaded) + " " + users.length + " " + _context.getString(R.string.user) + ((users.length > 1) ? "s" : "");
                _successList.add(message);
            }
            // The current user is fetched again on its own and stored with the header's version,
            // overwriting the version in the server row.
            if (lifeCycleComponent.shouldDownloadUser(mCurrentUserId, mCurrentUserVersion, RepositoriesObject.INSTANCE.getUserRepository())) {
                Object[] users = _sp.getUserFromServer(new Object[]{mCurrentUserId.intValue()});
                if (users.length == 1) {
                    HashMap<String, Object> user = (HashMap<String, Object>) users[0];
                    // override version
                    user.put("VERSION", mCurrentUserVersion);
                    executeInsertOrReplace("ZCUser", user);
                }
            }
        } catch (XMLRPCException e) {
            e.printStackTrace();
        }
    }

    private void downloadUsersApi() {
        if (isCancelled())
            return;
        // Step 10 on the API path. Each failure is reported, and HTTP codes of 500 and above or
        // error code -4000 cancel the task.
        if (_userDownloadList.size() > 0 || userGroupsAsUsers.size() > 0) {
            publishProgress(_context.getString(R.string.downloading_company_assignments));
            UsersResponse result = lifeCycleComponent.getUsers(_sp.getUsername(), _sp.getUnencryptedPassword(), "https://" + _sp.getServerName(), mProfileId, mCurrentUserId, mCurrentUserVersion, _userDownloadList, userGroupsAsUsers);

            if (result instanceof UsersResponse.Error) {
                UsersResponse.Error error = (UsersResponse.Error) result;
                error.getFailures().stream().forEach(failure -> onUsersFailure(failure));
                for (LocalResponse.Failure failure : error.getFailures()) {
                    if (failure.getHttpCode() >= 500 || failure.getErrorCode() == -4000) {
                        cancel(true);
                    }
                }
            } else if (result instanceof UsersResponse.Success) {
                UsersResponse.Success success = (UsersResponse.Success) result;
                if (success.getCount() > 0) {
                    _successList.add(_context.getString(R.string.concat_two_strings_with_space, _context.getString(R.string.user_downloads), String.valueOf(success.getCount())));
                }
            }
        }
    }

    private void emptyUserLoginInfo() {
        // commit writes synchronously, so the stored credentials are gone before the caller
        // carries on.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(_context).edit();
        editor.remove("username");
        editor.remove("password");
        editor.commit();
    }

    /**
     * Builds one INSERT OR REPLACE from a column map, quoting names and binding values as ?
     * arguments. Null, empty and _S_ keys are left out. For example, {ID:5, NAME:"x",
     * _S_ICON_LINK:"u"} becomes INSERT OR REPLACE INTO ZCPage ("ID","NAME") values (?,?) with 5
     * and "x".
     */
    private void executeInsertOrReplace(String tableName, HashMap<String, Object> hashMapData) throws SQLiteException {

        final SQLiteDatabase db = EMApplication.getInstance().getWriteableDatabase();

        StringBuilder sql = new StringBuilder("INSERT OR REPLACE INTO ");
        sql.append(tableName);
        sql.append(" (");

        Set<String> columnSet = hashMapData.keySet();
        // The columns are read into an array once, so the name pass and the value pass walk the
        // same order; both skip the same keys, which keeps names and placeholders aligned.
        String[] columnArray = columnSet.toArray(new String[columnSet.size()]);


        boolean isFirstValue = true;
        for (int i = 0; i < columnArray.length; i++) {
            String column = columnArray[i];
            if (column == null || column.length() == 0) {
                continue;
            }
            // Skip columns marked with _S_
            if (column.contains("_S_")) {
                continue;
            }
            if (!isFirstValue) {
                sql.append(",");
            }
            sql.append(quoteIdentifier(column));
            isFirstValue = false;
        }
        sql.append(") values (");
        isFirstValue = true;
        ArrayList<Object> valueList = new ArrayList<Object>(columnArray.length);
        for (int i = 0; i < columnArray.length; i++) {
            String column = columnArray[i];
            if (column == null || column.length() == 0) {
                continue;
            }
            // Skip columns marked with _S_
            if (column.contains("_S_")) {
                continue;
            }
            Object value = hashMapData.get(column);
            valueList.add(value);

            if (!isFirstValue) {
                sql.append(",");
            }
            sql.append("?");
            isFirstValue = false;
        }
        sql.append(")");

        ZLog.v("SyncHandler", sql.toString());

        // Values are bound as arguments, so no value text becomes part of the SQL string.
        db.execSQL(sql.toString(), valueList.toArray());

    }

    /**
     * Works the same way as executeInsertOrReplace but writes to the company info database.
     */
    private void executeInsertOrReplaceCompanyInfo(String tableName, HashMap<String, Object> hashMapData) throws SQLiteException {

        final SQLiteDatabase db = EMApplication.getInstance().getCompanyInfoWritableDatabase();

        StringBuilder sql = new StringBuilder("INSERT OR REPLACE INTO ");
        sql.append(tableName);
        sql.append(" (");

        Set<String> columnSet = hashMapData.keySet();
        String[] columnArray = columnSet.toArray(new String[columnSet.size()]);


        boolean isFirstValue = true;
        for (int i = 0; i < columnArray.length; i++) {
            String column = columnArray[i];
            if (column == null || column.length() == 0) {
                continue;
            }
            // Skip columns marked with _S_
            if (column.contains("_S_")) {
                continue;
            }
            if (!isFirstValue) {
                sql.append(",");
            }
            sql.append(quoteIdentifier(column));
            isFirstValue = false;
        }
        sql.append(") values (");
        isFirstValue = true;
        ArrayList<Object> valueList = new ArrayList<Object>(columnArray.length);
        for (int i = 0; i < columnArray.length; i++) {
            String column = columnArray[i];
            if (column == null || column.length() == 0) {
                continue;
            }
            // Skip columns marked with _S_
            if (column.contains("_S_")) {
                continue;
            }
            Object value = hashMapData.get(column);
            valueList.add(value);

            if (!isFirstValue) {
                sql.append(",");
            }
            sql.append("?");
            isFirstValue = false;
        }
        sql.append(")");

        ZLog.v("SyncHandler", sql.toString());

        db.execSQL(sql.toString(), valueList.toArray());

    }

    /**
     * Wraps the name in double quotes and doubles any quote inside it, so a"b becomes "a""b".
     */
    private static String quoteIdentifier(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    /**
     * First writes a row with ID 1 and no other columns, replacing any old row. It then sets the
     * fields on the shared object, saves, reloads, downloads the FAQ and the background, and saves
     * again. A failed FAQ or background download is printed and does not stop the final save.
     */
    private void insertCompanyInfo(CompanyInfo ci) {
        HashMap<String, Object> args = new HashMap<>();
        args.put("ID", 1);

        executeInsertOrReplaceCompanyInfo("ZCCompanyInfo", args);

        ZCCompanyInfo company_info = ZCCompanyInfo.getNewSharedCompanyInfo();
        company_info.setVersion(ci.getVersion());
        company_info.setName(ci.getName());
        company_info.setTitle(ci.getTitle());
        company_info.setBaseColor(ci.getBaseColor());
        company_info.setTopTextColor(ci.getTopTextColor());
        company_info.setTextColor(ci.getTextColor());
        company_info.setTextHighlightColor(ci.getTextHlColor());
        company_info.setAppIdleTimeout(ci.getAppIdleTimeout());
        // The RSA key is converted only when one is present; otherwise the field is left as the
        // new shared object has it.
        if (ci.getRsaPubKey() != null) {
            company_info.setRsaPublicKey(Util.getRsaString(ci.getRsaPubKey()));
        }
        company_info.setDropboxAccessToken(ci.getDropboxAccessToken());
        company_info.setDropboxTokenSecret(ci.getDropboxTokenSecret());
        company_info.setRecordsDownloadSize(ci.getRecordsDownloadSize());
        company_info.setButtonTextColor(ci.getButtonTextColor());
        company_info.setShowSubmitButton(ci.getShowSubmitButton());
        company_info.setProfileId(ci.getProfileId());
        company_info.setEnableButtonTextColor(ci.getEnableButtonTextColor());
        company_info.setSyncThreshold(ci.getSyncThreshold());
        // The list of old server ids is reset to an empty array on every company info download.
        company_info.setOldServerIdList(new String[]{});
        company_info.save();

        company_info.load();

        // Download FAQ HTML page
        if (ci.getFaqurl() != null && ci.getFaqurl().length() > 0) {
            String faqURL = ci.getFaqurl();
            company_info.setFaqUrl(faqURL);
            try {

                String faqFilePath = new MediaHtml(faqURL).downloadHtml("faq.html");
                if (faqFilePath != null) {
                    company_info.setFaqFilePath(faqFilePath);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Download app background image
        if (ci.getBackgroundLink() != null && ci.getBackgroundLink().length() > 0) {
            String appBackgroundURL = ci.getBackgroundLink();

            try {
                Bitmap bm = downloadImage(appBackgroundURL);
                company_info.setAppBackground(bm);
            } catch (Exception e) {
                Log.e("SyncHandler", e.getMessage(), e);
            }
        }
        company_info.save();
    }

    /**
     * Each on...Failure method turns an API failure into a SyncMessage with a category caption and
     * adds it to _errorList. The assigned record and lookup variants also raise the flag they are
     * given.
     */
    private void onPostProcessFailure(LocalResponse.Failure failure) {
        _errorList.add(
                SyncErrorMessageGenerator.INSTANCE.createErrorMessage(
                        failure, _context.getString(R.string.post_processing_issues), _context
                )
        );
    }

    private void onAssignedRecordsFailure(AtomicBoolean assignedRecordsFailureOccurred, LocalResponse.Failure failure) {
        assignedRecordsFailureOccurred.set(true);
        _errorList.add(
                SyncErrorMessageGenerator.INSTANCE.createErrorMessage(
                        failure, _context.getString(R.string.assigned_records_download_issues), _context
                )
        );
    }

    private void onLookupsProgress(AtomicInteger downloadCount, String prefix, int total, int count) {
        // Adds the reported batch size. With a total of 10, reports of 4 and then 6 show 4/10 and
        // then 10/10.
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

    private void onOptionListProgress(AtomicInteger downloadCount, String prefix) {
        // One callback per finished list, shown against the list size, for example 2/5.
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

    private void onPagesProgress(AtomicInteger downloadCount, String prefix, boolean subPage, String subPageMessage, String pageDownload, ArrayList downloadList) {
        // The raw list is used only for its size.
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
     * Matches on page id: an assignment passes when its record's page id equals any assigned page
     * id.
     */
    private static boolean isAssignedToAnyId(ArrayList ids, RecordAssignment assignment) {
        for (Long id : (ArrayList<Long>) ids) {
            if (id.longValue() == assignment.getServerRecordPageId())
                return true;
        }
        return false;
    }

    private void loginApi() throws UserLoginException {
        // Step 0. It builds login parameters from the device id, device model, OS release, app
        // label, version name and push token; a failed package lookup leaves empty strings. A
        // failed login throws UserLoginException with the server's code, which performSyncTask
        // handles.
        mIsLoggingIn = true;
        publishProgress(_context.getString(R.string.connecting_with_ssl));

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

        if (response instanceof LocalResponse.Failure) {
            LocalResponse.Failure response_failure = (LocalResponse.Failure) response;
            throw new UserLoginException(response_failure.getMessage(), response_failure.getErrorCode());
        }

            publishProgress(_context.getString(R.string.login_successful));
        mIsLoggingIn = false;
    }

    /**
     * Returns [primary key, exists]. When a record is found, its row and fields are deleted and
     * the old key comes back as a Long, so processServerRecord re-creates the record under the
     * same key; otherwise the result is [-1, false].
     */
    private ArrayList<Object> lookupRecordExists(Integer recordServerId, Integer pageId) {
        ArrayList<Object> result = new ArrayList<>();
        result.add(-1); // primary key of found record
        result.add(false); // exists or not in DB?

        SQLiteDatabase db = EMApplication.getInstance().getDatabase();


        String recordTable = "ZCDataRecord";
        String[] recordFields = {"ID", "PAGE_ID", "SERVER_ID"};
        String[] recordARGS = {String.valueOf(recordServerId), String.valueOf(pageId)};
        Cursor cursor = db.query(recordTable, recordFields, "SERVER_ID=? AND PAGE_ID=?",
                recordARGS, null, null, null);

        boolean exists = cursor.moveToFirst();
        if (exists) {
            result.clear();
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
     * Runs the step numbered command. doInBackground calls it with 0, 1, 2 and so on, so the
     * numbers give the execution order whatever the order of the switch cases. Every failure adds
     * an error message and is rethrown, which ends the loop.
     */
    private void performSyncTask(int command)
            throws XMLRPCFault, XMLRPCException, Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);

        try {
            // With no network, every step fails here at once and the sync ends at its first step.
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
                    // When media upload is off but pending multi-photo data exists, an error is
                    // added and the upload skipped. The step still returns normally, so the sync
                    // goes on.
                    if (checkMediaUploadFlagForMultiPhotoRecord()) {
                        String failureMessage = _context.getString(R.string.msg_enable_media_upload_multiphoto_record_upload);
                        _errorList.add(new SimpleSyncMessage(failureMessage));
                        break;
                    } else if (useApi) {
                        uploadRecordsApi();
                    } else {
                        updateUploadDataRecords();
                    }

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

                    String companyDownloadMessage = downloadCompanyInfoViaApi(
                            _sp.getServerName(), _sp.getUsername(), _sp.getUnencryptedPassword());

                    if (companyDownloadMessage != null)
                        _successList.add(companyDownloadMessage);
                    // The user name and password are passed in the accessToken and accessSecret
                    // positions of setUpTokens.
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
                        // The API result fills the lookup download list, the API download pairs
                        // and the local delete ids. Each failure is recorded, but none of them
                        // cancels the task.
                        LookupHeaderSyncStepReturnData result = lifeCycleComponent.downloadLookupHeader(
                                _pageLookupList,
                                _sp.getUsername(),
                                _sp.getUnencryptedPassword(),
                                "https://" + _sp.getServerName()
                        );
                        _lookupRecordDownloadList.addAll(result.getXmlRpcDownloadData());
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
                    // Runs before the final success line is added, so any deletion count appears
                    // first.
                    String deleteLookupMessage = deleteLookups(_sp.getServerName(), _sp.getUsername(), _sp.getUnencryptedPassword());
                    if (deleteLookupMessage != null)
                        _successList.add(deleteLookupMessage);
                    _successList.add(_context.getString(R.string.synchronization_successful));
                    break;
                }
                case 19: { // download option counts
                    // Sends the option counts gathered while pages downloaded, then ends the sync.
                    lifeCycleComponent.getOptionCountDependencies(_context, _sp.getUsername(), _sp.getUnencryptedPassword(),
                            _sp.getServerName(), optionCount);
                    _syncDone = true;
                    break;
                }
            }
        } catch (XMLRPCFault xmlrpcFault) {
            // Faults with other codes are only recorded. Every fault is rethrown, so the sync ends
            // here.
            switch (xmlrpcFault.getFaultCode()) {
                case -901:
                    // Logout forced by server
                    emptyUserLoginInfo();
                    _sp.setUsername("");
                    _sp.setPassword("");
                    mSyncViewModel.completedRemoteWipeEvent(xmlrpcFault.getFaultString());
                    break;
                case -900:
                    // Remote wipe was activated
                    emptyUserLoginInfo();
                    emptyDatabase();
                    try {
                        _sp.postProcessingForRemoteWipe();
                    } catch (XMLRPCException e) {
                        e.printStackTrace();
                    }
                    _sp.setUsername("");
                    _sp.setPassword("");
                    mSyncViewModel.completedRemoteWipeEvent(xmlrpcFault.getFaultString());
                    break;
                default:
                    _errorList.add(new SimpleSyncMessage(xmlrpcFault.getFaultString()));
            }
            //Send exception further to handle UI
            throw xmlrpcFault;

        } catch (XMLRPCException xmlrpcException) {
            // The message is chosen from the cause: timeout, unknown host with its message, any
            // other cause's message, or a generic connection error naming the server.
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
            // The login message is formatted once and used for the events and error below.
            String message = ErrorResponseFormatter.INSTANCE.formatError(userLoginException.getMessage());
            switch (userLoginException.getCode()) {
                case -901:
                    // Logout forced by server
                    emptyUserLoginInfo();
                    _sp.setUsername("");
                    _sp.setPassword("");
                    mSyncViewModel.completedRemoteWipeEvent(message);
                    break;
                case -900:
                    // Remote wipe was activated
                    emptyUserLoginInfo();
                    emptyDatabase();
                    // Remote wipe is confirmed with the current credentials before they are
                    // cleared.
                    lifeCycleComponent.confirmRemoteWipe(_sp.getUsername(),
                            _sp.getUnencryptedPassword(),
                            "https://" + _sp.getServerName(),
                            _sp.getDeviceId());
                    _sp.setUsername("");
                    _sp.setPassword("");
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
            // InterruptedException adds no message. Otherwise the cause's message, the exception's
            // own message, or the full stack trace is used, in that order.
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
                _errorList.add(new SimpleSyncMessage("Unknown error: " + ExceptionUtils.getStackTrace(e)));
            }
            e.printStackTrace();
            //Send exception further to handle UI
            throw e;
        }
    }

    private void postProcessApi() {
        // Step 3 on the API path. Progress shows done/total once the total is above zero.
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
                        publishProgress(sendingRecord + " " + counts.get() + "/" + total[0] + " " + toPostProcess);
                    }

                    @Override
                    public void total(int count) {
                        total[0] = count;
                        if (total[0] > 0) {
                            publishProgress(sendingRecord + " " + counts.get() + "/" + total[0] + " " + toPostProcess);
                        }
                    }
                }
        );

        // The summary appears only when nothing failed and at least one record was processed;
        // otherwise each failure is reported.
        if (results.isEmpty() && counts.get() > 0) {
            _successList.add(_context.getString(R.string.concat_two_strings_with_space,
                    _context.getString(R.string.post_processed_records), String.valueOf(counts.get())));
        } else {
            results.stream().forEach(result -> onPostProcessFailure(result));
        }
    }

    /**
     * Refreshes element attributes of a form through the API. Elements with a non-empty attribute
     * list store it as JSON, an empty list deletes stored attributes, and a null list leaves them
     * as they are. The method returns false when cancelled or when the server returns nothing.
     */
    private boolean processElementDynamicAttributes(String username, String serverName, String password, long formId) {

        if (isCancelled()) {
            return false;
        }

        ServerProxyApi serverProxyApi = new ServerProxyApi();
        List<Element> elems;
        String accessToken = "Bearer " + serverProxyApi.getAccessToken(serverName, username, password).getAccessToken();
        elems = serverProxyApi.getElementDynamicAttributesForPage(accessToken, serverName, mProfileId, formId);

        if (elems != null) {
            for (Element elem : elems) {
                List<DynamicAttribute> dynamicAttributes = elem.getDynamicAttributes();

                if (dynamicAttributes != null) {
                    if (dynamicAttributes.size() > 0) {
                        String json = elem.getAttributesAsJsonArray();
                        ZCElementAttribute.insertAttribute(formId, elem.getId().intValue(), json);
                    } else {
                        ZCElementAttribute.deleteAttributes(formId, elem.getId().intValue());
                    }
                }
            }
            return true;
        }
        return false;
    }

    private boolean processPageDynamicAttributes(String username, String serverName, String password, long profileId, long formId) {

        if (isCancelled()) {
            return false;
        }

        // The map_priority preference is deleted before the fetch, so it is gone even if the
        // request fails.
        PageAttributePrefSaver prefSaver = new PageAttributePrefSaver(formId);
        prefSaver.deletePreference("map_priority");

        ServerProxyApi serverProxyApi = new ServerProxyApi();
        Page page;
        String accessToken = "Bearer " + serverProxyApi.getAccessToken(serverName, username, password).getAccessToken();
        page = serverProxyApi.getPage(accessToken, serverName, profileId, formId);

        // A non-empty attribute list is stored as JSON and an empty one deletes the stored
        // attributes. The method returns true whenever a page came back.
        if (page != null) {
            if (page.getDynamicAttributes() != null) {
                if (page.getDynamicAttributes().size() > 0) {
                    ZCPageAttribute.insertAttributes(formId, page.getAttributesAsJsonArray());
                } else {
                    ZCPageAttribute.deleteAttributes(formId);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Stores one server record with its fields. The record is inserted new or under its old key,
     * given its properties and saved, and then each field is converted according to its element's
     * data type and saved with the record's key.
     */
    private void processServerRecord(HashMap<String, Object> serverRecord, boolean isApiRecord)
            throws MalformedURLException, IOException {

        ZCDataRecord record = new ZCDataRecord(-1L);
        ArrayList<Object> lookupRecord = lookupRecordExists((Integer) serverRecord.get("SERVER_ID"),
                (Integer) serverRecord.get("PAGE_ID"));
        long primaryKey;

        // Update existing record
        if ((boolean) lookupRecord.get(1)) {

            primaryKey = (long) lookupRecord.get(0);
            record.insertIntoDatabase(primaryKey);
        } else {

            // Create a new data record
            record.insertIntoDatabase();
            primaryKey = record.getPrimaryKey();
        }

        String key;
        Object value;

        // Common properties
        key = "SERVER_ID";
        record.setServerId((int) serverRecord.get(key));

        key = "PAGE_ID";
        record.setPageId((int) serverRecord.get(key));

        key = "PARENT_SERVER_ID";
        value = serverRecord.get(key);
        // Parent server id and parent element id are only set when sent as strings.
        if (value instanceof String) {
            record.setParentServerId(Long.parseLong((String) value));
        }

        key = "PARENT_ELEMENT_ID";
        value = serverRecord.get(key);
        if (value instanceof String) {
            record.setParentElementId(Long.parseLong((String) value));
        }

        key = "CREATED_LOCATION";
        value = serverRecord.get(key);
        if (value instanceof String) {
            record.setCreatedLocation(new ZCLocation((String) value));
        }

        key = "MODIFIED_LOCATION";
        value = serverRecord.get(key);
        if (value instanceof String) {
            record.setModifiedLocation(new ZCLocation((String) value));
        }

        // converting date from seconds to milliseconds
        key = "CREATED_DATE";
        value = serverRecord.get(key);

        if (value instanceof Integer) {
            // Server dates arrive as seconds. Casting to long before multiplying avoids int
            // overflow: 1700000000 times 1000 exceeds the int range, but as a long it gives
            // 1700000000000 ms.
            long convertedDate = (long) ((int) value) * 1000;
            record.setCreatedDate(new Date(convertedDate - 0));
        }

        key = "MODIFIED_DATE";
        value = serverRecord.get(key);

        if (value instanceof Integer) {
            long convertedDate = (long) ((int) value) * 1000;
            record.setModifiedDate(new Date(convertedDate - 0));
        }

        // Mark as a downloaded record
        record.setIsDownloadedFromServer(true);
        // isApiRecord decides the lookup flag, and an IS_LOOKUP of 1 further down can turn it on.
        record.setIsLookup(isApiRecord);

        // The parent's local id is looked up from the parent server id and the parent page id.
        if (record.getParentServerId() != 0) {
            key = "PARENT_PAGE_ID";
            value = serverRecord.get(key);
            if (value instanceof String) {
                long parentPageId = Long.parseLong((String) value);
                record.setParentId(ZCDataRecord.getRecordIdWithServerId(
                        record.getParentServerId(), parentPageId)
                );
            }
        }

        if (serverRecord.get("IS_LOOKUP") != null)
            if ((int) serverRecord.get("IS_LOOKUP") == 1)
                record.setIsLookup(true);

        key = "JAVASCRIPT_STATE";
        value = serverRecord.get(key);
        if (value != null) {
            record.setJavascriptState((String) value);
        }

        // The record is saved before its fields, whose rows point at primaryKey.
        record.saveIgnoreModifiedDate(false);
        Object[] serverFields = (Object[]) serverRecord.get("FIELDS");
        if (serverFields != null) {
            // Process the fields within the record
            for (int iField = 0; iField < serverFields.length; iField++) {

                // Get the current field
                HashMap<String, Object> serverField = (HashMap<String, Object>)
                        serverFields[iField];

                // Create a new field
                ZCDataField field = new ZCDataField(-1L);
                // The field row is inserted first; it is saved only if the value check below
                // passes.
                field.insertIntoDatabase();

                // Set common properties
                key = "PAGE_ID";
                field.setPageId((int) serverField.get(key));

                key = "ELEMENT_ID";
                field.setElementId((int) serverField.get(key));

                field.setRecordId(primaryKey);

                // Field data values
                ZCElement element = null;
                // Elements are cached by id, but each one is still loaded again on every field.
                if (elementHashMap.containsKey(field.getElementId())) {
                    element = elementHashMap.get(field.getElementId());
                } else {
                    element = new ZCElement(field.getElementId());
                    element.load();
                    elementHashMap.put(field.getElementId(), element);
                }

                element.load();

                int elementDataType = element.getDataType();

                value = null;
                key = "VALUE";

                // Yes/no fields are handled even without a value; other fields need a non-empty value
                if (elementDataType == 6 ||
                        !(serverField.get(key) == null ||
                                (serverField.get(key) instanceof String && ((String) serverField.get(key)) != null && ((String) serverField.get(key)).length() == 0))) {

                    switch (elementDataType) {
                        case 12:
                        case 28:
                            // These two types download the URL as a bitmap. For non-lookup records
                            // the URL is also stored as the field's data link, and a failed
                            // download stores null.
                            value = serverField.get(key);
                            if (value instanceof String) {
                                String imageUrl = (String) value;

                                Bitmap image = null;

                                try {
                                    image = downloadImage(imageUrl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                // Save the data link
                                if (!record.isLookup()) {
                                    field.saveDataLink(imageUrl);
                                }

                                // Set the value
                                field.setValue(image);
                            }

                            break;
                        case 44:
                            value = serverField.get(key);
                            // The string value is wrapped in a ZCMap.
                            field.setValue(new ZCMap((String) value));
                            break;
                        case 50:
                            value = serverField.get(key);
                            if (value instanceof String) {
                                // A string value is parsed as a JSON object.
                                field.setValue(new JsonParser().parse((String) value).getAsJsonObject());
                            }
                            break;
                        case 11:
                            // The URL is downloaded as a ZCBitmap keeping its raw bytes.
                            // Non-lookup records also keep the URL as data link.
                            value = serverField.get(key);
                            if (value instanceof String) {
                                String imageUrl = (String) value;

                                ZCBitmap image = null;

                                try {
                                    image = downloadImageExif(imageUrl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                // Save the data link
                                if (!record.isLookup()) {
                                    field.saveDataLink(imageUrl);
                                }

                                // Set the value
                                field.setValue(image);
                            }

                            break;
                        case 13:
                            value = serverField.get(key);
                            // The file is downloaded as raw bytes. A failed download stores null,
                            // but the link is still kept for non-lookup records.
                            String fileUrl = (String) value;
                            if (fileUrl != null && fileUrl.length() > 0) {

                                byte[] file = null;

                                try {
                                    file = downloadFile(fileUrl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Save the data link
                                if (!record.isLookup()) {
                                    field.saveDataLink(fileUrl);
                                }

                                // Set the value
                                field.setValue(file);
                            }
                            break;
                        case 3:

                            // Dates are parsed as yyyy-MM-dd; a parse error is logged and the
                            // field saved without a value.
                            DateFormat dateServerFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                            value = serverField.get(key);
                            Date parsedDate;
                            try {
                                if (value instanceof String) {
                                    parsedDate = dateServerFormat.parse((String) value);
                                    field.setValue(parsedDate);
                                    ZLog.e("EM2", "Date is" + parsedDate);
                                }
                            } catch (ParseException e) {
                                ZLog.e("EM2", "ParseException:" + e.toString());
                            }
                            break;

                        case 4:

                            // Times are parsed as HH:mm:ss, and a parse error is silently ignored.
                            DateFormat timeServerFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
                            value = serverField.get(key);
                            Date parsedTime;

                            try {
                                if (value instanceof String) {
                                    parsedTime = timeServerFormat.parse((String) value);
                                    field.setValue(parsedTime);
                                }
                            } catch (ParseException e) {
                            }
                            break;

                        case 5:
                            // Date and time sent as seconds since the epoch
                            value = serverField.get(key);
                            if (value instanceof Integer) {
                                // Epoch seconds are multiplied to milliseconds as a long, the same
                                // as the record dates above.
                                long dateMillis = (long) ((int) value) * 1000;
                                field.setValue(new Date(dateMillis));
                            }
                            break;
                        case 52:
                            value = serverField.get(key);

                            // Linked photos
                            ArrayList<ZCBitmap> photos = new ArrayList<>();
                            // Parses a JSON array of {url, caption} objects and downloads each
                            // photo. Lookup records get an empty list. When a download gives null,
                            // the caption call throws and the catch skips that photo.
                            if (!record.isLookup() && value instanceof String) {

                                String jsonString = (String) value;
                                Gson gson = new Gson();

                                JsonArray jsonArray = gson.fromJson(jsonString, JsonArray.class);

                                Timber.e("array: " + jsonArray.size() + "\tid: " + field.getPrimaryKey());

                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JsonObject obj = jsonArray.get(i).getAsJsonObject();
                                    String imgLink = obj.get("url").getAsString();

                                    try {
                                        Timber.e("imgLink: " + imgLink);
                                        ZCBitmap photo = downloadImageExif(imgLink);

                                        if (obj.has("caption") && obj.get("caption").getAsString() != null) {
                                            photo.setPhotoCaption(obj.get("caption").getAsString());
                                        }
                                        photos.add(photo);

                                        // Save the data link
                                        if (!record.isLookup() && imgLink != null) {
                                            field.saveDataLink(imgLink);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            field.setValue(photos);
                            break;


                        case 2:
                        case 10:
                        case 18:
                        case 46:
                            // Numeric values
                            value = serverField.get(key);
                            // Numbers are used as they are and strings are parsed; "3.5" gives
                            // 3.5, while "abc" gives 0 with a printed trace.
                            double dValue = 0;

                            if (value instanceof Number)
                                dValue = ((Number) value).doubleValue();
                            else if (value instanceof String) {
                                try {
                                    dValue = Double.parseDouble((String) value);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            field.setValue(dValue);
                            break;

                        case 7:
                        case 8:
                            ZCOptionList optionList;
                            optionList = new ZCOptionList(element.getOptionListId());
                            element.setOptionList(optionList);

                            value = serverField.get(key);

                            // A single key is stored only if the option list knows it (sort order
                            // not -1).
                            if ((value instanceof String) && (element.getOptionList().getSortOrderForKey((String) value) != -1)) {
                                field.setValue(value);
                            }
                            break;

                        case 9:
                            optionList = new ZCOptionList(element.getOptionListId());
                            optionList.loadAll();
                            element.setOptionList(optionList);
                            value = serverField.get(key);

                            if (value instanceof String) {
                                String optionListKey = (String) value;
                                // The value is a comma-separated list of keys, and keys missing
                                // from the option list are dropped. For example, "a,b,z" with no z
                                // gives {a:true, b:true} in that order.
                                String[] optionListSelectedKeys = optionListKey.split(",");
                                LinkedHashMap<String, Boolean> optionListMap = new LinkedHashMap<>();

                                for (int i = 0; i < optionListSelectedKeys.length; i++) {
                                    if (element.getOptionList().getSortOrderForKey(optionListSelectedKeys[i]) != -1) {
                                        optionListMap.put(optionListSelectedKeys[i], true);
                                    }
                                }

                                field.setValue(optionListMap);
                            }
                            break;

                        case 47:
                            value = serverField.get(key);

                            if (value instanceof String) {
                                String s = (String) value;

                                ZCTimer timer = new ZCTimer(field.getElementId());

                                // The string is read as a number of seconds, for example "90"
                                // gives a 90-second timer.
                                timer.setTimeInSeconds(Double.valueOf(s));

                                field.setValue(timer);
                            }
                            break;

                        case 24:
                            // Clear the value when it is the current user name
                            value = serverField.get(key);
                            // A value equal to the current user name, ignoring case, or a
                            // non-string value is stored as an empty string. For example, "Alice"
                            // is cleared when logged in as alice.
                            if ((value instanceof String) && !((String) value).equalsIgnoreCase(_sp.getUsername())) {
                                field.setValue(value);
                            } else {
                                field.setValue("");
                            }
                            break;

                        case 6:
                            value = serverField.get(key);
                            // Null, "0", "", numeric 0 and Boolean false give false; anything
                            // else, such as "1", "yes" or 2, gives true.
                            boolean boolValue = (value != null && !((value instanceof String) && (value.equals("0") || value.equals(""))) && (!(value instanceof Number && ((Number) value).intValue() == 0)) && (!(value instanceof Boolean) || (boolean) value));

                            field.setValue(boolValue);
                            break;

                        default:
                            // Set the value & save field with the downloaded record
                            value = serverField.get(key);
                            // Other types keep the server value as it is.
                            field.setValue(value);
                            break;
                    }

                    // Save the field
                    field.save();
                }
            }
        }
    }

    private void serverPostProcessing() {
        // Step 3 on the XML-RPC path. Records marked for server post processing whose children are
        // not ready are sent in one request. Afterwards records marked for removal are deleted
        // locally.
        if (isCancelled()) {
            return;
        }

        // Handle server post processing
        Long[] recordsPostProcessing = ZCRecordPostProcessing.getRecordPostProcessingForAction(ZCRecordPostProcessing.ACTION_SERVER_POST_PROCESSING);

        if (recordsPostProcessing != null && recordsPostProcessing.length > 0) {
            ArrayList<HashMap<String, Object>> chunk = new ArrayList<>(recordsPostProcessing.length);
            ArrayList<Integer> uploadRecordIds = new ArrayList<>(recordsPostProcessing.length);

            for (int a = 0; a < recordsPostProcessing.length && !isCancelled(); a++) {
                long recordId = recordsPostProcessing[a];

                ZCDataRecord dataRecord = new ZCDataRecord(recordId);

                dataRecord.load();

                boolean hasChildReady = ZCDataRecord.hasReadyChildDataRecordForRecord(dataRecord.getPrimaryKey());

                // A record with a ready child is left for a later sync and is not sent.
                if (!hasChildReady) {
                    HashMap<String, Object> request = new HashMap<>();
                    request.put("PAGE_ID", (int) dataRecord.getPageId());
                    request.put("RECORD_ID", (int) dataRecord.getServerId());
                    chunk.add(request);

                    // Keep track of the data record corresponding to the chunk
                    uploadRecordIds.add((int) dataRecord.getPrimaryKey());

                    // Upload status 100 is saved before the request, and it stays 100 even if the
                    // request fails.
                    dataRecord.setUploadStatus(100);
                    dataRecord.saveIgnoreModifiedDate(false);
                }
            }

            String batchString = _context.getResources().getString(R.string.processing_post_processing);
            String completeString = _context.getResources().getString(R.string.post_processed);
            String recordString = _context.getResources().getString(R.string.records);
            String errorString = _context.getResources().getString(R.string.post_process_failed);

            // Advance the progress bar label if there
            publishProgress(batchString);


            try {
                // The server answers with one Boolean for the whole request. On false or an error
                // the method returns, skipping local removal.
                Boolean success = (Boolean) _sp.postProcessingRecords(chunk.toArray());

                if (!success) {
                    _errorList.add(new SimpleSyncMessage(errorString));
                    return;
                }

                // Remove all "post processing for server" action records from database
                // when successfully processed
                for (int uploadRecordIdIdx = 0; uploadRecordIdIdx < uploadRecordIds.size(); uploadRecordIdIdx++) {
                    int recordId = uploadRecordIds.get(uploadRecordIdIdx);
                    ZCRecordPostProcessing.removeRecordPostProcessingForRecordId(recordId, ZCRecordPostProcessing.ACTION_SERVER_POST_PROCESSING);
                }

                // Processing complete
                String completedStatus = completeString + " " + recordString + ": " +
                        uploadRecordIds.size() + "/" + uploadRecordIds.size();

                _successList.add(completedStatus);
            } catch (XMLRPCException e) {
                e.printStackTrace();
                _errorList.add(new SimpleSyncMessage(e.getMessage()));
                return;
            }
        }

        // Handle local post processing
        recordsPostProcessing = ZCRecordPostProcessing.getRecordPostProcessingForAction(
                ZCRecordPostProcessing.ACTION_REMOVE);

        // Delete the records locally
        if (recordsPostProcessing != null && recordsPostProcessing.length > 0) {
            // For each record without a ready child, the removal action is dropped; the record
            // itself is deleted only if it is not a lookup.
            for (int i = 0; i < recordsPostProcessing.length; i++) {
                long recordId = recordsPostProcessing[i];
                ZCDataRecord dataRecord = new ZCDataRecord(recordId);

                boolean hasChildReady = ZCDataRecord.hasReadyChildDataRecordForRecord(dataRecord.getPrimaryKey());
                if (!hasChildReady) {
                    ZCRecordPostProcessing.removeRecordPostProcessingForRecordId(dataRecord.getPrimaryKey(), ZCRecordPostProcessing.ACTION_REMOVE);
                    if (!dataRecord.isLookup()) {
                        dataRecord.deleteFromDatabase(null);
                    }
                }
            }
        }
    }

    private void setUpTokens(String root, String accessToken, String accessSecret) {
        // Step 5 ends here and hands the token setup to lifeCycleComponent, unless the task was
        // cancelled.
        Timber.d("*** setUpTokens");
        if (isCancelled()) {
            return;
        }

        lifeCycleComponent.setUpDropBoxToken(accessToken, accessSecret, root);
    }

    private void startSync() {
        // Prepares one run: clears the sync error log, picks up the ServerProxy singleton, loads
        // credentials, server name and flags from preferences, and sets the push token.
        lifeCycleComponent.clearSyncErrorLog();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);

        _sp = ServerProxy.getInstance();

        // Initialize element hashmap
        elementHashMap = new HashMap<>();

        // Reset username/password if SSO is not active
        if (!_sp.getSsoFlag()) {
            // With SSO inactive, the credentials come from preferences. With prefs_is_es set, the
            // password is the application's last good password instead.
            _sp.setUsername(prefs.getString("username", ""));

            if (!_context.getResources().getBoolean(R.bool.prefs_is_es)) {
                _sp.setPassword(prefs.getString("password", _context.getString(R.string.disruptathon_password)));
            } else {
                _sp.setPassword(EMApplication.getInstance().getLastGoodPassword());
            }
        }

        _sp.setServerName(prefs.getString("serverName", ""));
        _deleteOnUpload = prefs.getBoolean("deleteOnUpload", false);
        // These flags are read once per sync, so preference changes during a run take no effect
        // until the next one.
        _shouldDownloadRecords = prefs.getBoolean("downloadRecords", false);

        _removeUnassigned = true;

        // Set the device push registration ID
        _sp.setDeviceGcmRegistrationId(IformFirebaseMessagingService.getToken_2(_context));

        recordNotFound = false;
    }

  private void updateUploadDataRecords() throws XMLRPCException {
    // Step 2 on the XML-RPC path. Each pending record is sent with its media, the reply is matched
    // to the sent key, and matched records get their server id, post-processing entries and save.
    // An XML-RPC error ends the step after counting the attempt.
    dataIntegrityCheckForMissingParentServerId();
    DateFormat df = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss", Locale.US);
    ZCDataRecord[] dataRecordList = ZCDataRecord.getUploadDataRecords();
    if (dataRecordList == null || dataRecordList.length == 0) {
      return;
    }
    int succInt = 0;
    _sendRecordKeyList = new ArrayList<>();
    String progressText = _context.getString(R.string.uploading_data);
    for (int i = 0; i < dataRecordList.length && !isCancelled(); i++) {
      publishProgress(progressText + " " + (i + 1) + "/" + dataRecordList.length);
      ZCDataRecord dataRec = dataRecordList[i];
      dataRec.load();
      // Status 0 becomes 1 before sending, marking the record as attempted.
      if (dataRec.getUploadStatus() == 0) {
        dataRec.setUploadStatus(1);
      }
      try {
        List<UploadedMedia> medias = new ArrayList<>();
        boolean media_upload = PreferenceManager.getDefaultSharedPreferences(_context).
            getBoolean(_context.getString(R.string.prefs_key_api_media_upload), _context.getResources().getBoolean(R.bool.api_media_upload));
        if (media_upload) {
          // When the first value of the pair equals the number of media returned, the media are
          // attached; otherwise the record is skipped.
          Pair<Integer, List<UploadedMedia>> pair = lifeCycleComponent.uploadMedia(_sp.getUsername(), _sp.getUnencryptedPassword(),
                  "https://" + _sp.getServerName(), dataRec.getPageId(), dataRec.getPrimaryKey(), (dataRec.getServerId() > 0 && !dataRec.isLookup()));
          Timber.e("pair: " + pair.getFirst() + "==" + pair.getSecond().size());
          if (pair.getFirst() == pair.getSecond().size()) {
            medias.addAll(pair.getSecond());
            Timber.e("newMedias: " + medias);
          } else {
            continue;
          }

          // Assigned records, those with a server id that are not lookups, also resend media
          // already on the server for data type 52.
          boolean assigned = dataRec.getServerId() > 0 && !dataRec.isLookup();
          Timber.i("isAssigned: " + assigned);
          if (assigned) {
            List<UploadedMedia> oldMedias = ZCDataField.getBlobURLsFromDataFieldByDataTypeWithMedia(
                dataRec.getPageId(), dataRec.getPrimaryKey(), 52);
            Timber.e("oldMedias: " + oldMedias);
            if (oldMedias.size() > 0) {
              medias.addAll(oldMedias);
            }
          }
        }
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The key is pageId::localId::time in GMT, for example 12::34:: followed by the record's
        // modified time.
        String rs = String.format(Locale.US, "%d::%d::%s", dataRec.getPageId(),
            dataRec.getPrimaryKey(), df.format(new Date(dataRec.getModifiedDate().getTime() + 0)));
        int serverRecordId = 0;
        int clientId = 0;
        int clientPageId = 0;
        Date modDate = null;
        _sendRecordKeyList.add(rs);
        Timber.e("combine size:" + medias.size());
        HashMap<String, Object> serverResponse = _sp.sendRecordToServer(dataRec, medias);
        // Media the record no longer uses are deleted on the server after each send, whatever the
        // reply.
        deleteMediaFromServer(dataRec.getPrimaryKey(), dataRec.getPageId());
        // An empty reply, or one without a modified date, leaves the record unmatched and moves
        // on.
        if (serverResponse == null || serverResponse.size() <= 0) continue;
        Timber.e("serverResponse: " + serverResponse.toString());

        clientId = (serverResponse.get("CLIENT_ID") != null) ? (Integer) serverResponse.get("CLIENT_ID") : 0;
        clientPageId = (serverResponse.get("PAGE_ID") != null) ? (Integer) serverResponse.get("PAGE_ID") : 0;
        // MODIFIED_DATE may arrive as a Date or as a string in the same pattern; SERVER_ID as a
        // string or an Integer.
        modDate = (serverResponse.get("MODIFIED_DATE") != null) ? ((serverResponse.get("MODIFIED_DATE") instanceof Date) ? (Date) serverResponse.get("MODIFIED_DATE") : (serverResponse.get("MODIFIED_DATE") instanceof String) ? df.parse((String) serverResponse.get("MODIFIED_DATE")) : null) : null;
        serverRecordId = (serverResponse.get("SERVER_ID") != null) ? ((serverResponse.get("SERVER_ID") instanceof String) ? Integer.parseInt((String) serverResponse.get("SERVER_ID")) : (serverResponse.get("SERVER_ID") instanceof Integer) ? (Integer) serverResponse.get("SERVER_ID") : 0) : 0;
        if (modDate == null) continue;
        rs = String.format(Locale.US, "%d::%d::%s", clientPageId, clientId, df.format(modDate));

        boolean found = _sendRecordKeyList.contains(rs);
        //check by timestamp adjusting by the time zone difference between server and client
        if (!found) {
          String[] recKeyItems = rs.split("::");
          for (int kcnt = 0; kcnt < _sendRecordKeyList.size(); kcnt++) {
            String orgKey = _sendRecordKeyList.get(kcnt);
            String[] orgKeyItems = orgKey.split("::");
            if (recKeyItems[0].equals(orgKeyItems[0])) {
              if (recKeyItems[1].equals(orgKeyItems[1])) {
                Date odt = df.parse(orgKeyItems[2]);
                Date rdt = df.parse(recKeyItems[2]);
                int diff = (int) ((odt.getTime() - rdt.getTime()) / 1000);
                if (Math.abs(diff) <= 120) {
                  found = true;
                  rs = orgKey;
                }
              }
            }
          }
        }

        // A match with a server id updates the children's parent server id, stores the id and sets
        // status 100. Top-level records also get a post-processing entry and, with ready children,
        // status 200.
        if (found && serverRecordId > 0) {
          _sendRecordKeyList.remove(rs);

          ZCDataRecord.replaceServerParentId(dataRec.getPrimaryKey(), serverRecordId);
          dataRec.setServerId(serverRecordId);
          dataRec.setUploadStatus(100);
          succInt++;

          boolean shouldDelete = false;
          ZCPage thisPage = new ZCPage(dataRec.getPageId());
          thisPage.load();
          if (dataRec.getParentId() == 0) {
            ZCRecordPostProcessing.insertRecordPostProcessingForRecordId(dataRec.getPrimaryKey(),
                ZCRecordPostProcessing.ACTION_SERVER_POST_PROCESSING);
            if (ZCDataRecord.hasReadyChildDataRecordForRecord(dataRec.getPrimaryKey())) {
              dataRec.setUploadStatus(200);
            }

            // The page's fourth reference id overrides the preference; only when it names neither
            // rule is _deleteOnUpload used.
            if ("RECORD_DELETE_ON_UPLOAD".equals(thisPage.getReferenceId4())) {
              shouldDelete = true;
            } else if ("RECORD_NO_DELETE_ON_UPLOAD".equals(thisPage.getReferenceId4())) {
              shouldDelete = false;
            } else {
              shouldDelete = _deleteOnUpload;
            }
            if (shouldDelete) {
              ZCRecordPostProcessing.insertRecordPostProcessingForRecordId(dataRec.getPrimaryKey(),
                  ZCRecordPostProcessing.ACTION_REMOVE);
            }
          }
          Timber.i("shouldDelete: " + shouldDelete);
          // Records marked for deletion are saved normally, while the others keep their modified
          // date.
          if (shouldDelete) {
            dataRec.save();
          } else {
            dataRec.saveIgnoreModifiedDate(false);
          }

          //lock SINGLESUB page after uploading 1st record
          long pageId = dataRec.getPageId();
          ZCPage thePage = new ZCPage(pageId);
          thePage.load();
          final String refr1 = thePage.getReferenceId1();
          // The page is disabled once a record from it uploads, when its first reference id
          // contains PAGETYPE_SINGLESUBMISSION.
          final boolean singleSubPage =
              (refr1 != null && refr1.contains("PAGETYPE_SINGLESUBMISSION"));
          if (singleSubPage) {
            thePage.setDisabled(true);
            thePage.save();
          }
        }
      } catch (XMLRPCException e) {
        // The failed attempt is counted in the upload status before the exception ends the sync.
        dataRec.setUploadStatus(dataRec.getUploadStatus() + 1);
        dataRec.saveIgnoreModifiedDate(false);
        Log.e("SyncHandler", e.getMessage());
        throw e;
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }
    // A summary is added whenever records were pending, even with 0 uploaded.
    if (dataRecordList.length > 0) {
      String s = _context.getString(R.string.upload) + " " + succInt + " " + _context.getString(R.string.record);
      if (succInt > 1) {
        s += "s";
      }
      _successList.add(s);
    }
  }

  private void uploadRecordsApi() {
    // Step 2 on the API path. The upload reports its total and each finished record through
    // callbacks, and media cleanup is done here through deleteMediaFromServer.
    final Integer[] total = {0};
    AtomicInteger count = new AtomicInteger();
    String uploadingString = _context.getString(R.string.uploading_data);
    List<LocalResponse.Failure> failures = lifeCycleComponent.uploadRecords(_sp.getUsername(), _sp
        .getUnencryptedPassword(), "https://" + _sp.getServerName(), _sp.getDeviceId(),
        new TotalToProcessCallback() {
          @Override
          public void total(int total0) {
            total[0] = total0;
            if (total[0] > 0) {
              publishProgress(uploadingString + count.get() + "/" + String.valueOf(total[0]));
            }
          }
        }, new RecordUploadCallback() {
          @Override
          public void uploadComplete() {
            count.incrementAndGet();
            publishProgress(uploadingString + count.get() + "/" + String.valueOf(total[0]));
          }

          @Override
          public void callDeleteMediaIfAny(long recordId, long pageId) {
            deleteMediaFromServer(recordId, pageId);
          }
        }, _deleteOnUpload);

    // now we check if any records were not posted (any failures)
    if (!failures.isEmpty()) {
      // 404 failures are removed and only set recordNotFound; the other failures are reported as
      // upload errors.
      Iterator<LocalResponse.Failure> i = failures.iterator();
      while (i.hasNext()) {
        if (i.next().getHttpCode() == 404) {
          recordNotFound = true;
          i.remove();
        }
      }
      failures.stream().forEach(f -> {
        onUploadFailure(f);
      });
    }

    if (count.get() > 0) {
      _successList.add(
          _context.getString(R.string.concat_two_strings_with_space, _context.getString(R.string
              .record_uploads), String.valueOf(count.get())));
    }

    // We specifically tell that records that no longer exist were deleted
    if (recordNotFound) {
      // The notice about server-deleted records is added to the success list.
      _successList.add(_context.getString(R.string.notice_with_colon) + "\n" + _context.getString
          (R.string
              .server_deleted_records) + "\n");
    }
  }

	/**
	 * The only constructor that sets the view model and context, both of which onPreExecute and
	 * the outcome events need.
	 */
	public SyncHandler(boolean shouldLogout, SyncViewModel syncViewModel, Context context) {
		mShouldLogout = shouldLogout;
		mSyncViewModel = syncViewModel;
		_context = context;
	}

	@Override
	public void onCancelled() {
		// A cancelled sync stops the logger, detaches the component and reports whatever errors
		// were collected.
		if (enableLogging) {
			ApiLoggerImpl.INSTANCE.stop();
		}
		((AppCompatActivity) _context).getLifecycle().removeObserver(lifeCycleComponent);
		mSyncViewModel.syncCancelled(_errorList);
		ZCNotificationCenter.Companion.updateNotificationTaskStatus();
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		SharedPreferences prefs =
			PreferenceManager.getDefaultSharedPreferences(
				EMApplication.getInstance().getApplicationContext());
		// Logging is read from preferences with the api_logging resource as default.
		enableLogging =
			prefs.getBoolean(
				_context.getString(R.string.prefs_key_api_logging),
				_context.getResources().getBoolean(((R.bool.api_logging))));
		if (enableLogging) {
			ApiLoggerImpl.INSTANCE.start();
		}
		lifeCycleComponent = new SyncLifeCycleComponent();
		((AppCompatActivity) _context).getLifecycle().addObserver(lifeCycleComponent);
		boolean preventSync =
			prefs.getBoolean(EMApplication.getInstance().getString(R.string.prefs_key_sync_threshold),
				EMApplication.getInstance().getApplicationContext().getResources().getBoolean(R.bool.prefs_prevent_sync));
		int syncThreshold =  ZCCompanyInfo.getSharedCompanyInfo().getSyncThreshold();
		// The threshold is in seconds, so 30 becomes 30000 ms. The timer runs only when the
		// preference is on and the threshold is positive.
		long syncThresholdMillis = syncThreshold * 1000L;
		if (preventSync && syncThreshold > 0) {
			createSyncThresholdTimer(syncThresholdMillis).start();
		}
		ZCNotificationCenter.Companion.processTempStorageFull();
	}

	private CountDownTimer createSyncThresholdTimer(long millisInFuture) {
		// Ticks every second and stops ticking once the task has finished.
		return new CountDownTimer(millisInFuture, 1000) {
			public void onTick(long millisUntilFinished) {
				if (SyncHandler.this.getStatus() == AsyncTask.Status.FINISHED) {
					cancel();
				}
			}
			public void onFinish() {
				// When the time runs out during login, an error is added, the task cancelled and
				// pending network calls aborted.
				if (mIsLoggingIn) {
					_errorList.add(new SimpleSyncMessage(_context.getString(R.string.sync_too_long)));
					SyncHandler.this.cancel(true);
					RetrofitClient.INSTANCE.cancelCalls();
				}
			}
		};
	}

	@Override
	public Void doInBackground(ISyncCallback... callbacks) {
		// Runs steps from 0 upward until step 19 sets _syncDone, the task is cancelled, or a step
		// throws, which breaks the loop.
		long startTime = System.currentTimeMillis();
		_callback = callbacks[0];
		_context = _callback.getContext();
		startSync();
		optionCount = new HashMap<>();
		_syncDone = false;
		int syncStep = 0;
		while ((!_syncDone) && !isCancelled()) {
			try {
				performSyncTask(syncStep);
			} catch (Exception e) {
				break;
			}
			syncStep++;
		}
		Timber.d("Total time: %s", (System.currentTimeMillis() - startTime) / 1000.0);
		return null;
	}

	private void emptyDatabase() {
		lifeCycleComponent.emptyDatabaseAndFiles();
	}

	@Override
	public void onPostExecute(Void result) {
		// Routes the outcome: SSO first, then a logout sync with or without errors, then a normal
		// sync.
		super.onPostExecute(result);
		if(enableLogging) {
			ApiLoggerImpl.INSTANCE.stop();
		}
		publishProgress(_context.getString(R.string.synchronize_notification_finished_message));
		((AppCompatActivity) _context).getLifecycle().removeObserver(lifeCycleComponent);
		if (ssoTokenFlag) {
			ssoTokenFlag = false;
			mSyncViewModel.ssoEvent(mShouldLogout);
			_sp.setPassword(null);
		} else if (mShouldLogout) {
			if (_errorList.size() == 0) {
				mSyncViewModel.completedLogoutSyncEvent(_successList);
			} else {
				mSyncViewModel.errorLogoutSyncEvent(_successList, _errorList);
			}
			new ServerProxyApi().clearAccessToken();
		} else {
			// The deleted-records notice is put at the front of the error list only when errors
			// exist.
			if (!_errorList.isEmpty() && recordNotFound) {
				String msg = _context.getString(R.string.notice_with_colon) + "\n" + _context.getString(R.string.server_deleted_records) + "\n";
				_errorList.add(0, new SimpleSyncMessage(msg));
			}
			mSyncViewModel.completedSyncEvent(_successList, _errorList);
		}
		ZCNotificationCenter.Companion.updateNotificationTaskStatus();
	}

	@Override
	public void onProgressUpdate(String... values) {
		// Only the first published string is forwarded.
		_callback.updateSyncStatus(values[0]);
	}

	private void userHeaderApi() {
		// Step 4 on the API path. Copies the header data into the download lists and user fields,
		// stores server configuration and adds summary counts. A failure is recorded and cancels
		// the task.
		LocalResponse userHeaderResponse =  lifeCycleComponent.getUserHeader(_sp.getUsername(), _sp.getUnencryptedPassword(), "https://" + _sp.getServerName());
		if(userHeaderResponse instanceof LocalResponse.Success) {
			Timber.e("userHeaderApi: " + userHeaderResponse.toString());
			_shouldDownloadCompanyInfo = ((LocalResponse.Success<ProcessedHeaderData>) userHeaderResponse).getData().getShouldDownloadCompanyInfo();
			_pageLookupList = new ArrayList<>(((LocalResponse.Success<ProcessedHeaderData>) userHeaderResponse).getData().getPageLists().getLookupPagesToDownload());
			_pageDownloadList = new ArrayList<>(((LocalResponse.Success<ProcessedHeaderData>) userHeaderResponse).getData().getPageLists().getPagesToDownload());
			_pageToDownloadList = new ArrayList<>(((LocalResponse.Success<ProcessedHeaderData>) userHeaderResponse).getData().getPageLists().getPageAssignments());
			_subPageDownloadList = new ArrayList<>(((LocalResponse.Success<ProcessedHeaderData>) userHeaderResponse).getData().getPageLists().getSubPagesToDownload());
			_optionListDownloadList = new ArrayList<>(((LocalResponse.Success<ProcessedHeaderData>) userHeaderResponse).getData().getOptionListsToDownload());
			_recordDownloadList =  new ArrayList<>(((LocalResponse.Success<ProcessedHeaderData>) userHeaderResponse).getData().getRecordDownloadList());
			_userDownloadList = new ArrayList<>(((LocalResponse.Success<ProcessedHeaderData>) userHeaderResponse).getData().getUsersToDownload());
			mCurrentUserId= ((LocalResponse.Success<ProcessedHeaderData>) userHeaderResponse).getData().getUserId();
			mCurrentUserVersion = ((LocalResponse.Success<ProcessedHeaderData>) userHeaderResponse).getData().getUserVersion();
			mProfileId = ((LocalResponse.Success<ProcessedHeaderData>) userHeaderResponse).getData().getProfile().getId();
			userGroupsAsUsers = ((LocalResponse.Success<ProcessedHeaderData>) userHeaderResponse).getData().getUserGroupUsers();
			assignedRecordsApi = ((LocalResponse.Success<ProcessedHeaderData>) userHeaderResponse).getData().getAssignedRecordsApi();
			ArrayList<Long> allAssignedPages = new ArrayList<>(((LocalResponse.Success<ProcessedHeaderData>) userHeaderResponse).getData().getPageLists().getAllAssignedPages());
			// Keep only record assignments that belong to assigned pages
			List<RecordAssignment> assignedRecords = assignedRecordsApi.stream().filter(it -> isAssignedToAnyId(allAssignedPages, it)).collect(Collectors.toList());
			assignedRecordsApi = assignedRecords;
			JsonObject jsonObject = ((LocalResponse.Success<ProcessedHeaderData>) userHeaderResponse).getData().getConfiguration();

			try {
				Timber.e("jsonObject: " + jsonObject);
				if (jsonObject != null) {
					Set<String> keys = jsonObject.keySet();
					for (String key : keys) {
						// Each value is stored as its JSON text, so a string value keeps its
						// quotes; {"a":"b"} stores "\"b\"" under a.
						ZCServerConfig.insertConfiguration(key, String.valueOf(jsonObject.get(key)));
					}
				}
			} catch (Throwable tx) {
				tx.printStackTrace();
			}

			Counts counts = ((LocalResponse.Success<ProcessedHeaderData>) userHeaderResponse).getData().getCounts();
			// Counts above zero become summary lines, for example company assignment downloads
			// followed by 3.
			if (counts.getUserPageCount() > 0){
				String downloadCounter = _context.getString(R.string.concat_two_strings_with_space, _context.getString(R.string.company_assignment_downloads), String.valueOf(counts.getUserPageCount()));
				_successList.add(downloadCounter);
			}
			if (counts.getUserGroupCount() > 0){
				String downloadCounter = _context.getString(R.string.concat_two_strings_with_space, _context.getString(R.string.user_group_downloads), String.valueOf(counts.getUserGroupCount()));
				_successList.add(downloadCounter);
			}
			if (counts.getPageGroupCount() > 0){
				String downloadCounter = _context.getString(R.string.concat_two_strings_with_space, _context.getString(R.string.page_group_downloads), String.valueOf(counts.getPageGroupCount()));
				_successList.add(downloadCounter);
			}
		} else if (userHeaderResponse instanceof LocalResponse.Failure) {
			_errorList.add(SyncErrorMessageGenerator.INSTANCE.createErrorMessage((LocalResponse.Failure) userHeaderResponse,
					_context.getString(R.string.user_header_download_issues), _context));
			cancel(true);
		}
	}

	private void validatePassword() {
		// Step 1. When Util.validatePassword rejects the password, the database is closed and
		// rekeyed; the rekey runs only if closing succeeded.
		if (!Util.validatePassword(_sp.getUnencryptedPassword())) {
			Timber.d("Incorrect password. Need to rekey.");
			publishProgress(_context.getString(R.string.rekey_database));
			if (EMApplication.getInstance().closeDatabase()) {
				EMApplication.getInstance().getDatabaseHelper().rekeyDatabase();
				Timber.d("Rekey done. reopening Database.");
			}
		}
	}

	private static boolean hasMessageForLookups(LocalResponse.Failure result) {
		// These four filters keep failures with a non-empty message, so empty-message failures are
		// neither reported nor used for cancelling.
		return !result.getMessage().isEmpty();
	}

	private static boolean hasMessageForPages(LocalResponse.Failure result) {
		return !result.getMessage().isEmpty();
	}

	private static boolean hasMessageForOptionLists(LocalResponse.Failure result) {
		return !result.getMessage().isEmpty();
	}

	private static boolean hasMessageForAssignedRecords(LocalResponse.Failure result) {
		return !result.getMessage().isEmpty();
	}
}
