/*
 * Maps rows of the ZCDataRecord table to in-memory records and mirrors record field values into
 * the shared ZCFormula JavaScript engine. An instance is created from a primary key. load() reads
 * the whole row once and sets mIsLoaded, setters mark the instance dirty when a persisted value
 * changes, and save writes the row back only when dirty, then clears mIsLoaded so the next load
 * rereads it. Static helpers select records by page, parent, server id, draft flag, lookup flag
 * and upload status, recursing through PARENT_ID to reach descendants. Deletion and duplication
 * walk the same parent tree and update JavaScript arrays and objects as they go. Sorting follows
 * the page's sort-field list, with the primary key as the final tie-breaker.
 */
package com.dalledor.apps.iform.core.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.dalledor.apps.iform.core.Constants;
import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.server.ServerProxy;
import com.dalledor.apps.iform.core.util.LocationHelper;
import com.dalledor.apps.iform.core.util.Util;
import com.dalledor.apps.iform.core.util.ZLog;
import com.dalledor.apps.iform.core.widget.ZCTimer;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.database.SQLiteDatabase;

import timber.log.Timber;

/**
 * Natural ordering comes from compareTo, which reads the page's sort fields, so Arrays.sort over
 * these records loads every record and its sort fields from the database.
 */
public class ZCDataRecord implements Comparable<ZCDataRecord> {

    /**
     * Upload states stored in the UPLOADSTATUS column. Queries treat a status below
     * POSTUPLOADINDICATOR_DONE, or NULL, as still pending. PARTIAL is 200, which is above DONE, so
     * partially uploaded records never count as ready. They are picked up again only as parents in
     * getUploadDataRecords.
     */
    public static final int POSTUPLOADINDICATOR_WAITING = 0;
    public static final int POSTUPLOADINDICATOR_UPLOADING = 1;
    public static final int POSTUPLOADINDICATOR_DONE = 100;
    public static final int POSTUPLOADINDICATOR_PARTIAL = 200;
    /**
     * Value of the ID column. duplicateRecord builds a record with -1 and replaces it through
     * insertIntoDatabase.
     */
    private long mPrimaryKey;
    private String mName;
    private ZCPage mPage;
    /**
     * Cache of data fields keyed by element id, filled lazily by getDataField. load and
     * processData replace it. The two-argument constructor leaves it null, so that path needs load
     * or processData before getDataField.
     */
    private HashMap<Long, ZCDataField> mDataFieldList;

    private Date mCreatedDate;
    private Date mModifiedDate;
    private ZCLocation mCreatedLocation;
    private ZCLocation mModifiedLocation;
    /**
     * One of the POSTUPLOADINDICATOR values. It is read with getInt, so a NULL column loads here
     * as whatever the cursor returns for a null integer.
     */
    private int mUploadStatus;
    /**
     * A new instance starts as a draft until load, processData or setIsDraft says otherwise.
     */
    private boolean mIsDraft = true;
    private long mParentId;
    /**
     * Held only in memory. Neither load nor save touches a PARENT_PAGE_ID column.
     */
    private long mParentPageId;
    private long mParentServerId;
    private long mParentElementId;
    private long mServerId;
    private boolean mIsDownloadedFromServer;
    private boolean mIsLookup;
    private String mJavascriptState;
    /**
     * When true, load returns without reading the database. insertIntoDatabase sets it, and
     * saveIgnoreModifiedDate clears it so the next load rereads the stored row.
     */
    private boolean mIsLoaded;
    /**
     * Position of this record among the rows returned by the query that built it, in cursor order
     * and not sorted order. deleteFromDatabase uses it as the index to splice out of the parent
     * page's JavaScript array.
     */
    private int mInternalIndex;
    /**
     * Set by the change-detecting setters and cleared by load, processData and a successful save.
     * save only writes the row while it is true.
     */
    private boolean mIsDirty = false;
    private ServerProxy _sp;
    /**
     * This is the pageId that this dataRecord belongs to.
     */
    private long mPageId;
    /**
     * Shared ZCFormula instance. It is null after the two-argument constructor until load or
     * processData fetches it.
     */
    private ZCFormula zcFormula;

    /**
     * Reads only the NAME column. Every other field keeps its default until load runs. A missing
     * row leaves the name "No name".
     */
    public ZCDataRecord(long primaryKey) {
        mPrimaryKey = primaryKey;
        zcFormula = ZCFormula.getInstance();
        mDataFieldList = new HashMap<Long, ZCDataField>();

        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        Cursor cur = db.query("ZCDataRecord", new String[]{"NAME"}, "ID=?", new String[]{Long.toString(mPrimaryKey)}, null, null, null);

        try {
            if (cur.moveToFirst()) {
                mName = cur.getString(0);
            } else {
                // Should never happen
                mName = "No name";
            }
        } finally {
            if (cur != null)
                cur.close();
        }
    }

    /**
     * Does no database access and leaves zcFormula and mDataFieldList null. Call load or
     * processData before using the field cache or the formula engine.
     */
    public ZCDataRecord(long primaryKey, String name) {
        mPrimaryKey = primaryKey;
        mName = name;
    }

