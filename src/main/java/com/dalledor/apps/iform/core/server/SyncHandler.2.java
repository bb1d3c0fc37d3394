package com.dalledor.apps.iform.core.server;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCBitmap;
import com.dalledor.apps.iform.core.data.ZCCompanyInfo;
import com.dalledor.apps.iform.core.data.ZCDataRecord;
import com.dalledor.apps.iform.core.data.ZCOptionList;
import com.dalledor.apps.iform.core.data.ZCPage;
import com.dalledor.apps.iform.core.data.ZCPageGroup;
import com.dalledor.apps.iform.core.data.ZCUser;
import com.dalledor.apps.iform.core.data.ZCUserGroup;
import com.dalledor.apps.iform.core.data.ZCUserPage;
import com.dalledor.apps.iform.core.repositories.RepositoriesObject;
import com.dalledor.apps.iform.core.util.Util;
import com.dalledor.apps.iform.core.util.media.ExternalMedia;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Pair;

import net.sqlcipher.database.SQLiteDatabase;
import org.xmlrpc.android.XMLRPCException;

import timber.log.Timber;

/**
 * AsyncTask that syncs the user's data with the server, takes ISyncCallback parameters and
 * publishes String progress messages; collected success messages are kept in _successList.
 */
public class SyncHandler extends AsyncTask<ISyncCallback, String, Void> {

    private ServerProxy _sp;
    private Context _context;
    private ArrayList<Long> _assignedPages;          // assigned pages
    private ArrayList<Long> _pageDownloadList;       // top level pages difference
    private ArrayList<Long> _pageLookupList;         // top level pages Lookup difference
    private ArrayList<Long> _pageToDownloadList;     // top level non-lookup pages to download
    private ArrayList<Long> _subPageDownloadList;    // sub-level page difference
    private ArrayList<Long> _optionListDownloadList; // option list difference
    private ArrayList<Long> _optionListDownloadedList = new ArrayList<>(); // option list downloaded list
    private ArrayList<long[]> _recordDownloadList;   // record list difference
    private ArrayList<Long> _userDownloadList;
    private ArrayList<Long> _userPageDownloadList;

    private ArrayList<Long> _userGroupDownloadList;
    private ArrayList<Long> _pageGroupDownloadList;
    private ArrayList<Long> _totalUserDownloadList;
    private ArrayList<Long> _totalUserPageDownloadList;
    private ArrayList<Long> _totalUserGroupDownloadList;
    private ArrayList<Long> _totalPageGroupDownloadList;

    private int mCurrentUserVersion;
    private Long mCurrentUserId;

    private ArrayList<Object[]> _lookupRecordDownloadList = new ArrayList<>(); // lookup record download difference
    private ArrayList<Object[]> _lookupRecordDeleteList;
    private ArrayList<String> _topRecordsDeleteList = new ArrayList<>();       // top level records difference

    private boolean _removeUnassigned;
    boolean _shouldDownloadCompanyInfo = false;
    /**
     * Replaced by the PROFILE_ID entry of the header when one is present.
     */
    private long mProfileId = 363575L;

    // Messages describing what was downloaded successfully
    private final ArrayList<String> _successList = new ArrayList<>();
    private boolean _shouldDownloadRecords;


    private List<Pair<Long, List<Long>>> lookupApiDownloads = new ArrayList<>();

    private SyncLifeCycleComponent lifeCycleComponent;

