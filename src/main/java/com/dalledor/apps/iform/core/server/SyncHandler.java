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

/**
 * Runs the sync steps on a background thread and publishes progress as strings, with no result
 * value. Most steps check isCancelled() first, so a cancel from a timeout or a failed step skips
 * the steps after it.
 */
public class SyncHandler extends AsyncTask<ISyncCallback, String, Void> {
    private ISyncCallback _callback;

    private ArrayList<long[]> _recordDownloadList;
    private boolean _shouldDownloadRecords;
    private ArrayList<String> _topRecordsDeleteList = new ArrayList<>();
    private ArrayList<String> _sendRecordKeyList;
    private ArrayList<Long> _userPageDownloadList;
    private ArrayList<Long> _totalUserPageDownloadList;
    private ArrayList<Long> _pageToDownloadList;
    private ArrayList<Long> _pageDownloadList;
    private ArrayList<Long> _pageLookupList;
    private boolean _removeUnassigned;
    private ArrayList<Long> _assignedPages;
    private ArrayList<Long> _userDownloadList;
    private ArrayList<Long> _totalUserDownloadList;
    private ArrayList<Long> _userGroupDownloadList;
    private ArrayList<Long> _totalUserGroupDownloadList;
    private ArrayList<Long> _subPageDownloadList;
    private ArrayList<Long> _pageGroupDownloadList;
    private ArrayList<Long> _totalPageGroupDownloadList;
    private ArrayList<Long> _optionListDownloadList;
    private ArrayList<Long> _optionListDownloadedList = new ArrayList<Long>();
    private boolean _deleteOnUpload;
    private boolean _syncDone;

    private final ArrayList<String> _successList = new ArrayList<String>();
    private final ArrayList<SyncMessage> _errorList = new ArrayList<SyncMessage>();
    private ArrayList<Object[]> _lookupRecordDeleteList;
    private ArrayList<Object[]> _lookupRecordDownloadList = new ArrayList<Object[]>();

    private List<RecordAssignment> assignedRecordsApi = new ArrayList<>();

    private ServerProxy _sp;
    private Context _context;
    private boolean mIsLoggingIn;
    private Long mCurrentUserId;
    private int mCurrentUserVersion;
    private HashMap<Long, ZCElement> elementHashMap;
    private Map<Long, Set<OptionCountData>> optionCount;
    private boolean ssoTokenFlag;

    private long mProfileId = 363575L;
    private boolean enableLogging = false;
    private boolean recordNotFound=false;
    private List<Long> lookupRecordIdDeleteList = new ArrayList<>();
    private List<Pair<Long, List<Long>>> lookupApiDownloads = new ArrayList<>();
    private SyncLifeCycleComponent lifeCycleComponent;
    boolean _shouldDownloadCompanyInfo = false;
    private List<User> userGroupsAsUsers = new ArrayList<>();
    private boolean mShouldLogout;
    private SyncViewModel mSyncViewModel;

    public SyncHandler() {
        mShouldLogout = false;
    }

    private void checkForUserTimeout() {
        long timeOutInterval = lifeCycleComponent.getTimeOutInterval();
        if(UserTimeoutHelper.INSTANCE.timeoutIntervalElapsed(timeOutInterval)) {
            // The sync is cancelled before the user switch, so later steps that check
            // isCancelled() stop.
            cancel(true);
            mSyncViewModel.switchUser();
        }
    }