    /**
     * Writes one element's value into the JavaScript engine twice: once as a global named after
     * the element, and once as a property of the page object named pageName. For example, element
     * age with Integer 5 on page Person produces "age=5" and "Person.age=5". Composite values such
     * as GPS, timer, contact and map first become new Object() and then receive one property per
     * component. Option-list elements also get ZCDisplayValue_ and ZCDisplayKey_ entries.
     */
    private void createJavascriptObjectForElement(ZCElement element, Object data, String pageName) {
        // Loads the element first, because getDataType, getName and the option list id all come
        // from the loaded element.
        element.load();

        // Page elements get no object of their own
        if (element.getDataType() == 18)
            return;

        // A ZCFormulaException from any assignment stops the remaining assignments for this
        // element only. It is printed and not rethrown, so callers such as duplicateRecord carry
        // on with the next field.
        try {
            // Elements without an option list
            if (element.getDataType() != 9 && element.getDataType() != 8 && element.getDataType() != 7) {

                // A null value becomes JavaScript null under both names, whatever the element
                // type.
                if (data == null) {
                    zcFormula.set(String.format(Locale.US, "%s=null", element.getName()));
                    zcFormula.set(String.format(Locale.US, "%s.%s=null", pageName, element.getName()), true);

                }
                // GPS
                else if (element.getDataType() == 37) {

                    // Each component is taken from a "Label:value" entry, where the value runs up
                    // to the next comma. Any component that is missing or empty becomes "0".
                    // Values are written unquoted, so they must be valid JavaScript number
                    // expressions. For example, "Latitude:1.5,Longitude:-2,Altitude:" gives
                    // latitude 1.5, longitude -2, and 0 for altitude, speed and accuracy.
                    if (data instanceof String) {
                        String location = (String) data;

                        zcFormula.set(String.format(Locale.US, "%s=new Object()", element.getName()), true);
                        zcFormula.set(String.format(Locale.US, "%s.%s=new Object()", pageName, element.getName()), true);

                        String latitude = "0";
                        // find() takes the first match anywhere in the string, so the order of the
                        // labels does not matter.
                        Pattern latPat = Pattern.compile("Latitude:([^,]*)");
                        Matcher latMat = latPat.matcher(location);

                        if (latMat.find() && latMat.group(1).length() != 0)
                            latitude = latMat.group(1);

                        zcFormula.set(String.format(Locale.US, "%s.latitude=%s", element.getName(), latitude), true);
                        zcFormula.set(String.format(Locale.US, "%s.%s.latitude=%s", pageName, element.getName(), latitude), true);

                        String longitude = "0";
                        Pattern longPat = Pattern.compile("Longitude:([^,]*)");
                        Matcher longMat = longPat.matcher(location);
                        if (longMat.find() && longMat.group(1).length() != 0)
                            longitude = longMat.group(1);

                        zcFormula.set(String.format(Locale.US, "%s.longitude=%s", element.getName(), longitude), true);
                        zcFormula.set(String.format(Locale.US, "%s.%s.longitude=%s", pageName, element.getName(), longitude), true);

                        String altitude = "0";
                        Pattern altPat = Pattern.compile("Altitude:([^,]*)");
                        Matcher altMat = altPat.matcher(location);
                        if (altMat.find() && altMat.group(1).length() != 0)
                            altitude = altMat.group(1);

                        zcFormula.set(String.format(Locale.US, "%s.altitude=%s", element.getName(), altitude), true);
                        zcFormula.set(String.format(Locale.US, "%s.%s.altitude=%s", pageName, element.getName(), altitude), true);

                        String speed = "0";
                        Pattern speedPat = Pattern.compile("Speed:([^,]*)");
                        Matcher speedMat = speedPat.matcher(location);
                        if (speedMat.find() && speedMat.group(1).length() != 0)
                            speed = speedMat.group(1);

                        zcFormula.set(String.format(Locale.US, "%s.speed=%s", element.getName(), speed), true);
                        zcFormula.set(String.format(Locale.US, "%s.%s.speed=%s", pageName, element.getName(), speed), true);

                        String accuracy = "0";
                        Pattern acPat = Pattern.compile("Accuracy:([^,]*)");
                        Matcher acMat = acPat.matcher(location);
                        if (acMat.find() && acMat.group(1).length() != 0)
                            accuracy = acMat.group(1);

                        zcFormula.set(String.format(Locale.US, "%s.accuracy=%s", element.getName(), accuracy), true);
                        zcFormula.set(String.format(Locale.US, "%s.%s.accuracy=%s", pageName, element.getName(), accuracy), true);
                    }

                }
                // Timer
                else if (element.getDataType() == 47) {
                    // Data that is not a ZCTimer leaves both names untouched for this type.
                    if (data instanceof ZCTimer) {

                        zcFormula.set(String.format(Locale.US, "%s.%s = %s", pageName, element.getName(), "new Object();"), true);

                        zcFormula.set(String.format(Locale.US, "%s = new Object();", element.getName()), true);

                        // %f with Locale.US gives six decimals with a dot separator, e.g. 12.5
                        // becomes 12.500000. The global timeInSeconds is first set to zero and
                        // then overwritten from the timer below.
                        zcFormula.set(String.format(Locale.US, "%s.timeInSeconds=%f", element.getName(), 0d), true);

                        // Store a bool to indicate whether the timer is running or not
                        zcFormula.set(String.format(Locale.US, "%s.isTimerActive=%s", element.getName(), ((ZCTimer) data).getStartTimerOnOpen()), true);
                        zcFormula.set(String.format(Locale.US, "%s.%s.isTimerActive=%s", pageName, element.getName(), ((ZCTimer) data).getStartTimerOnOpen()), true);

                        zcFormula.set(String.format(Locale.US, "%s.timeInSeconds=%f", element.getName(), ((ZCTimer) data).getTimeInSeconds()), true);
                        zcFormula.set(String.format(Locale.US, "%s.%s.timeInSeconds=%f", pageName, element.getName(), ((ZCTimer) data).getTimeInSeconds()), true);
                    }
                } else if (data instanceof String) {
                    // Type 2 is written without quotes
                    if (element.getDataType() == 2) {
                        zcFormula.set(String.format(Locale.US, "%s=%s", element.getName(), data), true);
                        zcFormula.set(String.format(Locale.US, "%s.%s=%s", pageName, element.getName(), data), true);
                    } else {
                        // The value is passed through Util.escapeForJavascript before being
                        // wrapped in double quotes, so the result stays a single JavaScript string
                        // literal.
                        zcFormula.set(String.format(Locale.US, "%s=\"%s\"", element.getName(), Util.escapeForJavascript((String) data)), true);
                        zcFormula.set(String.format(Locale.US, "%s.%s=\"%s\"", pageName, element.getName(), Util.escapeForJavascript((String) data)), true);
                    }
                } else if (data instanceof Date) {
                    // getYear counts years from 1900, so 1900 is added. getMonth is zero-based
                    // like the month argument of JavaScript's Date, so it passes through
                    // unchanged. Milliseconds are fixed at 0.
                    Date date = (Date) data;

                    zcFormula.set(String.format(Locale.US, "%s=new Date(%d,%d,%d,%d,%d,%d,0)",
                            element.getName(),
                            date.getYear() + 1900,
                            date.getMonth(),
                            date.getDate(),
                            date.getHours(),
                            date.getMinutes(),
                            date.getSeconds()), true);

                    zcFormula.set(String.format(Locale.US, "%s.%s=new Date(%d,%d,%d,%d,%d,%d,0)",
                            pageName,
                            element.getName(),
                            date.getYear() + 1900,
                            date.getMonth(),
                            date.getDate(),
                            date.getHours(),
                            date.getMinutes(),
                            date.getSeconds()), true);
                } else if (data instanceof Number) {
                    // Number
                    zcFormula.set(String.format(Locale.US, "%s=%s", element.getName(), data), true);
                    zcFormula.set(String.format(Locale.US, "%s.%s=%s", pageName, element.getName(), data), true);
                } else if (data instanceof Boolean) {
                    // Boolean
                    zcFormula.set(String.format(Locale.US, "%s=%d", element.getName(), ((Boolean) data) ? 1 : 0), true);
                    zcFormula.set(String.format(Locale.US, "%s.%s=%d", pageName, element.getName(), ((Boolean) data) ? 1 : 0), true);
                    // Map/ZCMap -- contact
                } else if (data instanceof Map) {
                    zcFormula.set(String.format(Locale.US, "%s=new Object()", element.getName()), true);
                    zcFormula.set(String.format(Locale.US, "%s.%s=new Object()", pageName, element.getName()), true);

                    // Every entry becomes a quoted string property. Entries with a null value are
                    // skipped, which leaves that property undefined on the new object.
                    Map<String, String> contactMap = (Map<String, String>) data;
                    for (Map.Entry<String, String> map : contactMap.entrySet()) {
                        String key = map.getKey();
                        String value = map.getValue();
                        if (value != null) {
                            zcFormula.set(String.format(Locale.US, "%s.%s=\"%s\"", element.getName(), key, Util.escapeForJavascript(value)), true);
                            zcFormula.set(String.format(Locale.US, "%s.%s.%s=\"%s\"", pageName, element.getName(), key, Util.escapeForJavascript(value)), true);
                        }
                    }
                } else if (data instanceof ZCMap) {
                    zcFormula.set(String.format(Locale.US, "%s=new Object()", element.getName()), true);
                    zcFormula.set(String.format(Locale.US, "%s.%s=new Object()", pageName, element.getName()), true);

                    ZCMap zcMap = (ZCMap) data;

                    String latitude = "null";
                    String longitude = "null";

                    // Latitude and longitude are written as quoted strings with six decimals, or
                    // as JavaScript null when there is no location. objectId and globalId follow
                    // the same null-or-quoted rule.
                    Location location = ((ZCMap) data).getLocation();
                    if (location != null) {

                        latitude = String.format(Locale.US, "\"%f\"", location.getLatitude());
                        longitude = String.format(Locale.US, "\"%f\"", location.getLongitude());
                    }

                    String objectId = "null";
                    if (zcMap.getObjectId() != null)
                        objectId = "\"" + Util.escapeForJavascript(zcMap.getObjectId()) + "\"";

                    String globalId = "null";
                    if (zcMap.getGlobalId() != null)
                        globalId = "\"" + Util.escapeForJavascript(zcMap.getGlobalId()) + "\"";

                    zcFormula.set(String.format(Locale.US, "%s.latitude=%s", element.getName(), latitude), true);
                    zcFormula.set(String.format(Locale.US, "%s.%s.latitude=%s", pageName, element.getName(), latitude), true);
                    zcFormula.set(String.format(Locale.US, "%s.longitude=%s", element.getName(), longitude), true);
                    zcFormula.set(String.format(Locale.US, "%s.%s.longitude=%s", pageName, element.getName(), longitude), true);
                    zcFormula.set(String.format(Locale.US, "%s.objectId=%s", element.getName(), objectId), true);
                    zcFormula.set(String.format(Locale.US, "%s.%s.objectId=%s", pageName, element.getName(), objectId), true);
                    zcFormula.set(String.format(Locale.US, "%s.globalId=%s", element.getName(), globalId), true);
                    zcFormula.set(String.format(Locale.US, "%s.%s.globalId=%s", pageName, element.getName(), globalId), true);
                } else if (data instanceof Bitmap || data instanceof ZCBitmap) {
                    // put it as 1

                    zcFormula.set(String.format(Locale.US, "%s=%s", element.getName(), 1), true);
                    zcFormula.set(String.format(Locale.US, "%s.%s=%s", pageName, element.getName(), 1), true);

                } else {
                    // put it as 1
                    zcFormula.set(String.format(Locale.US, "%s=%s", element.getName(), 1), true);
                    zcFormula.set(String.format(Locale.US, "%s.%s=%s", pageName, element.getName(), 1), true);
                }
            }
            // IF or Picklist
            else {

                // The option list is loaded lazily, and only when the element has a positive
                // option list id. Without one, both option branches fall back to their defaults.
                if (element.getOptionList() == null && element.getOptionListId() > 0) {
                    element.setOptionList(new ZCOptionList(element.getOptionListId()));
                }

                // Stays -1 for an IF element when data is not a String or no option list is
                // available.
                int value = -1;
                // Picklist
                if (element.getDataType() == 9) {

                    // Builds a bit mask in which the option with sort order 0 is the highest bit.
                    // Each selected key sets bit numBits - sortOrder - 1. For example, with 4
                    // options and keys at sort orders 0 and 2, the total is 2^3 + 2^1 = 10. Keys
                    // with a negative sort order are ignored. With 31 or more options the option
                    // count is written instead of a mask. Data that is not a HashMap gives 0.
                    int total = 0;

                    // Check to see if total number of values < 31 so we don't get overflow on bit mask
                    if (data instanceof HashMap && element.getOptionList() != null) {

                        HashMap<String, String> values = (HashMap<String, String>) data;
                        int numBits = element.getOptionList().size();

                        if (numBits < 31) {
                            for (String key : values.keySet()) {
                                int optIndex = element.getOptionList().getSortOrderForKey(key);

                                if (optIndex >= 0) {
                                    total += Math.pow(2, (numBits - optIndex - 1));
                                }
                            }
                        } else {
                            total = numBits;
                        }
                    }

                    zcFormula.set(String.format(Locale.US, "%s=%d", element.getName(), total), true);
                    zcFormula.set(String.format(Locale.US, "%s.%s=%d", pageName, element.getName(), total), true);

                } else {
                    // IF

                    if (data instanceof String && element.getOptionList() != null) {
                        String optionKey = (String) data;
                        // The key's sort order is written as returned, so a key that is not in the
                        // list gives whatever getSortOrderForKey returns for a miss.
                        value = element.getOptionList().getSortOrderForKey(optionKey);
                    }

                    zcFormula.set(String.format(Locale.US, "%s=%d", element.getName(), value), true);
                    zcFormula.set(String.format(Locale.US, "%s.%s=%d", pageName, element.getName(), value), true);
                }
            }

            // Picklist/IF display data
            if (element.getOptionListId() > 0) {
                String displayValue = "\"\"";
                if (data != null) {
                    String displayData = element.getDisplayData(data, false, false, null);
                    displayValue = String.format("\"%s\"", Util.escapeForJavascript(displayData));
                }

                String displayKey = "\"\"";
                if (data != null) {
                    String displayValue1 = element.getDisplayData(data, false, null);
                    displayKey = String.format("\"%s\"", Util.escapeForJavascript(displayValue1));
                }

                zcFormula.set(String.format(Locale.US, "ZCDisplayValue_%s = %s", element.getName(), displayValue), true);
                zcFormula.set(String.format(Locale.US, "%s.ZCDisplayValue_%s = %s", pageName, element.getName(), displayValue), true);
                zcFormula.set(String.format(Locale.US, "ZCDisplayKey_%s = %s", element.getName(), displayKey), true);
                zcFormula.set(String.format(Locale.US, "%s.ZCDisplayKey_%s = %s", pageName, element.getName(), displayKey), true);
            }
        } catch (ZCFormulaException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes all data fields and records of a page.
     *
     * @param pageId pageId
     * @return returns num records
     */
    public static int deleteLookupsForPage(long pageId) {
        SQLiteDatabase database = EMApplication.getInstance().getDatabase();

        database.delete("ZCDATAFIELD", "PAGE_ID=?", new String[]{String.valueOf(pageId)});
        return database.delete("ZCDataRecord", "PAGE_ID=?", new String[]{String.valueOf(pageId)});
    }

    /**
     * Deletes the given records and their data fields.
     *
     * @param recordIds List of lookup recordIds to delete
     * @return returns num records
     */
    public static int deleteLookupsForRecordIds(List<Long> recordIds) {
        SQLiteDatabase database = EMApplication.getInstance().getDatabase();
        String recordIdsStr = TextUtils.join(",", recordIds);
        database.delete("ZCDATAFIELD", "RECORD_ID IN (" + recordIdsStr + ")", null);
        return database.delete("ZCDataRecord", "ID IN (" + recordIdsStr + ")", null);
    }

    /**
     * Depth-first pre-order: each child is followed immediately by all of its own descendants. For
     * example, a parent with children A and B, where A has child A1, gives [A, A1, B], with
     * internal indexes A=0, A1=0, B=1, because each index counts only among direct siblings.
     * Records are built with the name-only query and are not loaded. A parentId of 0 or less
     * returns an empty list.
     */
    private static ArrayList<ZCDataRecord> getAllChildDataRecordsForRecord(long parentId) {
        ArrayList<ZCDataRecord> records = new ArrayList<>();

        if (parentId > 0) {
            SQLiteDatabase db = EMApplication.getInstance().getDatabase();
            Cursor cur = db.rawQuery("SELECT ID FROM ZCDataRecord WHERE PARENT_ID=? ", new String[]{Long.toString(parentId)});

            try {
                if (cur.moveToFirst()) {

                    int index = 0;

                    do {
                        long id = cur.getLong(0);

                        ZCDataRecord r = new ZCDataRecord(id);
                        records.add(r);

                        // Recursing before the index is set keeps the order parent, then
                        // descendants, while the index still counts only this level's rows.
                        records.addAll(getAllChildDataRecordsForRecord(id));

                        r.setmInternalIndex(index);

                        index++;
                    } while (cur.moveToNext());
                }
            } finally {
                if (cur != null)
                    cur.close();
            }
        }
        return records;
    }

    /**
     * Gets all the records that are descendants of a parent.
     *
     * @param parentId        parentId
     * @param parentPageId    parentPageId
     * @param parentElementId parentElementId
     * @return returns a List with an entry for each descendant.
     * Each element of the List is a long[] representing:
     * {serverId, pageId, 0, parentPageId, parentElementId, 0}
     */
    public static List<long[]> getAllChildrenForParent(long parentId, long parentPageId, long parentElementId) {
        List<long[]> result = new ArrayList<>();
        SQLiteDatabase database = EMApplication.getInstance().getDatabase();
        String tableName = "ZCDataRecord";
        String[] columns = {"ID", "SERVER_ID", "PAGE_ID"};
        String selection = "PARENT_ID=?";
        String[] selectionArgs = new String[]{String.valueOf(parentId)};
        Cursor cursor = database.query(tableName, columns, selection, selectionArgs, null, null, null);
        try {
            while (cursor.moveToNext()) {
                long recordId = cursor.getLong(cursor.getColumnIndex("ID"));
                long serverRecordId = cursor.getLong(cursor.getColumnIndex("SERVER_ID"));
                long pageId = cursor.getLong(cursor.getColumnIndex("PAGE_ID"));
                long[] data = new long[]{serverRecordId, pageId, 0, parentPageId, parentElementId, 0};
                result.add(data);
                List<long[]> nestedData = getAllChildrenForParent(recordId, parentPageId, parentElementId);
                result.addAll(nestedData);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Applies the same pending, non-draft filter as getUploadDataRecords, and recurses only
     * through children that pass it. A pending grandchild under a child that is a draft or already
     * uploaded is therefore not returned. Order is depth-first pre-order.
     */
    public static ArrayList<ZCDataRecord> getAllReadyChildDataRecordsForRecord(long parentId) {
        ArrayList<ZCDataRecord> records = new ArrayList<>();

        if (parentId > 0) {
            SQLiteDatabase db = EMApplication.getInstance().getDatabase();
            Cursor cur = db.rawQuery("SELECT ID FROM ZCDataRecord WHERE PARENT_ID=? AND (UPLOADSTATUS < " + POSTUPLOADINDICATOR_DONE + " OR UPLOADSTATUS IS NULL) AND IS_DRAFT=0", new String[]{Long.toString(parentId)});

            try {
                if (cur.moveToFirst()) {
                    do {
                        long id = cur.getLong(0);

                        records.add(new ZCDataRecord(id));
                        records.addAll(getAllReadyChildDataRecordsForRecord(id));
                    } while (cur.moveToNext());
                }
            } finally {
                if (cur != null)
                    cur.close();
            }
        }
        return records;
    }

    /**
     * Returns an array of ZCDataRecord
     */
    public static ZCDataRecord[] getChildDataRecordsForRecord(long recordId, long pageId, long elementId) {
        return getChildDataRecordsForRecord(recordId, pageId, elementId, true);
    }

    /**
     * Return an array of ZCDataRecord
     */
    public static ZCDataRecord[] getDataRecordsForPage(long pageId) {

        ZCPage page = new ZCPage(pageId);
        page.load();

        List<ZCDataRecord> records = null;

        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        //Need to get non-lookup records ONLY
        String selection = "PARENT_ID=0 AND PAGE_ID=? AND (IS_LOOKUP IS NULL OR IS_LOOKUP = 0)";
        Cursor cur = db.query("ZCDataRecord", new String[]{"ID"}, selection, new String[]{Long.toString(pageId)}, null, null, null);

        try {
            records = new ArrayList<ZCDataRecord>(cur.getCount());

            if (cur.moveToFirst()) {

                int index = 0;

                do {
                    long id = cur.getLong(0);

                    ZCDataRecord r = new ZCDataRecord(id);
                    r.setPage(page);
                    records.add(r);

                    r.setmInternalIndex(index);

                    index++;
                } while (cur.moveToNext());
            }
        } finally {
            if (cur != null)
                cur.close();
        }

        ZCDataRecord[] rArr = records.toArray(new ZCDataRecord[records.size()]);

        // compareTo loads each record and its sort fields, so sorting does one database read per
        // record plus field reads.
        Arrays.sort(rArr);

        return rArr;
    }

    /**
     * Counts top-level, non-lookup records that came from the server. COUNT returns a single row,
     * so the loop body runs once.
     */
    public static int getDownloadedDataRecordCountForPage(long pageId) {
        int count = 0;

        SQLiteDatabase db = EMApplication.getInstance().getDatabase();

        String query = "SELECT COUNT(ID) FROM ZCDataRecord WHERE PARENT_ID=0 AND PAGE_ID=? AND IS_FROM_SERVER=1 AND (IS_LOOKUP IS NULL OR IS_LOOKUP = 0)";
        Cursor cur = null;

        try {
            cur = db.rawQuery(query, new String[]{Long.toString(pageId)});

            if (cur.moveToFirst()) {
                do {
                    count = cur.getInt(0);
                } while (cur.moveToNext());
            }
        } finally {
            if (cur != null)
                cur.close();
        }

        return count;
    }

    /**
     * Get all the count of draft records for a page
     */
    public static int getDraftDataRecordCountForPage(long pageId) {
        int count = 0;

        SQLiteDatabase db = EMApplication.getInstance().getDatabase();

        String query = "SELECT count(ID) FROM ZCDataRecord WHERE PARENT_ID=0 AND PAGE_ID=? AND IS_DRAFT=1 AND IS_FROM_SERVER=0";
        Cursor cur = null;

        try {
            cur = db.rawQuery(query, new String[]{Long.toString(pageId)});

            if (cur.moveToFirst()) {
                do {
                    count = cur.getInt(0);
                } while (cur.moveToNext());
            }
        } finally {
            if (cur != null)
                cur.close();
        }

        return count;
    }

    /**
     * Get the draft data records for a page
     */
    public static ArrayList<ZCDataRecord> getDraftDataRecordsForPage(long pageId) {
        ArrayList<ZCDataRecord> records = new ArrayList<ZCDataRecord>();

        SQLiteDatabase db = EMApplication.getInstance().getDatabase();

        String query = "SELECT ID FROM ZCDataRecord WHERE PARENT_ID=0 AND PAGE_ID=? AND IS_DRAFT=1 AND IS_FROM_SERVER=0";
        Cursor cur = null;

        try {
            cur = db.rawQuery(query, new String[]{Long.toString(pageId)});

            if (cur.moveToFirst()) {
                do {
                    long id = cur.getLong(0);
                    records.add(new ZCDataRecord(id));
                } while (cur.moveToNext());
            }
        } finally {
            if (cur != null)
                cur.close();
        }

        return records;
    }

    /**
     * Get the latest modified date of the LookupRecords for a pageId.
     */
    public static Date getLatestLookupModifiedDate(long pageId) {

        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        Date modifiedDate = null;
        String query = "SELECT MAX(MODIFIED_DATE) FROM ZCDataRecord " +
                "WHERE PAGE_ID=? AND IS_LOOKUP=1 ";

        Cursor cur = null;
        try {
            cur = db.rawQuery(query, new String[]{Long.toString(pageId)});
            if (cur.moveToFirst()) {
                modifiedDate = new Date(cur.getLong(0) * 1000);
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return modifiedDate;

    }

    /**
     * Get the number of LookupRecords in existence for a pageId that has the latest modified date.
     */
    public static int getLookupRecordCountLatestModifiedDate(long pageId) {

        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        int count = 0;
        String query = "SELECT COUNT(ID) FROM ZCDataRecord " +
                "WHERE PAGE_ID=? AND IS_LOOKUP=1 AND MODIFIED_DATE = " +
                "(SELECT MAX(MODIFIED_DATE) FROM ZCDataRecord WHERE PAGE_ID=? AND IS_LOOKUP=1)";
        Cursor cur = null;
        try {
            cur = db.rawQuery(query, new String[]{Long.toString(pageId), Long.toString(pageId)});
            if (cur.moveToFirst()) {
                count = cur.getInt(0);
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return count;

    }

    /**
     * Get the number of LookupRecords in existence for a pageId that has an older date than the latest modified date.
     */
    public static int getLookupRecordCountOlderThanLatestModifiedDate(long pageId) {

        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        int count = 0;
        String query = "SELECT COUNT(ID) FROM ZCDataRecord " +
                "WHERE PAGE_ID=? AND IS_LOOKUP=1 AND MODIFIED_DATE < " +
                "(SELECT MAX(MODIFIED_DATE) FROM ZCDataRecord WHERE PAGE_ID=? AND IS_LOOKUP=1)";
        Cursor cur = null;
        try {
            cur = db.rawQuery(query, new String[]{Long.toString(pageId), Long.toString(pageId)});
            if (cur.moveToFirst()) {
                count = cur.getInt(0);
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return count;

    }

    /**
     * Get the serverIds of all LookupRecords in existence for a pageId that has the latest modified date.
     */
    public static ArrayList<Long> getLookupRecordServerIdsLatestModifiedDate(long pageId) {

        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        ArrayList<Long> serverIds = new ArrayList<Long>();
        String query = "SELECT SERVER_ID FROM ZCDataRecord " +
                "WHERE PAGE_ID=? AND IS_LOOKUP=1 AND MODIFIED_DATE = " +
                "(SELECT MAX(MODIFIED_DATE) FROM ZCDataRecord WHERE PAGE_ID=? AND IS_LOOKUP=1)";
        Cursor cur = null;
        try {
            cur = db.rawQuery(query, new String[]{Long.toString(pageId), Long.toString(pageId)});
            if (cur.moveToFirst()) {
                do {
                    serverIds.add(cur.getLong(0));
                } while (cur.moveToNext());
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return serverIds;

    }

    /**
     * Get the serverIds of all LookupRecords in existence for a pageId that has an older date than the latest modified date.
     */
    public static ArrayList<Long> getLookupRecordServerIdsOlderThanLatestModifiedDate(long pageId) {

        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        ArrayList<Long> serverIds = new ArrayList<Long>();

        String query = "SELECT SERVER_ID FROM ZCDataRecord " +
                "WHERE PAGE_ID=? AND IS_LOOKUP=1 AND MODIFIED_DATE < " +
                "(SELECT MAX(MODIFIED_DATE) FROM ZCDataRecord WHERE PAGE_ID=? AND IS_LOOKUP=1)";
        Cursor cur = null;
        try {
            cur = db.rawQuery(query, new String[]{Long.toString(pageId), Long.toString(pageId)});
            if (cur.moveToFirst()) {
                do {
                    serverIds.add(cur.getLong(0));
                } while (cur.moveToNext());
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return serverIds;
    }

    // *****************Operations over records with PageID

    /**
     * Get PageID from the table
     */
    public static long getPageIdFromRecordId(long recordId) {
        long pageId = -1;

        SQLiteDatabase database = EMApplication.getInstance().getDatabase();
        String table = "ZCDataRecord";
        String[] columns = {"PAGE_ID"};
        String selection = "ID=?";
        String[] selectionArgs = new String[]{String.valueOf(recordId)};
        Cursor cursor = database.query(table, columns, selection, selectionArgs, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("PAGE_ID");
                pageId = cursor.getLong(index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pageId;
    }

    /**
     * Get the number of partially uploaded records for the page
     */
    public static int getPartiallyUploadedDataRecordCountForPage(long pageId) {
        int count = 0;

        SQLiteDatabase db = EMApplication.getInstance().getDatabase();

        String query = "SELECT count(ID) FROM ZCDataRecord WHERE PARENT_ID=0 AND PAGE_ID=? AND IS_DRAFT=0 AND UPLOADSTATUS=" + POSTUPLOADINDICATOR_PARTIAL;
        Cursor cur = null;

        try {
            cur = db.rawQuery(query, new String[]{Long.toString(pageId)});

            if (cur.moveToFirst()) {
                do {
                    count = cur.getInt(0);
                } while (cur.moveToNext());
            }
        } finally {
            if (cur != null)
                cur.close();
        }

        return count;
    }

    /**
     * Get the number of records that are ready to be uploaded to the server for a page.
     */
    public static int getReadyDataRecordCountForPage(long pageId) {
        int count = 0;

        SQLiteDatabase db = EMApplication.getInstance().getDatabase();

        String query = "SELECT COUNT(ID) FROM ZCDataRecord WHERE PARENT_ID=0 AND PAGE_ID=? AND " + "(UPLOADSTATUS < " + POSTUPLOADINDICATOR_DONE + " OR UPLOADSTATUS IS NULL) AND IS_DRAFT=0";
        Cursor cur = null;

        try {
            cur = db.rawQuery(query, new String[]{Long.toString(pageId)});

            if (cur.moveToFirst()) {
                do {
                    count = cur.getInt(0);
                } while (cur.moveToNext());
            }
        } finally {
            if (cur != null)
                cur.close();
        }

        return count;
    }

    /**
     * return the recordID for record with SERVER_ID
     */
    public static long getRecordIdWithServerId(long serverId, long pageId) {
        long id = 0;

        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        Cursor cur = db.rawQuery("SELECT ID FROM ZCDataRecord WHERE PAGE_ID=? AND SERVER_ID=?", new String[]{Long.toString(pageId), Long.toString(serverId)});

        try {
            if (cur.moveToFirst()) {
                id = cur.getLong(0);
            }
        } finally {
            if (cur != null)
                cur.close();
        }
        return id;
    }

    /**
     * Returns every record id for the page in ascending ID order, lookup or not and at any depth.
     */
    public static List<Long> getRecordIdsForPageId(long pageId) {
        SQLiteDatabase database = EMApplication.getInstance().getDatabase();
        String tableName = "ZCDataRecord";
        String[] columns = {"ID"};
        String selection = "PAGE_ID=?";
        String[] selectionArgs = new String[]{String.valueOf(pageId)};
        String sortOrder = "ID";
        Cursor cursor = database.query(tableName, columns, selection, selectionArgs, null, null, sortOrder);
        List<Long> recordIds = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                int index = cursor.getColumnIndex("ID");
                long recordId = cursor.getLong(index);
                recordIds.add(recordId);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return recordIds;
    }

    /**
     * Returns direct children only, limited to the given parent record, child page and parent
     * element. The page is loaded even when recordId is 0 or less, in which case the array is
     * empty. Internal indexes follow cursor order, and sort=false keeps that order in the returned
     * array.
     */
    public static ZCDataRecord[] getChildDataRecordsForRecord(long recordId, long pageId, long elementId, boolean sort) {
        ArrayList<ZCDataRecord> records = new ArrayList<>();
        ZCPage page = new ZCPage(pageId);
        page.load();

        if (recordId > 0) {
            SQLiteDatabase db = EMApplication.getInstance().getDatabase();
            Cursor cur = db.query("ZCDataRecord", new String[]{"ID"}, "PARENT_ID=? AND PAGE_ID=? AND PARENT_ELEMENT_ID=?",
                    new String[]{Long.toString(recordId), Long.toString(pageId), Long.toString(elementId)}, null, null, null);
            try {
                records.ensureCapacity(cur.getCount());

                if (cur.moveToFirst()) {
                    int index = 0;

                    do {
                        long id = cur.getLong(0);

                        ZCDataRecord r = new ZCDataRecord(id);
                        r.setPage(page);
                        records.add(r);
                        r.setmInternalIndex(index);

                        index++;

                    } while (cur.moveToNext());
                }
            } finally {
                if (cur != null)
                    cur.close();
            }
        }
        ZCDataRecord[] rArr = records.toArray(new ZCDataRecord[records.size()]);
        if (sort) {
            Arrays.sort(rArr);
        }
        return rArr;
    }

    /**
     * Matches only rows with IS_LOOKUP equal to 0; rows where IS_LOOKUP is NULL do not satisfy the
     * comparison. With several matches the loop keeps the last row's ID. With none it returns 0.
     */
    public static long getRecordIdWithServerId(long serverId) {
        long id = 0;

        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        Cursor cur = db.rawQuery("SELECT ID FROM ZCDataRecord WHERE SERVER_ID=? AND IS_LOOKUP=0", new String[]{Long.toString(serverId)});

        try {
            if (cur.moveToFirst()) {
                do {
                    id = cur.getLong(0);
                } while (cur.moveToNext());
            }
        } finally {
            if (cur != null)
                cur.close();
        }
        return id;
    }

    /**
     * Counts top-level, non-draft records whose status is exactly POSTUPLOADINDICATOR_DONE.
     * PARTIAL records are not included.
     */
    public static int getUploadedDataRecordCountForPage(long pageId) {
        int count = 0;

        SQLiteDatabase db = EMApplication.getInstance().getDatabase();

        String query = "SELECT COUNT(ID) FROM ZCDataRecord WHERE PARENT_ID=0 AND PAGE_ID=? AND UPLOADSTATUS=" + POSTUPLOADINDICATOR_DONE + " AND IS_DRAFT=0";
        Cursor cur = null;

        try {
            cur = db.rawQuery(query, new String[]{Long.toString(pageId)});

            if (cur.moveToFirst()) {
                do {
                    count = cur.getInt(0);
                } while (cur.moveToNext());
            }
        } finally {
            if (cur != null)
                cur.close();
        }

        return count;
    }

    /**
     * Check to see if there are any ready child for record
     */
    public static boolean hasReadyChildDataRecordForRecord(long parentId) {

        if (parentId > 0) {
            SQLiteDatabase db = EMApplication.getInstance().getDatabase();
            Cursor cur = db.rawQuery("SELECT ID FROM ZCDataRecord WHERE PARENT_ID=? AND IS_DRAFT=0 ", new String[]{Long.toString(parentId)});

            try {
                if (cur.moveToFirst()) {
                    do {
                        long id = cur.getLong(0);

                        // A child waiting for or in upload counts as ready
                        ZCDataRecord record = new ZCDataRecord(id);
                        // The child is built with the name-only constructor, so load is needed to
                        // read its upload status.
                        record.load();
                        if (record.getUploadStatus() == ZCDataRecord.POSTUPLOADINDICATOR_WAITING ||
                                record.getUploadStatus() == ZCDataRecord.POSTUPLOADINDICATOR_UPLOADING)
                            return true;

                        if (hasReadyChildDataRecordForRecord(id)) {
                            return true;
                        }
                    } while (cur.moveToNext());
                }
            } finally {
                if (cur != null)
                    cur.close();
            }
        }
        return false;
    }

    /**
     * Updates only the direct children of parentId. Deeper descendants keep their
     * PARENT_SERVER_ID.
     */
    public static void replaceServerParentId(long parentId, int newParentServerId) {
        SQLiteDatabase database = EMApplication.getInstance().getWriteableDatabase();
        ContentValues values = new ContentValues(1);
        values.put("PARENT_SERVER_ID", newParentServerId);
        int rowsUpdated = database.update("ZCDataRecord", values, "PARENT_ID=?", new String[]{Long.toString(parentId)});
        ZLog.i("ZCDataRecord", "ZCDataRecords updated: " + rowsUpdated);
    }

    /**
     * True when no local record on this page has the server id, based on getRecordIdWithServerId
     * returning 0 for a miss.
     */
    public static boolean shouldDownloadRecord(long serverRecordId, long pageId) {
        long dataRecordId = getRecordIdWithServerId(serverRecordId, pageId);
        return 0 == dataRecordId;
    }

    /**
     * True only when a local record with this server id exists on the page and was either
     * downloaded from the server or fully uploaded. Records that do not exist locally, or are
     * still local drafts or pending, give false. The finally block closes the cursor after the
     * return value has been computed.
     */
    public static boolean shouldUpdateAssignedRecord(long serverRecordId, long pageId) {
        SQLiteDatabase database = EMApplication.getInstance().getDatabase();
        String[] columns = {"ID"};
        String selection = "PAGE_ID=? AND SERVER_ID=?";
        String[] selectionArgs = new String[]{String.valueOf(pageId), String.valueOf(serverRecordId)};
        Cursor cursor = database.query("ZCDataRecord", columns, selection, selectionArgs, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("ID");
                long dataRecordId = cursor.getLong(index);
                ZCDataRecord dataRecord = new ZCDataRecord(dataRecordId);
                dataRecord.load();
                return dataRecord.isDownloadedFromServer() || dataRecord.getUploadStatus() == POSTUPLOADINDICATOR_DONE;
            } else {
                return false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns an array of ZCDataRecord
     */
    public static ZCDataRecord[] getUploadDataRecords() {
        ArrayList<ZCDataRecord> records = new ArrayList<ZCDataRecord>();

        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        Cursor cur = db.rawQuery("SELECT ID, PARENT_ID FROM ZCDataRecord WHERE PARENT_ID=0 AND (UPLOADSTATUS < " + POSTUPLOADINDICATOR_DONE +
                " OR UPLOADSTATUS IS NULL) AND IS_DRAFT=0", null);

        try {
            if (cur.moveToFirst()) {
                do {
                    long id = cur.getLong(0);
                    records.add(new ZCDataRecord(id));
                    records.addAll(getAllChildDataRecordsForRecord(id));
                } while (cur.moveToNext());
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        // Get the children whose parents have already uploaded
        Cursor cur2 = db.rawQuery("SELECT ID, PARENT_ID FROM ZCDataRecord WHERE PARENT_ID IN (SELECT ID FROM ZCDataRecord WHERE UPLOADSTATUS in (" + POSTUPLOADINDICATOR_DONE +
                "," + POSTUPLOADINDICATOR_PARTIAL + ")) AND (UPLOADSTATUS < " + POSTUPLOADINDICATOR_DONE + " OR UPLOADSTATUS IS NULL) AND IS_DRAFT=0", null);

        try {
            if (cur2.moveToFirst()) {
                do {
                    long id = cur2.getLong(0);
                    records.add(new ZCDataRecord(id));
                    records.addAll(getAllChildDataRecordsForRecord(id));
                } while (cur2.moveToNext());
            }
        } finally {
            if (cur2 != null) {
                cur2.close();
            }
        }

        return records.toArray(new ZCDataRecord[records.size()]);
    }

    /**
     * Delete record and all its children
     */
    public boolean deleteFromDatabase(String parentPageName) {
        boolean result = false;

        if (!recordHasEntriesInPostProcessing()) {
            ZCDataField[] fields = ZCDataField.getDataFieldsForRecord(mPrimaryKey);

            Context context = EMApplication.getInstance().getApplicationContext();
            SharedPreferences settings = context.getSharedPreferences(Constants.PREFERENCE_FILE_TIMERS, Context.MODE_PRIVATE);
            settings.edit()
                    .remove(String.valueOf(mPrimaryKey))
                    .apply();

            for (ZCDataField field : fields) {
                field.deleteFromDatabase();
            }

            // Delete children
            ArrayList<ZCDataRecord> records = getAllChildDataRecordsForRecord(mPrimaryKey);
            for (int i = 0; i < records.size(); i++) {
                ZCDataRecord record = records.get(i);
                // The listed records come from the name-only constructor, so load is needed to
                // read their parent id. Without it every parent id would read 0 and no child would
                // be deleted.
                record.load();
                // Deeper descendants are removed by their own parent's delete.
                if (record.getParentId() != mPrimaryKey)
                    continue;
                // Children are passed null, so each child resets its own page object to {} instead
                // of splicing its parent's array.
                record.deleteFromDatabase(null);
            }

            // Delete the record
            SQLiteDatabase database = EMApplication.getInstance().getWriteableDatabase();
            int numRowsAffected = database.delete("ZCDataRecord", "ID=?", new String[]{String.valueOf(mPrimaryKey)});
            result = numRowsAffected == 1;

            // Try to delete javascript items from arrays
            try {
                ZCFormula formulaParser = ZCFormula.getInstance();
                // With a parent page name, the array element at mInternalIndex is spliced out, so
                // that index must still match the record's position in that array. Without one,
                // getPage is loaded and its JavaScript object is replaced with an empty one.
                if (parentPageName != null) {
                    formulaParser.eval(String.format(Locale.US, "%s.splice(%d, 1);", parentPageName, mInternalIndex));
                } else {
                    ZCPage page = getPage();
                    formulaParser.eval(page.getName() + " = {}");
                }

            } catch (ZCFormulaException e) {
                Log.e("ZCDataRecord", e.getMessage());
            }
        }
        return result;
    }

    /**
     * While duplication, recursively copy all the children
     *
     * @param parentRecord         parent record
     * @param isChild              whether the element is a child
     * @param parentRecordId       parent record id
     * @param parentPageElementId  parent page elementId
     * @param parentPageName       parent page name
     */
    private void duplicateRecord(ZCDataRecord parentRecord, Boolean isChild, Long parentRecordId, Long parentPageElementId, String parentPageName) throws MalformedURLException, IOException {
        // Load to get the record values
        parentRecord.load();

        // Create new record
        ZCDataRecord copiedRecord = new ZCDataRecord(-1);
        copiedRecord.setName(parentRecord.getName());
        // The row has to exist before save, because saveIgnoreModifiedDate only issues an UPDATE
        // by ID. The insert also supplies the new primary key used for the copied fields.
        copiedRecord.insertIntoDatabase();
        long copiedRecordId = copiedRecord.getPrimaryKey();

        // Set the record values
        copiedRecord.setPageId(parentRecord.getPageId());
        ZCLocation location = new ZCLocation();

        // Any failure to read the device location is ignored, leaving an empty ZCLocation as both
        // created and modified location.
        try {
            Location currentDeviceLocation = LocationHelper.getInstance().getLocation();
            location.setLocation(currentDeviceLocation);
        } catch (Exception e) {

        }

        copiedRecord.setCreatedLocation(location);
        copiedRecord.setModifiedLocation(location);
        Date date = new Date();
        copiedRecord.setCreatedDate(date);
        copiedRecord.setModifiedDate(date);
        copiedRecord.setIsDownloadedFromServer(false);
        copiedRecord.setUploadStatus(ZCDataRecord.POSTUPLOADINDICATOR_WAITING);

        // Children keep the draft state of their source, top level copies start as drafts
        if (isChild) {
            copiedRecord.setParentId(parentRecordId);
            copiedRecord.setParentElementId(parentPageElementId);
            copiedRecord.setIsDraft(parentRecord.isDraft());
        } else {
            copiedRecord.setIsDraft(true);
        }
        copiedRecord.setIsLookup(false);
        copiedRecord.setJavascriptState(parentRecord.getJavascriptState());

        // Keep the modified date that was just set
        copiedRecord.saveIgnoreModifiedDate(false);

        // Duplicate the data fields
        ZCDataField[] recordFields = ZCDataField.getDataFieldsForRecord(parentRecord.getPrimaryKey());
        for (ZCDataField oldDataField : recordFields) {
            Timber.e("**** oldDataField ****");
            oldDataField.load();
            ZCDataField newDataField = new ZCDataField();
            // Each new field row is inserted before its values are set, so later field saves
            // update an existing row.
            newDataField.insertIntoDatabase();

            // Set up the fields of newDataField
            newDataField.setPageId(oldDataField.getPageId());
            newDataField.setElementId(oldDataField.getElementId());
            newDataField.setRecordId(copiedRecordId);

            // Get the value of oldDataField
            Object dataFieldOldValue = oldDataField.getValue();

            Timber.e("**** dataFieldOldValue: " + dataFieldOldValue);

            // Update javascript
            ZCElement element = new ZCElement(oldDataField.getElementId());
            element.load();
            createJavascriptObjectForElement(element, dataFieldOldValue, parentPageName);

            // If the newDataField is a page, then look for the sub-data records
            if (element.getDataType() == 18) {
                Timber.e("**** ZC_TYPE_PAGE ****");
                // Child records are looked up under the source record, with element.getDataSize()
                // passed as the child page id. Each child is copied with the new record as its
                // parent.
                ZCDataRecord[] childRecords = ZCDataRecord.getChildDataRecordsForRecord(parentRecord.getPrimaryKey(), element.getDataSize(), element.getPrimaryKey());
                Timber.e("childRecords(): " + childRecords.length);
                // Searching for child records and store them in the ZCDataRecord table
                if (childRecords.length > 0) {
                    for (ZCDataRecord childRecord : childRecords) {
                        duplicateRecord(childRecord, true, copiedRecordId, element.getPrimaryKey(), parentPageName);
                    }
                }
            } else if (dataFieldOldValue == null) {
                continue;
            }

            // Set the value of newDataField to be dataFieldOldValue
            newDataField.setValue(dataFieldOldValue);

            Timber.e("Saving newDataField.... " + newDataField.getPrimaryKey());

            // Store the newDataField
            newDataField.save();

        }
    }

    /**
     * Duplicate the record together with its child records
     *
     * @param pageName name of the javascript page object
     */
    public void duplicateRecord(String pageName) throws IOException {
        // Reads a fresh copy from the database, so unsaved changes held by this instance are not
        // part of the duplicate. A non-zero parent id makes the copy a child of the same parent
        // and element.
        ZCDataRecord sourceRecord = new ZCDataRecord(mPrimaryKey);
        _sp = ServerProxy.getInstance();
        sourceRecord.load();
        duplicateRecord(sourceRecord, sourceRecord.getParentId() != 0, sourceRecord.getParentId(), sourceRecord.getParentElementId(), pageName);
    }

    /**
     * Compares the persisted columns plus mParentPageId. The page, field cache, internal index and
     * loaded and dirty flags are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ZCDataRecord that = (ZCDataRecord) o;
        return mPrimaryKey == that.mPrimaryKey &&
                mUploadStatus == that.mUploadStatus &&
                mIsDraft == that.mIsDraft &&
                mParentId == that.mParentId &&
                mParentServerId == that.mParentServerId &&
                mParentElementId == that.mParentElementId &&
                mServerId == that.mServerId &&
                mIsDownloadedFromServer == that.mIsDownloadedFromServer &&
                mIsLookup == that.mIsLookup &&
                mPageId == that.mPageId &&
                mParentPageId == that.mParentPageId &&
                Objects.equals(mName, that.mName) &&
                Objects.equals(mCreatedDate, that.mCreatedDate) &&
                Objects.equals(mModifiedDate, that.mModifiedDate) &&
                Objects.equals(mCreatedLocation, that.mCreatedLocation) &&
                Objects.equals(mModifiedLocation, that.mModifiedLocation) &&
                Objects.equals(mJavascriptState, that.mJavascriptState);
    }

    /**
     * Returns a cached field or fetches it once per element id. A null result is stored as null,
     * so the next call with that id queries the database again.
     */
    public ZCDataField getDataField(long elementId) {
        ZCDataField f = mDataFieldList.get(elementId);

        if (f == null) {
            f = ZCDataField.getDataFieldForRecord(mPrimaryKey, elementId);
            mDataFieldList.put(elementId, f);
        }
        return f;
    }

    public Date getCreatedDate() {
        return mCreatedDate;
    }

    public ZCLocation getCreatedLocation() {
        return mCreatedLocation;
    }

    public String getJavascriptState() {
        return mJavascriptState;
    }

    public Date getModifiedDate() {
        return mModifiedDate;
    }

    public ZCLocation getModifiedLocation() {
        return mModifiedLocation;
    }

    public String getName() {
        return mName;
    }

    /**
     * Lazily loads the page for mPageId and caches it. A page given through setPage, or one
     * already cached, is not replaced if mPageId changes later.
     */
    public ZCPage getPage() {
        if (mPage == null) {
            mPage = new ZCPage(mPageId);
            mPage.load();
        }

        return mPage;
    }

    public long getPageId() {
        return mPageId;
    }

    public long getParentElementId() {
        return mParentElementId;
    }

    public long getParentId() {
        return mParentId;
    }

    public long getParentPageId() {
        return mParentPageId;
    }

    public long getParentServerId() {
        return mParentServerId;
    }

    public long getPrimaryKey() {
        return mPrimaryKey;
    }

    public long getServerId() {
        return mServerId;
    }

    public int getUploadStatus() {
        return mUploadStatus;
    }

    public int getmInternalIndex() {
        return mInternalIndex;
    }

    public boolean isDownloadedFromServer() {
        return mIsDownloadedFromServer;
    }

    public boolean isDraft() {
        return mIsDraft;
    }

    public boolean isLoaded() {
        return mIsLoaded;
    }

    public boolean isLookup() {
        return mIsLookup;
    }

    /**
     * Creates a row holding only NAME and CREATED_DATE (in seconds) and takes the id returned by
     * the insert as the primary key. Setting mIsLoaded keeps a later load from overwriting the
     * in-memory fields with the mostly empty row.
     */
    public void insertIntoDatabase() {
        mCreatedDate = Calendar.getInstance().getTime();
        SQLiteDatabase db = EMApplication.getInstance().getWriteableDatabase();
        ContentValues values = new ContentValues(2);

        values.put("NAME", mName);
        values.put("CREATED_DATE", mCreatedDate.getTime() / 1000);

        // First we need to insert an empty row and get the primary key for this row
        mPrimaryKey = db.insert("ZCDataRecord", "NAME", values);
        mIsLoaded = true;
    }

    /**
     * Insert a row that uses the given id as its primary key
     */
    public void insertIntoDatabase(Long id) {
        mCreatedDate = Calendar.getInstance().getTime();
        mPrimaryKey = id;
        SQLiteDatabase db = EMApplication.getInstance().getWriteableDatabase();
        ContentValues values = new ContentValues();

        values.put("NAME", mName);
        values.put("CREATED_DATE", mCreatedDate.getTime() / 1000);
        values.put("ID", String.valueOf(id));

        db.insert("ZCDataRecord", "NAME", values);
        mIsLoaded = true;
    }

    /**
     * Reads the row once and is skipped while mIsLoaded is true. The cursor indexes must follow
     * the projection order, and processData relies on the same order. Stored dates are seconds, so
     * they are multiplied by 1000. A missing row leaves the fields unchanged but still marks the
     * record loaded. Clearing mIsDirty discards any setter changes made before this first load
     * from the next save.
     */
    public void load() {
        if (zcFormula == null) {
            zcFormula = ZCFormula.getInstance();
        }

        if (mIsLoaded) // No need to load
            return;

        SQLiteDatabase db = EMApplication.getInstance().getDatabase();

        Cursor cur = db.query("ZCDataRecord", new String[]{"ID", "PAGE_ID", "CREATED_DATE", "MODIFIED_DATE", "NAME", "UPLOADSTATUS", "IS_DRAFT", "CREATED_LOCATION",
                "MODIFIED_LOCATION", "PARENT_ID", "PARENT_SERVER_ID", "PARENT_ELEMENT_ID", "SERVER_ID", "IS_FROM_SERVER", "IS_LOOKUP", "JAVASCRIPT_STATE"}, "ID=?",
                new String[]{Long.toString(mPrimaryKey)}, null, null, null);
        try {
            if (cur.moveToFirst()) {
                mPageId = cur.getInt(1);
                mCreatedDate = new Date(cur.getLong(2) * 1000);
                mModifiedDate = new Date(cur.getLong(3) * 1000);
                mName = cur.getString(4);
                mUploadStatus = cur.getInt(5);
                mIsDraft = cur.getInt(6) == 1;
                mCreatedLocation = new ZCLocation(cur.getString(7));
                mModifiedLocation = new ZCLocation(cur.getString(8));
                mParentId = cur.getInt(9);
                mParentServerId = cur.getInt(10);
                mParentElementId = cur.getInt(11);
                mServerId = cur.getInt(12);
                mIsDownloadedFromServer = cur.getInt(13) == 1;
                mIsLookup = cur.getInt(14) == 1;
                mJavascriptState = cur.getString(15);
            }
        } finally {
            if (cur != null)
                cur.close();
        }

        mIsLoaded = true;
        mIsDirty = false;

        mDataFieldList = new HashMap<Long, ZCDataField>();
    }

    /**
     * True when any ZCRecordPostProcessing row references this record. deleteFromDatabase uses
     * this to skip deletion.
     */
    private boolean recordHasEntriesInPostProcessing() {
        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        Cursor cur = db.query("ZCRecordPostProcessing", new String[]{"RECORD_ID"}, "RECORD_ID=?", new String[]{String.valueOf(mPrimaryKey)}, null, null, null);
        boolean shouldSkipDelete = cur.moveToFirst();
        cur.close();
        return shouldSkipDelete;
    }

    /**
     * Load the record from a cursor
     */
    public void processData(Cursor cur) {
        if (zcFormula == null) {
            zcFormula = ZCFormula.getInstance();
        }

        try {

            if (cur.moveToFirst()) {
                mPageId = cur.getInt(1);
                mCreatedDate = new Date(cur.getLong(2) * 1000);
                mModifiedDate = new Date(cur.getLong(3) * 1000);
                mName = cur.getString(4);
                mUploadStatus = cur.getInt(5);
                mIsDraft = cur.getInt(6) == 1;
                mCreatedLocation = new ZCLocation(cur.getString(7));
                mModifiedLocation = new ZCLocation(cur.getString(8));
                mParentId = cur.getInt(9);
                mParentServerId = cur.getInt(10);
                mParentElementId = cur.getInt(11);
                mServerId = cur.getInt(12);
                mIsDownloadedFromServer = cur.getInt(13) == 1;
                mIsLookup = cur.getInt(14) == 1;
                mJavascriptState = cur.getString(15);
            }
        } finally {
            if (cur != null)
                cur.close();
        }

        mIsLoaded = true;
        mIsDirty = false;

        mDataFieldList = new HashMap<Long, ZCDataField>();
    }

    /**
     * Stores the current time as MODIFIED_DATE.
     */
    public void save() {
        saveIgnoreModifiedDate(true);
    }

    /**
     * Writes every persisted column when dirty. MODIFIED_DATE becomes the current time when
     * saveModifiedDate is true, otherwise mModifiedDate, which must then be non-null, as must
     * mCreatedDate. Null locations are stored as empty strings. Whether or not it writes, it
     * clears mIsLoaded so the next load rereads the row.
     */
    public void saveIgnoreModifiedDate(boolean saveModifiedDate) {
        if (mIsDirty) {
            SQLiteDatabase db = EMApplication.getInstance().getWriteableDatabase();
            ContentValues values = new ContentValues(34);

            values.put("PAGE_ID", mPageId);
            values.put("CREATED_DATE", mCreatedDate.getTime() / 1000);
            if (saveModifiedDate) {
                values.put("MODIFIED_DATE", (new Date()).getTime() / 1000);
            } else {
                values.put("MODIFIED_DATE", mModifiedDate.getTime() / 1000);
            }
            values.put("NAME", mName);
            values.put("UPLOADSTATUS", mUploadStatus);
            // ContentValues stores Boolean values as 1 or 0, which matches load's check for a
            // value of 1.
            values.put("IS_DRAFT", mIsDraft);
            values.put("CREATED_LOCATION", mCreatedLocation != null ? mCreatedLocation.getLocationStr() : "");
            values.put("MODIFIED_LOCATION", mModifiedLocation != null ? mModifiedLocation.getLocationStr() : "");
            values.put("PARENT_ID", mParentId);
            values.put("PARENT_SERVER_ID", mParentServerId);
            values.put("PARENT_ELEMENT_ID", mParentElementId);
            values.put("SERVER_ID", mServerId);
            values.put("IS_FROM_SERVER", mIsDownloadedFromServer);
            values.put("IS_LOOKUP", mIsLookup);
            values.put("JAVASCRIPT_STATE", mJavascriptState);
            db.update("ZCDataRecord", values, "ID=?", new String[]{Long.toString(mPrimaryKey)});
            mIsDirty = false;
        }
        mIsLoaded = false;
    }

    /**
     * Does nothing when the date is equal to the current one, including both being null. Any other
     * change marks the record dirty.
     */
    public void setCreatedDate(Date createdDate) {
        if ((mCreatedDate == null && createdDate == null) || (mCreatedDate != null && mCreatedDate.equals(createdDate))) {
            return;
        }

        mIsDirty = true;
        mCreatedDate = createdDate;
    }

    /**
     * Only a null-to-null assignment is skipped. Any non-null location marks the record dirty,
     * even if it equals the current one.
     */
    public void setCreatedLocation(ZCLocation createdLocation) {
        if (mCreatedLocation == null && createdLocation == null) {
            return;
        }

        mIsDirty = true;
        mCreatedLocation = createdLocation;
    }

    public void setIsDownloadedFromServer(boolean isDownloadedFromServer) {
        if (mIsDownloadedFromServer == isDownloadedFromServer) {
            return;
        }

        mIsDirty = true;
        mIsDownloadedFromServer = isDownloadedFromServer;
    }

    public void setIsDraft(boolean isDraft) {
        if (mIsDraft == isDraft) {
            return;
        }

        mIsDirty = true;
        mIsDraft = isDraft;
    }

    public void setIsLookup(boolean isLookup) {
        if (mIsLookup == isLookup) {
            return;
        }

        mIsDirty = true;
        mIsLookup = isLookup;
    }

    /**
     * Skips equal non-null strings. A null current value always marks the record dirty, even when
     * the new value is also null.
     */
    public void setJavascriptState(String javascriptState) {
        if (mJavascriptState != null && mJavascriptState.equals(javascriptState)) {
            return;
        }

        mIsDirty = true;
        mJavascriptState = javascriptState;
    }

    /**
     * false forces the next load to reread the row; true makes load skip the database.
     */
    public void setLoaded(boolean isLoaded) {
        mIsLoaded = isLoaded;
    }

    public void setModifiedDate(Date modifiedDate) {
        if ((mModifiedDate == null && modifiedDate == null) || (mModifiedDate != null && mModifiedDate.equals(modifiedDate))) {
            return;
        }

        mIsDirty = true;
        mModifiedDate = modifiedDate;
    }

    /**
     * Only a null-to-null assignment is skipped; any non-null location marks the record dirty.
     */
    public void setModifiedLocation(ZCLocation modifiedLocation) {
        if (mModifiedLocation == null && modifiedLocation == null) {
            return;
        }

        mIsDirty = true;
        mModifiedLocation = modifiedLocation;
    }

    /**
     * Does not mark the record dirty, so a name change alone is not written by save.
     */
    public void setName(String name) {
        mName = name;
    }

    public void setParentElementId(long mParentElementId) {
        if (this.mParentElementId == mParentElementId) {
            return;
        }

        mIsDirty = true;
        this.mParentElementId = mParentElementId;
    }

    public void setPage(ZCPage page) {
        mPage = page;
    }

    /**
     * Does not mark the record dirty and does not reset a cached page from getPage.
     */
    public void setPageId(long pageId) {
        mPageId = pageId;
    }

    public void setParentId(long mParentId) {
        if (this.mParentId == mParentId) {
            return;
        }

        mIsDirty = true;
        this.mParentId = mParentId;
    }

    /**
     * Stored only in memory; no column is read or written for it.
     */
    public void setParentPageId(long pPageId) {
        mParentPageId = pPageId;
    }

    public void setParentServerId(long psId) {
        if (this.mParentServerId == psId) {
            return;
        }

        mIsDirty = true;
        this.mParentServerId = psId;
    }

    /**
     * Changes which row load and save address. It does not mark the record dirty or reset
     * mIsLoaded.
     */
    public void setPrimaryKey(long primaryKey) {
        mPrimaryKey = primaryKey;
    }

    public void setServerId(long serverId) {
        if (this.mServerId == serverId) {
            return;
        }

        mIsDirty = true;
        this.mServerId = serverId;
    }

    public void setUploadStatus(int uploadStatus) {
        if (this.mUploadStatus == uploadStatus) {
            return;
        }

        mIsDirty = true;
        mUploadStatus = uploadStatus;
    }

    /**
     * Set by the list queries. deleteFromDatabase uses it to splice the matching JavaScript array
     * element.
     */
    public void setmInternalIndex(int mInternalIndex) {
        this.mInternalIndex = mInternalIndex;
    }

    /**
     * Lists the persisted values plus mParentPageId. The page, field cache and flags are omitted.
     */
    @Override
    public String toString() {
        return "ZCDataRecord{" +
                "mPrimaryKey=" + mPrimaryKey +
                ", mName='" + mName + '\'' +
                ", mCreatedDate=" + mCreatedDate +
                ", mModifiedDate=" + mModifiedDate +
                ", mCreatedLocation=" + mCreatedLocation +
                ", mModifiedLocation=" + mModifiedLocation +
                ", mUploadStatus=" + mUploadStatus +
                ", mIsDraft=" + mIsDraft +
                ", mParentId=" + mParentId +
                ", mParentPageId=" + mParentPageId +
                ", mParentServerId=" + mParentServerId +
                ", mParentElementId=" + mParentElementId +
                ", mServerId=" + mServerId +
                ", mIsDownloadedFromServer=" + mIsDownloadedFromServer +
                ", mIsLookup=" + mIsLookup +
                ", mJavascriptState='" + mJavascriptState + '\'' +
                ", mPageId=" + mPageId +
                '}';
    }

    /**
     * Loads both records, then walks this record's page sort list. A positive id sorts that
     * element ascending, and a negative id sorts its absolute value descending. For example, [-12,
     * 7] orders by element 12 descending, then element 7 ascending. A missing field on this side
     * ties with another missing field and otherwise sorts first before the direction is applied.
     * If every sort field ties, or the list is empty, lower primary keys come first.
     */
    @Override
    public int compareTo(ZCDataRecord other) {
        if (other == null)
            return 1;
        int response = 1;

        load();
        other.load();

        ZCPage page = getPage();
        long[] elements = page.getSortFieldElementIdList();

        for (int i = 0; i < elements.length; i++) {
            long sortField = elements[i];
            boolean isAscending = sortField > 0;
            sortField = (isAscending ? 1 : -1) * sortField;

            ZCDataField f1 = getDataField(sortField);
            ZCDataField f2 = other.getDataField(sortField);

            if (f1 == null) {
                if (f2 == null) {
                    response = 0;
                } else {
                    response = -1;
                }
            } else {
                // When f1 exists, ZCDataField.compareTo decides, including the case where the
                // other record has no such field.
                response = f1.compareTo(f2);
            }

            if (response != 0)
                return response * (isAscending ? 1 : -1);
        }

        // Compare the primary key
        return Long.compare(mPrimaryKey, other.getPrimaryKey());
    }

}