    /**
     * Reads the user header and sorts each entry into the download and "total" lists by which id
     * key it carries, then prunes local objects the header no longer lists.
     */
    private void downloadHeaderForUser() throws XMLRPCException {
        if (isCancelled()) {
            return;
        }

        Object[] list = _sp.getHeaderForUser();

        // initialize lists
        _shouldDownloadCompanyInfo = false;
        // Every list is rebuilt on each call, so results from an earlier sync never mix with this
        // one.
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
            HashMap<String, String> tmpMap = (HashMap<String, String>) list[i];

            // get object type and its version.
            boolean hasVersion = tmpMap.containsKey("VERSION");
            // -1 marks "no version"; branches that need a version also check hasVersion. A
            // non-numeric VERSION throws NumberFormatException.
            version = hasVersion ? Integer.parseInt(tmpMap.get("VERSION")) : -1;

            // parse all the top level pages assigned to this user.
            if (tmpMap.containsKey("PAGE_ID") && hasVersion) {
                long pageid = Long.parseLong((String) tmpMap.get("PAGE_ID"));
                _assignedPages.add(pageid);

                Timber.d("TMPMAP PAGE_ID =" + tmpMap.get("PAGE_ID") + " and IS_LOOKUP =" + tmpMap.get("IS_LOOKUP"));

                // Lookup pages go into _pageDownloadList but not _pageToDownloadList. An entry
                // without IS_LOOKUP, or with any value but "1", counts as non-lookup.
                if (ZCPage.shouldDownloadPage(pageid, version)) {
                    if (tmpMap.containsKey("IS_LOOKUP")) {
                        String islookup = (String) tmpMap.get("IS_LOOKUP");
                        if (islookup != null && islookup.equals("1")) {
                            _pageLookupList.add(pageid);

                            // Keeps a lookup page from being listed twice in _pageDownloadList.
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
                    // Lookup pages are recorded even when no download is needed, so
                    // _pageLookupList covers every assigned lookup page.
                    if (tmpMap.containsKey("IS_LOOKUP")) {
                        String islookup = (String) tmpMap.get("IS_LOOKUP");
                        if (islookup != null && islookup.equals("1")) {
                            _pageLookupList.add(pageid);
                        }
                    }
                }

            } else if (tmpMap.containsKey("OPTION_LIST_ID") && hasVersion) {
                long optionListid = Long.parseLong((String) tmpMap.get("OPTION_LIST_ID"));
                if (ZCOptionList.shouldDownloadOptionList(optionListid, version)) {
                    _optionListDownloadList.add(optionListid);
                }

            } else if (tmpMap.containsKey("SERVER_RECORD_ID")) {
                long recordId = Long.parseLong((String) tmpMap.get("SERVER_RECORD_ID"));
                long pageId = Long.parseLong((String) tmpMap.get("SERVER_RECORD_PAGE_ID"));

                long top_page_id = 0;
                if (tmpMap.containsKey("SERVER_RECORD_TOP_PAGE_ID"))
                    top_page_id = Long.parseLong((String) tmpMap.get("SERVER_RECORD_TOP_PAGE_ID"));

                long top_record_id = 0;
                if (tmpMap.containsKey("SERVER_RECORD_TOP_RECORD_ID"))
                    top_record_id = Long.parseLong((String) tmpMap.get("SERVER_RECORD_TOP_RECORD_ID"));

                // Slots: {recordId, pageId, 0, topPageId, topRecordId, 0}; the top ids stay 0 when
                // the header omits them.
                _recordDownloadList.add(new long[]{recordId, pageId, 0, top_page_id, top_record_id, 0});

            } else if (tmpMap.containsKey("PROFILE_ID") && hasVersion) {
                mProfileId = Long.valueOf((String) tmpMap.get("PROFILE_ID"));
                _shouldDownloadCompanyInfo = ZCCompanyInfo.shouldDownloadCompanyInfo(version, mProfileId);

            } else if (tmpMap.containsKey("USER_ID")) {
                long userid = Long.parseLong((String) tmpMap.get("USER_ID"));

                // An entry with VERSION is taken as the current user and checked through
                // lifeCycleComponent. The same id can then also be added by
                // ZCUser.shouldDownloadUser below.
                if (tmpMap.containsKey("VERSION")) {
                    mCurrentUserId = userid;
                    mCurrentUserVersion = Integer.parseInt((String) tmpMap.get("VERSION"));
                    if (lifeCycleComponent.shouldDownloadUser(mCurrentUserId, mCurrentUserVersion, RepositoriesObject.INSTANCE.getUserRepository()))
                        _userDownloadList.add(mCurrentUserId);
                }

                _totalUserDownloadList.add(userid);
                if (ZCUser.shouldDownloadUser(userid)) {
                    _userDownloadList.add(userid);
                }

            } else if (tmpMap.containsKey("USER_PAGE_ID")) {

                long userPageID = Long.parseLong((String) tmpMap.get("USER_PAGE_ID"));
                _totalUserPageDownloadList.add(userPageID);
                if (ZCUserPage.shouldDownloadUserPage(userPageID)) {
                    _userPageDownloadList.add(userPageID);
                }

            } else if (tmpMap.containsKey("USER_GROUP_ID")) {
                long userGroup = Long.parseLong((String) tmpMap.get("USER_GROUP_ID"));
                _totalUserGroupDownloadList.add(userGroup);
                if (ZCUserGroup.shouldDownloadUserGroup(userGroup)) {
                    _userGroupDownloadList.add(userGroup);
                }

            } else if (tmpMap.containsKey("PAGE_GROUP_ID")) {
                long pageGroup = Long.parseLong((String) tmpMap.get("PAGE_GROUP_ID"));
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
            // Set per entry so that a cancel mid-pass leaves it false, and a partial
            // _assignedPages never drives deletion. With an empty header the loop never runs, and
            // the flag keeps its previous value (false on the first call).
            _removeUnassigned = true;
            HashMap<String, String> tmpMap = (HashMap<String, String>) list[i];

            // get object type and its version.
            boolean hasVersion = tmpMap.containsKey("VERSION");
            version = hasVersion ? Integer.parseInt(tmpMap.get("VERSION")) : -1;

            // parse all the sub-level pages assigned to this user.
            if (tmpMap.containsKey("SUB_PAGE_ID") && hasVersion) {
                long pageid = Long.parseLong(tmpMap.get("SUB_PAGE_ID"));
                _assignedPages.add(pageid);
                if (!_pageDownloadList.contains(pageid) && ZCPage.shouldDownloadPage(pageid, version)) {
                    _subPageDownloadList.add(pageid);
                }
            }
        }


        // Delete pages no longer assigned to this user, unless the parsing was cancelled
        if (_removeUnassigned) {
            // _assignedPages holds both top-level and sub-level page ids at this point.
            ZCPage.deletePagesNotAssigned(_assignedPages);
        }

        ZCUser.deleteUsersNotAssigned(_totalUserDownloadList.toArray());
        ZCUserPage.deleteUserPagesNotAssigned(_totalUserPageDownloadList.toArray());

        ZCUserGroup.deleteUserGroupsNotAssigned(_totalUserGroupDownloadList.toArray());
        ZCPageGroup.deletePageGroupsNotAssigned(_totalPageGroupDownloadList.toArray());

        ZCPage.initializeAllPagesStructureStatus();
    }

    /**
     * RGB_565 takes 2 bytes per pixel instead of 4, and dithering softens the banding it causes.
     * Returns null when there is no stream or the decode fails.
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
        }
        return bitmap;
    }

    /**
     * Any failure while reading or building the bitmap is logged and yields null.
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
     * Each header entry is [pageId, new ids, modified ids, older ids]. Queued records are appended
     * to _lookupRecordDownloadList, which is reset only in downloadHeaderForUser.
     */
    private void downloadLookupHeaderForUser(ArrayList<Long> lookup_records) throws XMLRPCException {

        if (isCancelled()) {
            return;
        }

        // Cleared so repeated calls do not add the same pages again.
        lookupApiDownloads.clear();
        // lookup record ids downloads
        if (lookup_records != null && lookup_records.size() > 0) {
            Object[] list = _sp.getLookupHeaderForUser(lookup_records);


            for (int i = 0; i < list.length && !isCancelled(); i++) {

                // record ids of this lookup page only
                List<Long> recordIds = new ArrayList<>();

                Object[] lookUpPage = (Object[]) list[i];
                // Ids arrive as Integer. Another boxed type here throws ClassCastException.
                int pageId = (int) lookUpPage[0];
                Object[] newRecords = (Object[]) lookUpPage[1];
                Object[] modRecords = (Object[]) lookUpPage[2];
                Object[] olderRecords = (Object[]) lookUpPage[3];

                Timber.d("HELLO WORLD = " + i);

                // New records are always queued.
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

                    // Modified ids are queued only when the server lists more than exist locally,
                    // and then only the ids not already present. Example: 5 incoming and 3 local
                    // leaves 2 to queue; 3 incoming and 3 local queues nothing, even if the ids
                    // differ.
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

                    // Same rule as for modified records, against local records older than the
                    // latest modified date.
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

                // Added even when recordIds is empty, so every header page appears here.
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
        // Downloads queued lookup records in batches. Each batch is written in one database
        // transaction.
        if (isCancelled()) return;
        if (_lookupRecordDownloadList != null && _lookupRecordDownloadList.size() > 0) {

            if(!_shouldDownloadRecords){
                return;
            }
            // check if there is restriction on download size
            ZCCompanyInfo cinfo = ZCCompanyInfo.getSharedCompanyInfo();
            int downloadSize = cinfo.getRecordsDownloadSize();
            // 0 means no limit was set; batches default to 50.
            if (downloadSize == 0)
                downloadSize = 50;


            if (_lookupRecordDownloadList == null)
                return;

            Timber.d("RECORD LOOKUP DOWNLOAD LIST SIZE =" + _lookupRecordDownloadList.size());
            // Ceiling division. Example: 120 records at 50 each gives 2 + 1 = 3 batches, [0,50),
            // [50,100), [100,120), with progress shown as 1/120, 51/120 and 101/120.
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
                    // Clamps the last batch to the end of the list.
                    if (toIndex > _lookupRecordDownloadList.size())
                        toIndex = _lookupRecordDownloadList.size();

                    List<Object[]> recList = _lookupRecordDownloadList.subList(tmp, toIndex);

                    HashMap<String, Object> tmpMap;
                    Object[] records = _sp.getRecordsFromServer(recList.toArray());

                    Timber.d("Records size = " + records.length);

                    // insert/update all records of this batch in one transaction
                    SQLiteDatabase db = EMApplication.getInstance().getWriteableDatabase();
                    db.beginTransaction();

                    for (int j = 0; j < records.length; j++) {
                        tmpMap = (HashMap<String, Object>) records[j];
                        processServerRecord(tmpMap, true);
                    }

                    db.setTransactionSuccessful();
                    db.endTransaction();

                } catch (XMLRPCException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The count reported is the number of queued records, not the number returned by the
            // server.
            int downloaded = _lookupRecordDownloadList.size();
            if (downloaded > 0) {
                String str = _context.getString(R.string.downloaded)
                        + " " + downloaded + " " + _context.getString(R.string.lookup_record);
                // Plural suffix for counts above one.
                if (downloaded > 1) str += "s";
                _successList.add(str);
            }
        }
    }

    /**
     * Downloads lookups through lifeCycleComponent, using the per-page ids gathered in
     * downloadLookupHeaderForUser.
     */
    private void downloadLookupsApi() {
        int pageCount = 0;
        for (Pair<Long, List<Long>> download : lookupApiDownloads) {
            // Sums record ids across all pages, so pages with empty lists add nothing.
            pageCount += download.getSecond().size();
        }
        if (pageCount > 0) {
            if(!_shouldDownloadRecords){
                return;
            }
            String msg = _context.getString(R.string.downloading_lookup);
            publishProgress(msg);
            // Filled by the progress callback. It is atomic because it is updated inside a lambda.
            AtomicInteger recordCount = new AtomicInteger();
            int totalCount = pageCount;
            List<LocalResponse.Failure> errors = lifeCycleComponent.downloadLookups(_sp.getUsername(), _sp.getUnencryptedPassword(), "https://" + _sp.getServerName(), lookupApiDownloads,
                    progress -> onLookupDownloadProgress(recordCount, msg, totalCount, progress));
            if (!errors.isEmpty()) {
                AtomicBoolean cancelled = new AtomicBoolean(false);
                // Only failures that shouldCancelOnFailure accepts are handled, and a handler may
                // mark the sync as cancelled.
                errors.stream()
                        .filter(error -> shouldCancelOnFailure(error))
                        .forEach(error -> handleLookupFailure(cancelled, error));

                if (cancelled.get()) {
                    // true lets AsyncTask interrupt the running thread.
                    cancel(true);
                }

            }

            // The success message is added only when the callback reported at least one record.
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




}