    /**
     * Check user profile setting(media upload) && Records in local for any multi-photo/signature ZCField.
     */
    private boolean checkMediaUploadFlagForMultiPhotoRecord() {
        SharedPreferences uiSettings = PreferenceManager.getDefaultSharedPreferences(_context);
        boolean isMediaUploadOn =uiSettings.getBoolean(_context.getString(R.string.prefs_key_api_media_upload),
                _context.getResources().getBoolean(R.bool.api_media_upload));

        Timber.d("IsMediaUploadON: " + isMediaUploadOn);
        // With media upload on, no record is inspected and the result is false.
        if( isMediaUploadOn)
            return false;

        ZCDataRecord[] dataRecsForUpload = ZCDataRecord.getUploadDataRecords();//having all records to be uploaded
        if (dataRecsForUpload.length>0)
        {
            ArrayList<ZCDataField> datafields;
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
                        // Values that are not a list are skipped. The first non-empty list in any
                        // field of any pending record returns true at once.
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
        SQLiteDatabase db = EMApplication.getInstance().getWriteableDatabase();
        List<ZCDataRecord> orphanedRecords = DatabaseHelper.getOrphanedRecordUsingParentId(db);
        // This must run before the loop, because each row's PARENT_SERVER_ID is written from
        // rec.getParentServerId().
        DatabaseHelper.setParentServerId(db, orphanedRecords);
        if(orphanedRecords.size()!=0) {
            ContentValues values = new ContentValues();
            for (ZCDataRecord rec : orphanedRecords) {
                String where = "ID=?";
                String[] whereArgs = new String[1];
                whereArgs[0] = String.valueOf(rec.getPrimaryKey());
                values.put("PARENT_SERVER_ID", rec.getParentServerId());
                db.update("ZCDataRecord", values, where, whereArgs);
                // One ContentValues is reused for every row, and clearing it keeps one record's
                // value from carrying into the next update.
                values.clear();
            }
        }
    }

    private String deleteLookups(String serverName, String username, String password) {
        if (isCancelled()) return null;

        new ZCUser(ZCUser.getUserIdByUserName(username)).load();
        int actualSuccess = 0;
        String deletedLookupRecords;

            deletedLookupRecords = _context.getString(R.string.lookup_records_deleted);

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);
        boolean apiLookUp=defaultSharedPreferences.getBoolean(_context.getString(R.string.prefs_key_api_lookup), _context.getResources().getBoolean(R.bool.api_lookup_header));

        // With the API lookup preference off, each page in _pageLookupList is checked against a
        // server lookup header. With it on, only the IDs already in lookupRecordIdDeleteList are
        // deleted.
        if(!apiLookUp) {
            ServerProxyApi serverProxyApi=new ServerProxyApi();

            for (Long pgId : _pageLookupList) {
                if (isCancelled()) break;

                // The date is formatted in UTC with a US locale, so the server gets the same
                // digits whatever the device's time zone and language.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                String modifiedDate = sdf.format(ZCDataRecord.getLatestLookupModifiedDate(pgId));

                // lookupRequestCount is the records at the latest modified date plus the older
                // ones, so 3 and 40 give 43. recordCount, 3 here, is sent beside it.
                int lookupRequestCount = 0;
                    int recordCount = ZCDataRecord.getLookupRecordCountLatestModifiedDate(pgId);
                    lookupRequestCount += recordCount;
                    lookupRequestCount += ZCDataRecord.getLookupRecordCountOlderThanLatestModifiedDate(pgId);


            // A new access token is requested for every page.
            String accessToken=  "Bearer " +serverProxyApi.getAccessToken(serverName, username, password).getAccessToken();
            LookupHeader lookupHeader = serverProxyApi.getLookupHeader(accessToken,serverName,mProfileId, pgId, modifiedDate, String.valueOf(recordCount), String.valueOf(lookupRequestCount));

            if(lookupHeader!=null) {
                int responseCountFromServer=lookupHeader.getTotalRecordCountServer();
                List<Long> deviceRecordIdList = ZCDataRecord.getRecordIdsForPageId(pgId);
                int deleteDueToServerCount = 0;

                //If for any page, total count from server is 0 and some records are available in device, hence delete from device.
                if(responseCountFromServer == 0 && deviceRecordIdList.size()>0){
                    // When the server reports zero records for the page but the device holds some,
                    // all lookups of that page are deleted.
                    publishProgress(_context.getString(R.string.deleting_lookup_records));
                    deleteDueToServerCount = ZCDataRecord.deleteLookupsForPage(pgId);
                    actualSuccess+=deleteDueToServerCount;
                }

                List<Integer> lessThanServerCount=lookupHeader.getLessEqualModDate();
                List<Long> lessThanRecordIdList=new ArrayList<>();
                long recordId=-1;

                // Each server ID in the header's list is mapped to a device record ID for this
                // page. Every device record of the page that does not match one of them is
                // deleted.
                if(lessThanServerCount.size()>0) {
                    //device records not listed by the server are deleted
                    publishProgress(_context.getString(R.string.deleting_lookup_records));
                    for(Integer recordServerId:lessThanServerCount){
                        recordId=ZCDataRecord.getRecordIdWithServerId(recordServerId,pgId);
                        lessThanRecordIdList.add(recordId);
                    }

                    deviceRecordIdList.removeAll(lessThanRecordIdList);
                    deleteDueToServerCount=ZCDataRecord.deleteLookupsForRecordIds(deviceRecordIdList);
                    actualSuccess += deleteDueToServerCount;
         }
        }

            }
        } else{
            if (!lookupRecordIdDeleteList.isEmpty()){
                publishProgress(_context.getString(R.string.deleting_lookup_records));
                actualSuccess+= ZCDataRecord.deleteLookupsForRecordIds(lookupRecordIdDeleteList);
            }
        }

        // Returns the message with the deleted count appended. Returns null when nothing was
        // deleted or the sync was already cancelled.
        if (actualSuccess > 0)
            return deletedLookupRecords+actualSuccess;
        else
            return null;
    }

