package com.dalledor.apps.iform.core.server;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import androidx.preference.PreferenceManager;
import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCCompanyInfo;
import com.dalledor.apps.iform.core.data.ZCDataRecord;
import com.dalledor.apps.iform.core.data.ZCPage;
import com.dalledor.apps.iform.core.repositories.RepositoriesObject;
import com.dalledor.apps.iform.core.util.Util;
import com.dalledor.apps.iform.core.util.ZLog;
import com.dalledor.apps.iform.core.util.media.MediaHtml;
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse;
import com.evnevia.iformdomainsdk.domain.repository.companyinfo.CompanyInfo;
import com.evnevia.iformdomainsdk.domain.repository.user.User;
import com.evnevia.iformdomainsdk.domain.syncstep.UsersResponse;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import org.xmlrpc.android.XMLRPCException;

/**
 * Background sync task whose steps each return early once the task is cancelled; the progress text
 * goes through publishProgress and result lines collect in _successList.
 */
public class SyncHandler extends AsyncTask<ISyncCallback, String, Void> {
    private Context _context;
    private ArrayList<Long> _pageLookupList;
    private ArrayList<Long> _userGroupDownloadList;
    private ArrayList<Long> _userDownloadList;
    private ArrayList<Long> _userPageDownloadList;
    private ArrayList<long[]> _recordDownloadList;
    private boolean _shouldDownloadRecords;
    private ServerProxy _sp;
    private final ArrayList<String> _successList = new ArrayList<String>();
    private ArrayList<String> _topRecordsDeleteList = new ArrayList<String>();
    private ArrayList<Long> _pageToDownloadList;
    /**
     * Passed as the profile id to getUsers in downloadUsersApi unless reassigned first.
     */
    private long mProfileId = 363575;
    private SyncLifeCycleComponent lifeCycleComponent;
    private List<User> userGroupsAsUsers = new ArrayList<>();
    private Long mCurrentUserId;
    private int mCurrentUserVersion;

