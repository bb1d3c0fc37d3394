package com.dalledor.apps.iform.core.server;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCOptionList;
import com.dalledor.apps.iform.core.util.Util;
import com.dalledor.apps.iform.core.util.ZLog;
import com.dalledor.apps.iform.core.util.media.ExternalMedia;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

import org.apache.commons.io.IOUtils;
import org.xmlrpc.android.XMLRPCException;

import timber.log.Timber;

/**
 * Background sync task. It takes ISyncCallback parameters and publishes String progress messages,
 * and it gathers one caption per finished download step in _successList.
 */
public class SyncHandler extends AsyncTask<ISyncCallback, String, Void> {

    private SyncLifeCycleComponent lifeCycleComponent;
    private Context _context;
    private ServerProxy _sp;

    private ArrayList<Long> _pageGroupDownloadList;
    private ArrayList<Long> _optionListDownloadList; // option lists we will download
    private ArrayList<Long> _optionListDownloadedList = new ArrayList<>(); // option lists we have downloaded

    private final ArrayList<String> _successList = new ArrayList<>();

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
        // One transaction covers every list in the loop. A list whose server call throws is
        // skipped, and the rows of the other lists are still committed below.
        db.beginTransaction();

        for (int idx = 0; idx < _optionListDownloadList.size() && !isCancelled(); idx++) {

            // Progress is 1-based: the third of ten lists shows "3/10".
            publishProgress(new String[]{downloading + " " + (idx + 1) + "/" + _optionListDownloadList.size()});

            try {
                iconsURL = null;
                optionListId = -1;
                version = 0;
                //----------
                // downold OptionList and upsert
                objArray = _sp.getOptionListFromServer(_optionListDownloadList.get(idx));
                // The reply is ordered as list header, then the options array, then the labels
                // array. A shorter reply skips the missing parts.
                if (objArray.length > 0) {
                    HashMap<String, Object> hashmap = (HashMap<String, Object>) objArray[0];

                    optionListId = (int) hashmap.get("OPTION_LIST_ID");
                    version = (int) hashmap.get("VERSION");
                    // first reset version to 0 and structure status to -2; both are updated once the download succeeds
                    hashmap.put("VERSION", 0);
                    hashmap.put("STRUCTURE_STATUS", -2);
                    iconsURL = (String) hashmap.get("OPTION_ICONS_URL");
                    // Old options are cleared before the upsert so options dropped on the server
                    // do not remain.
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
                        // Icons are fetched only when the header gives an icons URL. A failed
                        // download is logged, and the option is still stored without ICON.
                        if (iconsURL != null) {
                            try {
                                InputStream in = ExternalMedia.downloadFile(_context, iconsURL + "/" + keyValue + ".png");
                                if (in != null) {
                                    byte[] icon;
                                    Bitmap bitmap;
                                    bitmap = Util.scaleBitmapForSelection("default", IOUtils.toByteArray(in));
                                    if (bitmap == null) {
                                        Timber.e("scaleBitmapForSelection is null");
                                    } else {
                                        icon = Util.getBitmapAsByteArray(bitmap);
                                        // The bitmap is no longer needed once it is encoded to
                                        // bytes.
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
                        // A missing or empty-string SORT_ORDER is stored as 0.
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

                // Only lists whose server call did not throw reach this list.
                _optionListDownloadedList.add(_optionListDownloadList.get(idx));
                successCount++;
            } catch (XMLRPCException exc) {
                exc.printStackTrace();
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        if (_optionListDownloadList.size() > 0) {
            // The plural "s" is added only when more than one list succeeded.
            String caption = _context.getString(R.string.downloaded) + " " + _context.getString(R.string.option_list) + ((successCount > 1) ? "s" : "");
            _successList.add(caption);
        }
        // Segmented lists are processed only after the transaction has ended.
        for (int idx = 0; idx < _optionListDownloadedList.size(); idx++) {
            //process Segmented OptionList
            ZCOptionList.processSegmentedOptionList(_optionListDownloadedList.get(idx));
        }
    }

    private void downloadOptionListsApi() {

        if (_optionListDownloadList == null || _optionListDownloadList.isEmpty()) {
            return;
        }

        AtomicInteger successCount = new AtomicInteger();

        String downloading = _context.getString(R.string.downloading_option_list);

        // The first message reads "0/N", for example "0/5", before any list finishes.
        publishProgress(new String[]{downloading + " " + successCount.get() + "/" + _optionListDownloadList.size()});

        String username = _sp.getUsername();
        String password = _sp.getUnencryptedPassword();
        String url = "https://" + _sp.getServerName();

        // The callback hands the shared counter and the progress text to reportOptionListProgress
        // for each finished list.
        List<LocalResponse.Failure> failures = lifeCycleComponent.downloadOptionLists(username, password, url, _optionListDownloadList, () -> reportOptionListProgress(successCount, downloading));

        // The summary caption is added only when there were no failures. Otherwise only the
        // failures that pass shouldReportFailure are reported.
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
                    .filter(SyncHandler::shouldReportFailure)
                    .forEach(this::reportOptionListFailure);
        }
    }

    //---------------------------------------------------------------------
    // download Page Groups
    private void downloadPageGroups() {

        if (isCancelled()) {
            return;
        }

        try {
            if (_pageGroupDownloadList != null && _pageGroupDownloadList.size() > 0) {
                publishProgress(new String[]{_context.getString(R.string.downloading_page_groups)});
                Object[] objArray;
                // All page groups are requested in one call.
                objArray = _sp.getPageGroupFromServer(Util.convertArrayListToObjectArrayForXMLRPC(_pageGroupDownloadList));

                SQLiteDatabase db = EMApplication.getInstance().getWriteableDatabase();
                db.beginTransaction();
                for (Object obj : objArray) {
                    // Cancelling stops further inserts, but the rows already inserted are still
                    // committed.
                    if (isCancelled()) {
                        break;
                    } // user asked to cancel

                    executeInsertOrReplace("ZCPageGroup", (HashMap<String, Object>) obj);
                }
                db.setTransactionSuccessful();
                db.endTransaction();

                // The count comes from the server reply, not from the rows inserted. "s" is added
                // when there is more than one.
                String caption = _context.getString(R.string.downloaded) + " " + objArray.length + " " + _context.getString(R.string.page_group) + ((objArray.length > 1) ? "s" : "");
                _successList.add(caption);
            }
        } catch (XMLRPCException exc) {
            exc.printStackTrace();
        }
    }
}