    private void deleteMediaFromServer(long recordId, long pageId)
    {
        JsonArray response;
        try
        {
            ServerProxyApi serverProxyApi = new ServerProxyApi();
            //get all AdditionalData blob data fields, loop through each record and delete
            List<Long> blobDataFields = ZCDataField.getDataFieldIdsofFieldTypeForRecordIs(new Integer[]{3, 4, 10, 12}, recordId);
            if (blobDataFields.size()>0)
            {
                for(long dfid:blobDataFields) {
                    //get all the image urls for deleting
                    ArrayList<JsonObject> urlsToDel = ZCDataField.getBlobURLsWithoutMediaByDataFieldId(dfid);
                    Timber.i("@ID-> " + dfid + "\tBlobToDel: " + urlsToDel);
                    if (urlsToDel != null && urlsToDel.size() > 0) {
                        // A token is fetched for each data field that has URLs to delete.
                        response = serverProxyApi.deleteMediaFromServer(("Bearer " + serverProxyApi.getAccessToken(_sp.getServerName(), _sp.getUsername(), _sp.getUnencryptedPassword()).getAccessToken()), _sp.getServerName(), mProfileId, pageId, urlsToDel);
                        if (response != null) {
                            Timber.i("Delete media response: "+response);

                            // Each URL is removed from its local blob separately. A failure on one
                            // is logged, and the rest are still processed.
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
                            // A null response throws into the outer catch, which only logs it, so
                            // the remaining fields of this record are not processed.
                            throw new XMLRPCException("Error deleting media file");
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void deleteRecordAssignment() {
        if (isCancelled()) return;

        if (_recordDownloadList != null && _recordDownloadList.size() > 0) {
            // assignments that are still needed must not be removed
            ArrayList<String> keepList = new ArrayList<>();
            for (int i = 0; i < _recordDownloadList.size(); i++) {
                long[] recordInfo = _recordDownloadList.get(i);
                long parentInfo = recordInfo[3];
                // An entry is queued for removal only when indexes 3 and 4 are zero and index 5 is
                // 1. It is kept when indexes 3 and 4 are positive and index 5 is zero. Each value
                // is cast to int before the test, so only its low 32 bits count.
                if ((int) parentInfo == 0 && (int) recordInfo[4] == 0 && (int) recordInfo[5] == 1) {
                    // The key puts index 1 before index 0, so recordInfo[0]=12 and recordInfo[1]=7
                    // give "7::12". The keep list uses the same format, so the contains check
                    // below can match it.
                    _topRecordsDeleteList.add(String.format(Locale.US, "%d::%d", recordInfo[1], recordInfo[0]));
                } else if ((int) parentInfo > 0 && (int) recordInfo[4] > 0 && (int) recordInfo[5] == 0) {
                    keepList.add(String.format(Locale.US, "%d::%d", recordInfo[1], recordInfo[0]));
                }
            }
            // Kept keys are subtracted only after the whole list is scanned. A key kept by any
            // entry is never sent for removal, even when another entry queued it or an earlier
            // pass left it in _topRecordsDeleteList.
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
            // Keys go out in batches of at most 100, so 250 keys are sent as 0–100, 100–200 and
            // 200–250. A failing batch is only logged, and the next batch is still sent.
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

    private void downloadAssignedRecordsApi() {
        if (_shouldDownloadRecords && assignedRecordsApi.size() > 0) {
            AtomicInteger processedCount = new AtomicInteger();
            // The one-element array and the atomic counter let the anonymous callback update
            // counts that this method reads afterwards.
            Integer[] totalCount = {0};
            String downloadingRecord = _context.getString(R.string.downloading_record);
            ProcessedRecordsResponse response = lifeCycleComponent.downloadAssignedRecords(_sp.getUsername(),
                    _sp.getUnencryptedPassword(), "https://" + _sp.getServerName(), new AssignedRecordCallback() {
                @Override
                public void totalDownloads(int total) {
                    totalCount[0] = total;
                    // Progress reads as the downloading label followed by processed/total, such as
                    // 3/10.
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
            // Assignments are removed only when the download response listed some. Removal
            // failures are merged with the download errors.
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
                // Only reportable failures reach handleAssignmentFailure, which can set
                // shouldCancel. The sync is cancelled once, after all failures are handled.
                failures.stream().filter(failure -> isReportableFailure(failure))
                        .forEach(failure -> handleAssignmentFailure(shouldCancel, failure));
                if (shouldCancel.get()) {
                    cancel(true);
                }
            }
            // The success count is recorded even when the sync was just cancelled.
            if (processedCount.get() > 0) {
                _successList.add(_context.getString(R.string.concat_two_strings_with_space,
                        _context.getString(R.string.record_downloads), String.valueOf(processedCount.get())));
            }
        }
    }

    private String downloadCompanyInfoViaApi(String serverName, String username, String password) {
        if (isCancelled()) return null;

        // Returns null when the flag is off, when the sync is already cancelled, or when the
        // result is neither success nor failure.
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
                // A failed company info download records an error and cancels the whole sync, and
                // the failure message is returned.
                cancel(true);
                return (failure).getMessage();
            }
        }
        return null;
    }

    private byte[] downloadFile(String mediaUrl) throws ExternalMedia.MediaDownloadException, IOException {
        InputStream is = ExternalMedia.downloadFile(_context, mediaUrl);
        // Returns null when no stream is available. Otherwise the whole body is buffered in
        // memory, read in chunks of 8000 bytes.
        if(is!=null) {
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
        }
        return null;
    }
}