    /**
     * Requests only ids that are in _pageLookupList and not already in _pageToDownloadList, but
     * progress is counted against the full pageDownloadIds size. An empty list publishes nothing
     * and adds no result line.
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

            // Starts at zero of the full count, e.g. three requested forms show "0/3" before any
            // download.
            publishProgress(downloadingString + " " + (isSubForm ? subFormString : formString) + " " + downloadedPages.get() + "/" + pageDownloadIds.size());

            List<LocalResponse.Failure> failures = lifeCycleComponent.downloadPagesElements(_sp.getUsername(), _sp.getUnencryptedPassword(), "https://" + _sp.getServerName(), pageDownloadIds, pageIdsToDownload, isSubForm,
                    () -> updatePageDownloadProgress(downloadedPages, downloadingString, isSubForm, subFormString, formString, pageDownloadIds));

            // The result line is added only when no failure came back at all; a single failure
            // suppresses it even if other pages downloaded.
            if (failures.isEmpty()) {
                _successList.add(_context.getString(R.string.concat_two_strings_with_space, _context.getString(R.string.concat_two_strings_with_space, typeString, _context.getString(R.string.downloads)), String.valueOf(downloadedPages.get())));
            } else {
                // Failures that isPageFailure rejects are dropped without being reported.
                failures.stream().filter((failure) -> isPageFailure(failure)).forEach(failure -> reportPageFailure(failure));
            }
        }
    }

    /**
     * Each queue entry is a long array with the server id at [0], the page id at [1] and a
     * download-complete flag at [5], so entries need at least six slots. The queue is sorted into
     * records to fetch, "pageId::serverId" keys for _topRecordsDeleteList, and local child records
     * to delete.
     */
    private void downloadRecords() throws XMLRPCException {
        if (isCancelled())
            return;

        if (_shouldDownloadRecords) {

            if (_recordDownloadList == null)
                return;


            final SQLiteDatabase db = EMApplication.getInstance().getWriteableDatabase();
            // The copy is taken before the clear because _recordDownloadList is rebuilt from it in
            // the loop below.
            final ArrayList<long[]> recordQueue = new ArrayList<>(_recordDownloadList);
            final ArrayList<long[]> recordQueueToDelete = new ArrayList<>();
            _recordDownloadList.clear();

            for (long[] recArray : recordQueue) {
                final long pageId = recArray[1];
                final ZCPage page = new ZCPage(pageId);
                page.load();
                final Map<String, String> pageAttributes = page.getDynamicAttributesMap();
                // A missing attribute, or any value other than "true" ignoring case, means false.
                boolean updateAssignedRecord = pageAttributes.containsKey("update_assigned_completed_records") ? Boolean.valueOf(pageAttributes.get("update_assigned_completed_records")) : false;

                long serverId = recArray[0];
                if (updateAssignedRecord) {
                    // A record already stored locally is refetched only if
                    // shouldUpdateAssignedRecord allows it; one not stored yet is always fetched.
                    if (ZCDataRecord.getRecordIdWithServerId(serverId, pageId) > 0) {
                        if (ZCDataRecord.shouldUpdateAssignedRecord(serverId, pageId)) {
                            List<long[]> recordChildList = ZCDataRecord.getAllChildrenForParent(ZCDataRecord.getRecordIdWithServerId(serverId, pageId), pageId, serverId);
                            // add parent
                            _recordDownloadList.add(recArray);
                            // A child stays in the download list only if an identical array,
                            // compared slot by slot, is also in the incoming queue; every other
                            // child is deleted locally after the loop.
                            for (long[] child : recordChildList) {
                                boolean addToDownloadList = false;
                                for (long[] currentRec : recordQueue) {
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
                            // Page 12 with server id 345 gives "12::345"; Locale.US keeps the
                            // digits ASCII.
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
                    // The server returns these ids as Integer, so the list entries are compared
                    // after narrowing to int.
                    int resultPageId = (Integer) record.get("PAGE_ID");
                    int resultServerId = (Integer) record.get("SERVER_ID");
                    // if there are subformS in _recordDownloadList, set all of them to own main recrod download complete
                    boolean searchForward = true;

                    // Walks back from the current index to zero and flags only the nearest
                    // matching entry.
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
                // Advances even after an I/O error, so a failed record is skipped and not counted
                // in downloadedCount.
                i = count;
            }
            // Added whenever the list is non-empty, even with zero successes; the plural "s"
            // appears only above one, so 0 and 1 both read "record".
            if (_recordDownloadList.size() > 0) {
                String message = _context.getString(R.string.downloaded) + " " + downloadedCount + " " + _context.getString(R.string.record) + ((downloadedCount > 1) ? "s" : "");
                _successList.add(message);
            }
        }
    }

    private void downloadReports() {

        if (isCancelled())
            return;

        // Validation runs only when both the user preference and the build resource flag are true.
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
                        if (!page.isValidPageStructure()) {
                            invalidCount++;
                        }
                    } catch (Exception e) {
                        // A page that throws is neither counted invalid nor retried.
                        e.printStackTrace();
                    }
                    pageIndex++;
                }
                // Reports the total page count even if validation was cancelled or some pages
                // threw.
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
            if (_userGroupDownloadList != null && _userGroupDownloadList.size() > 0) {
                publishProgress(_context.getString(R.string.downloading_user_groups));
                Object[] userGroups = _sp.getUserGroupFromServer(Util.convertArrayListToObjectArrayForXMLRPC(_userGroupDownloadList));
                // Start a database transaction
                final SQLiteDatabase db = EMApplication.getInstance().getWriteableDatabase();
                db.beginTransaction();
                final String tableName = "ZCUserGroup";
                // On cancellation the loop stops but the transaction is still marked successful,
                // so the rows written so far are committed.
                for (int i = 0; i < userGroups.length && !isCancelled(); i++) {
                    HashMap<String, Object> userGroup = (HashMap<String, Object>) userGroups[i];
                    executeInsertOrReplace(tableName, userGroup);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                // The count is the number of groups returned, not the number written before a
                // cancel.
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
            // Runs outside the transaction above, and even when the bulk list is empty; the stored
            // row is written only when exactly one user comes back.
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
        // Unlike downloadUsers, _userDownloadList must be non-null here.
        if (_userDownloadList.size() > 0 || userGroupsAsUsers.size() > 0) {
            publishProgress(_context.getString(R.string.downloading_company_assignments));
            UsersResponse result = lifeCycleComponent.getUsers(_sp.getUsername(), _sp.getUnencryptedPassword(), "https://" + _sp.getServerName(), mProfileId, mCurrentUserId, mCurrentUserVersion, _userDownloadList, userGroupsAsUsers);

            if (result instanceof UsersResponse.Error) {
                UsersResponse.Error error = (UsersResponse.Error) result;
                error.getFailures().stream().forEach(failure -> reportUserFailure(failure));
                for (LocalResponse.Failure failure : error.getFailures()) {
                    // Every failure is reported first; then any server-side status of 500 or
                    // above, or error code -4000, cancels the whole task.
                    if (failure.getHttpCode() >= 500 || failure.getErrorCode() == -4000) {
                        cancel(true);
                    }
                }
            } else if (result instanceof UsersResponse.Success) {
                UsersResponse.Success success = (UsersResponse.Success) result;
                // A success with a count of zero adds no result line.
                if (success.getCount() > 0) {
                    _successList.add(_context.getString(R.string.concat_two_strings_with_space, _context.getString(R.string.user_downloads), String.valueOf(success.getCount())));
                }
            }
        }
    }

    private void emptyUserLoginInfo() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(_context).edit();
        editor.remove("username");
        editor.remove("password");
        // commit writes synchronously, so the credentials are gone before this returns.
        editor.commit();
    }

    /**
     * Builds one INSERT OR REPLACE from the map's keys, with quoted column names and bound values.
     * Null or empty keys and keys containing "_S_" are skipped in both loops so that columns and
     * placeholders stay aligned. Example: {ID=1, NAME=a, X_S_Y=2} gives INSERT OR REPLACE INTO
     * ZCUser ("ID","NAME") values (?,?), in key-set order. The table name is appended unquoted,
     * and a map whose keys are all skipped yields an empty column list.
     */
    private void executeInsertOrReplace(String tableName, HashMap<String, Object> hashMapData) throws SQLiteException {

        final SQLiteDatabase db = EMApplication.getInstance().getWriteableDatabase();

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
        // Must apply exactly the same skip rules as the column loop above, or the values shift
        // against their columns.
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
     * Same statement builder as executeInsertOrReplace, but it writes to the company-info
     * database.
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
     * Embedded double quotes are doubled, e.g. ab"c becomes "ab""c".
     */
    private static String quoteIdentifier(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    /**
     * Resets the single company-info row to ID 1 only, since REPLACE drops the other columns. It
     * then fills in the fields from ci and saves, and adds the FAQ page and background image
     * before a second save.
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
        if (ci.getRsaPubKey() != null) {
            // The RSA key is set only when present, so a missing key leaves the field as
            // getNewSharedCompanyInfo created it.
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
        // The old server id list is always reset to empty on each company-info sync.
        company_info.setOldServerIdList(new String[]{});
        company_info.save();

        company_info.load();

        // Download FAQ HTML page
        if (ci.getFaqurl() != null && ci.getFaqurl().length() > 0) {
            String faqURL = ci.getFaqurl();
            // The FAQ URL is kept even if the page download below fails or returns null.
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
        // The second save is needed to persist the FAQ and background set after the first save.
        company_info.save();
    }

}
