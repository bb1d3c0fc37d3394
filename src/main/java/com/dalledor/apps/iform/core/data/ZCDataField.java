/*
 * Keeps one form data value in step with its row in the ZCDataField table, with media content held
 * as files under the application's media folder and download links held in ZCDataFieldBlob. Static
 * helpers query those tables by page, record, element or URL and return unloaded instances, ids or
 * link lists. An instance is created with a row id, and load(), or processData() with a ready
 * cursor, decodes VALUE_TXT and VALUE_NUM into a typed value according to FIELD_TYPE before
 * pulling in image, sound or photo-list content. Setters mark the object dirty, and save() picks
 * FIELD_TYPE from the value's runtime class, encodes it, updates the existing row, writes or
 * copies media files, and clears the loaded flag so the next load() rereads the row. The
 * belongsToAssignedRecord flag set by load() and the saving flag set during save() together decide
 * whether media goes to "media_<id>" or "media_<id>_new" names.
 */
package com.dalledor.apps.iform.core.data;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.ScriptableObjects.BlueThermDataScriptableObject;
import com.dalledor.apps.iform.core.multiPhoto.common.FileSystem;
import com.dalledor.apps.iform.core.util.Util;
import com.dalledor.apps.iform.core.widget.ZCTimer;
import com.evnevia.iform.apps.commonresources.FormData;
import com.evnevia.iformdomainsdk.domain.syncstep.UploadedMedia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

@SuppressWarnings("WeakerAccess")
public class ZCDataField implements Comparable<ZCDataField> {
    /**
     * Codes stored in the FIELD_TYPE column. load() and processData() switch on them to rebuild
     * the value, and save() chooses one from the class of the value being stored, so a code must
     * keep its number once rows exist with it.
     */
    public static final int DATA_FIELD_TYPE_TXT = 0;
    public static final int DATA_FIELD_TYPE_FLOAT = 1;
    public static final int DATA_FIELD_TYPE_DATE = 2;
    public static final int DATA_FIELD_TYPE_IMG = 3;
    public static final int DATA_FIELD_TYPE_BLOB = 4;
    public static final int DATA_FIELD_TYPE_ARRAY = 5;
    public static final int DATA_FIELD_TYPE_MAP = 6;
    public static final int DATA_FIELD_TYPE_JSON = 7;
    public static final int DATA_FIELD_TYPE_INT = 8;
    public static final int DATA_FIELD_TYPE_LONG = 9;
    public static final int DATA_FIELD_TYPE_TAGGED_IMG = 10;
    public static final int DATA_FIELD_TYPE_TIMER = 11;
    public static final int DATA_FIELD_TYPE_TAGGED_IMG_ARRAY = 12;

    /**
     * Data type of the owning element, copied from the element each time load() runs.
     */
    private int elementType;

    /***
     * delete rows of ZCDataFieldBlob with the given download URL
     * @param downLoadURl download URL to remove
     */
    public static void deleteURLFromBlob(String downLoadURl) {
        // The delete is keyed only on the URL, so matching link rows of every data field are
        // removed, not just those of one field.
        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        String whereClause = "DOWNLOAD_URL=?";
        String[] whereArgs = {downLoadURl};
        db.delete("ZCDataFieldBlob", whereClause, whereArgs);
    }

    /***
     * fetch downloadURls BlobData with a media file for the fields of a page and record
     * @param pageId page of the elements
     * @param recordId record of the data fields
     * @param dataType data type of the elements
     * @return uploaded media entries that have a download URL
     */
    @SuppressLint("Range")
    public static ArrayList<UploadedMedia> getBlobURLsFromDataFieldByDataTypeWithMedia(long pageId, long recordId, int dataType) {
        Cursor cursor = null;
        ArrayList<UploadedMedia> blobURLList = null;
        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        try {

            String downloadURL,mediaFile;

            // Joins elements to their data fields and those to their link rows, keeping the page,
            // element data type and record asked for. Rows whose MEDIA_FILE is -1, the marker
            // removeMediaFileFromBlob writes, are left out, and rows with a NULL MEDIA_FILE drop
            // out too because a comparison with NULL is never true.
            cursor = db.rawQuery("SELECT df.ID, df.ELEMENT_ID,df.FIELD_TYPE, dfb.DOWNLOAD_URL, dfb.MEDIA_FILE" +
                    " FROM ZCElement AS e" +
                    " inner join ZCDataField AS df ON e.ID = df.ELEMENT_ID AND e.PAGE_ID = df.PAGE_ID" +
                    " inner join ZCDataFieldBlob AS dfb ON df.ID = dfb.DATA_FIELD_ID" +
                    " WHERE e.PAGE_ID=? AND e.DATA_TYPE=? AND df.RECORD_ID=? AND dfb.MEDIA_FILE!=-1",
                    new String[]{Long.toString(pageId), Integer.toString(dataType), Long.toString(recordId)});

            // The list is created only after the query ran, so a caller gets an empty list when
            // nothing matches; if the query throws, the exception reaches the caller and the
            // finally block still closes any cursor.
            blobURLList = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    // Columns are read by position, in the order of the SELECT list: data field
                    // id, element id, field type, URL, media file name.
                    long id = cursor.getLong(0);
                    long eleId = cursor.getLong(1);
                    int fieldType = cursor.getInt(2);
                    downloadURL = cursor.getString(3);
                    mediaFile = cursor.getString(4);
                    // Rows with a null or empty URL are skipped, so every returned entry carries a
                    // usable download URL.
                    if (downloadURL != null && downloadURL.length() > 0){
                        blobURLList.add(new UploadedMedia(id,eleId,fieldType,downloadURL,mediaFile));
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return blobURLList;
    }

    /***
     * fetch download URLs without mediaFile for particular field
     * @param dataFieldId data field to look up
     * @return objects holding the download URL under "url"
     */
    @SuppressLint("Range")
    public static ArrayList<JsonObject> getBlobURLsWithoutMediaByDataFieldId(long dataFieldId) {
        Cursor cursor = null;
        ArrayList<JsonObject> blobURLList = null;
        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        // Only links whose MEDIA_FILE is the -1 marker match, which are the links whose local file
        // was dropped by removeMediaFileFromBlob.
        String condition = "DATA_FIELD_ID=? AND MEDIA_FILE=-1";
        try {
            // DISTINCT collapses repeated URLs, since saveDataLink inserts without checking for an
            // existing row.
            cursor = db.rawQuery("SELECT DISTINCT DOWNLOAD_URL FROM ZCDataFieldBlob WHERE " + condition, new String[]{Long.toString(dataFieldId)});
            blobURLList = new ArrayList<JsonObject>();
            if (cursor.moveToFirst()) {
                do {
                    String url = cursor.getString(0);
                    Timber.d("url: %s", url);
                    if (url != null && url.length() > 0) {
                        // Each URL is wrapped as a one-property object, for example {"url":"..."};
                        // null or empty URLs are not added.
                        JsonObject jo = new JsonObject();
                        jo.addProperty("url", url);
                        blobURLList.add(jo);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return blobURLList;
    }

    /***
     * get downloadURL By MediaFile
     * @param dataFieldId data field to look up
     * @param mediaFile name of the media file
     * @return the download URL, or null if none is stored
     */
    @SuppressLint("Range")
    public static String getDownloadUrlByMediaFile(long dataFieldId, String mediaFile) {
        String url;
        Cursor cursor = null;

        SQLiteDatabase db = EMApplication.getInstance().getDatabase();

        String whereClause = "DATA_FIELD_ID=? AND MEDIA_FILE=?";

        try {
            // The media file name is matched exactly together with the field id; when several rows
            // match, only the first row the cursor returns is used.
            cursor = db.query("ZCDataFieldBlob", new String[]{"DOWNLOAD_URL"}, whereClause,
                    new String[]{String.valueOf(dataFieldId), mediaFile}, null, null, null);
            if (cursor.moveToFirst()) {
                url = cursor.getString(cursor.getColumnIndex("DOWNLOAD_URL"));
                return url;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns an instance holding only the row id, without loading it, so callers must call load()
     * before reading its value. Returns null when the record has no field for that element, and
     * the first row the cursor returns when there are several.
     */
    public static ZCDataField getDataFieldForRecord(long recordId, long elementId) {
        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        // The cursor is created before the try block, so an exception from the query reaches the
        // caller with nothing to close.
        Cursor cursor = db.query("ZCDataField", new String[]{"ID"}, "RECORD_ID=? AND ELEMENT_ID=?",
                new String[]{Long.toString(recordId), Long.toString(elementId)},
                null, null, null);
        ZCDataField dataField = null;
        try {
            if (cursor.moveToFirst()) {
                dataField = new ZCDataField(cursor.getLong(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dataField;
    }

    public static ZCDataField getDataFieldFromLatestRecord(long pageId, long elementId) {
        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        // MAX(ID) grouped by PAGE_ID gives the newest record of the page; for records 4, 9 and 12
        // it yields 12. A page without records gives no row at all, so recordId stays 0.
        Cursor cursor = db.query("ZCDataRecord", new String[]{"MAX(ID)"}, "PAGE_ID = ?",
                new String[]{Long.toString(pageId)}, "PAGE_ID", null, null);
        long recordId = 0;
        try {
            if (cursor.moveToFirst()) {
                recordId = cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ZCDataField dataField = null;
        // A record id of 0 means no record was found, and the method then returns null instead of
        // querying for record 0.
        if (recordId > 0)
            dataField = getDataFieldForRecord(recordId, elementId);
        return dataField;
    }

    @SuppressLint("Range")
    public static List<Long> getDataFieldIdsofFieldTypeForRecordIs(Integer[] filedtypes, long recordId) {
        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        List<Long> fieldIds = new ArrayList<Long>();
        // For example, types {3, 12} become the text "3,12" and the condition FIELD_TYPE IN
        // (3,12).
        final String commaSepFlags = TextUtils.join(",", filedtypes);
        Cursor cursor = db.query("ZCDataField",
                new String[]{"ID"},
                "FIELD_TYPE IN (" + commaSepFlags + ") AND RECORD_ID=?",
                new String[]{String.valueOf(recordId)}, null, null, null);

        try {
            // moveToNext from the cursor's starting position before the first row visits every
            // row, so no separate moveToFirst is needed.
            while (cursor.moveToNext()) {
                fieldIds.add(cursor.getLong(cursor.getColumnIndex("ID")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fieldIds;
    }

    public static ZCDataField[] getDataFieldsForMultiPhotoRecord(long recordId) {
        ArrayList<ZCDataField> dataField = new ArrayList<>();
        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        // The tagged image array code is concatenated into the SQL, so only fields of that type in
        // the record are returned, each unloaded.
        Cursor cursor = db.rawQuery("SELECT ID FROM ZCDataField WHERE RECORD_ID=? AND FIELD_TYPE=" + DATA_FIELD_TYPE_TAGGED_IMG_ARRAY, new String[]{Long.toString(recordId)});
        try {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    dataField.add(new ZCDataField(cursor.getLong(0)));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // An empty array is returned when the record has no such field.
        return dataField.toArray(new ZCDataField[dataField.size()]);
    }

    public static ZCDataField[] getDataFieldsForRecord(long recordId) {
        ArrayList<ZCDataField> dataFields = new ArrayList<ZCDataField>();
        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        // Returns every field of the record as unloaded instances, in the order the cursor yields
        // them.
        Cursor cursor = db.rawQuery("SELECT ID FROM ZCDataField WHERE RECORD_ID=?", new String[]{Long.toString(recordId)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    dataFields.add(new ZCDataField(cursor.getLong(0)));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dataFields.toArray(new ZCDataField[dataFields.size()]);
    }

    /**
     * Finds the record in which a given element holds a given value, returning 0 when nothing
     * matches or the value is null or of another type. The value's Java type decides which column
     * and which string form is compared.
     */
    public static long getRecordIdWithLookupData(Object value, long pageId, long elementId) {
        long recordId = 0;
        Cursor c = null;
        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        // The type of the value picks the column: a String is matched against VALUE_TXT, a Number
        // and a Date against VALUE_NUM.
        if (value instanceof String) {
            c = db.rawQuery("SELECT RECORD_ID FROM ZCDataField WHERE PAGE_ID=? AND ELEMENT_ID=? AND VALUE_TXT=?",
                    new String[]{Long.toString(pageId), Long.toString(elementId), value.toString()});
        }
        else if (value instanceof Number ) {
            // The number is bound through its toString form, so an Integer 5 is sent as "5" and a
            // Double 5.0 as "5.0".
            c = db.rawQuery("SELECT RECORD_ID FROM ZCDataField WHERE PAGE_ID=? AND ELEMENT_ID=? AND VALUE_NUM=?",
                    new String[]{Long.toString(pageId), Long.toString(elementId), value.toString()});
        }
        else if (value instanceof Date) {
            // Dates are stored in VALUE_NUM as whole seconds (see save()).
            c = db.rawQuery("SELECT RECORD_ID FROM ZCDataField WHERE PAGE_ID=? AND ELEMENT_ID=? AND VALUE_NUM=?",
                    new String[]{Long.toString(pageId), Long.toString(elementId), Long.toString(((Date) value).getTime() / 1000)});
        }
        // When the value is null or of another type, no query ran and c is still null, so
        // moveToFirst throws and the catch block below yields 0.
        try {
            if (c.moveToFirst()) {
                do {
                    // Every matching row overwrites recordId, and with no ORDER BY the result is
                    // whichever row the cursor returns last.
                    recordId = c.getLong(0);
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            // no cursor exists for values of an unsupported type
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return recordId;
    }

    public static ArrayList<Object> getValuesForLookupRecords(long elementId) {
        Cursor cursor = null;
        ArrayList<Object> result = new ArrayList<>();
        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        // Rows are ordered by the record's SERVER_ID, but only VALUE_TXT is collected, so the list
        // holds strings or nulls in that order.
        String condition = "Select ZCDataRecord.SERVER_ID, ZCDataField.VALUE_TXT From ZCDataField INNER JOIN ZCDataRecord" +
                " on ZCDataRecord.ID = ZCDataField.RECORD_ID WHERE ZCDataField.ELEMENT_ID=? ORDER BY ZCDataRecord.SERVER_ID ASC";
        try {
            cursor = db.rawQuery(condition, new String[]{String.valueOf(elementId)});
            while (cursor.moveToNext()) {
                result.add(cursor.getString(cursor.getColumnIndex("VALUE_TXT")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * True only while save() runs. It makes getMediaFile and getMultiMediaFile return the "_new"
     * name for an assigned record even before that file exists, so new content is written there.
     */
    private boolean saving;

    private long mPageId;

    /**
     * Page, element and record ids of the row; their setters mark the object dirty only when the
     * id changes.
     */
    private long mElementId;
    private long mRecordId;
    /**
     * Decoded, typed value. Its Java class drives the FIELD_TYPE chosen in save(), and load()
     * rebuilds it from the stored columns.
     */
    private Object mValue;
    private int mFieldType;

    /**
     * mIsDirty makes save() rewrite the row; mIsBlobDirty notes that bytes in mValueBlob still
     * need writing; mIsLoaded turns load() into a no-op; mIsBlobLoaded turns loadBlob() into a
     * no-op until a save resets it.
     */
    private boolean mIsDirty = false;
    private boolean mIsBlobDirty = false;
    private boolean mIsLoaded = false;
    private boolean mIsBlobLoaded = false;
    /**
     * Set by load() when the record has a server id above 0 and IS_LOOKUP is 0. While true, media
     * for the field uses "_new" file names, and save() prunes unused photo files.
     */
    private boolean belongsToAssignedRecord;
    /**
     * Path most recently chosen by getMediaFile or getMultiMediaFile; it stays null until one of
     * them has run.
     */
    private String mediaFilePath = null;

    /**
     * Raw column values. save() uses NaN in mValueNum to mean no number, and a null mValueTxt
     * writes NULL to VALUE_TXT.
     */
    private String mValueTxt;
    private Double mValueNum;
    private byte[] mValueBlob;

    /**
     * Built by load() for a tagged image from the metadata in VALUE_TXT, and given its photo path
     * and assigned as the value by loadBlob() only when the media file exists.
     */
    private ZCBitmap zcBitmap;
    /**
     * Row id in ZCDataField, also used in every media file and folder name; -1 means no row has
     * been inserted yet.
     */
    private long mPrimaryKey;

    /**
     * Only stores the key; nothing is read until load() is called.
     */
    public ZCDataField(long primaryKey) {
        this.mPrimaryKey = primaryKey;
    }

    public ZCDataField() {
        this.mPrimaryKey = -1;
    }

    public void deleteBlob() {
        // getMediaFile picks the plain name, or the "_new" name for an assigned record whose
        // "_new" file exists. The plain name is also the folder getMultiMediaFile uses for photo
        // lists, so the directory branch removes those photos.
        File mediaFile = getMediaFile();
        if (mediaFile.exists()) {
            if (mediaFile.isDirectory()) {
                // Only direct children are deleted before the folder itself; File.delete fails on
                // a folder that still has entries, and that result is logged.
                String children[] = mediaFile.list();
                if (children != null) {
                    for (String child : children) {
                        File childFile = new File(mediaFile, child);
                        boolean deleted = childFile.delete();
                        Timber.i("media file of " + mediaFile.getName() + " deletion: " + deleted);
                    }
                }
                boolean deleted = mediaFile.delete();
                Timber.e("media dir " + mediaFile.getName() + " deletion: " + deleted );
            } else {
                boolean deleted = mediaFile.delete();
                Timber.e("media file of " + mPrimaryKey + " deletion: " + deleted);
            }
        }
        // The "_new" file is removed separately, so it goes even when getMediaFile returned the
        // plain name.
        File deleteFile = new File(EMApplication.getInstance().getMediaFolder(), "media_" + mPrimaryKey + "_new");
        if (deleteFile.exists()) {
            deleteFile.delete();
        }
    }

    public void deleteFromDatabase() {
        Timber.e("deleteFromDatabase for " + mPrimaryKey);
        SQLiteDatabase db = EMApplication.getInstance().getWriteableDatabase();
        // The field row goes first, then all of its link rows, then its files on disk, using the
        // writable database handle.
        db.delete("ZCDataField", "ID=?",
                new String[]{Long.toString(mPrimaryKey)});
        //delete DataLink
        db.delete("ZCDataFieldBlob", "DATA_FIELD_ID=?", new String[]{String.valueOf(mPrimaryKey)});
        deleteBlob();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ZCDataField zcDataField = (ZCDataField) o;
        // Each component comparison is logged at debug level before the combined result is
        // computed; the logging does not affect the outcome.
        Timber.d("keys: %s", mPrimaryKey == zcDataField.mPrimaryKey);
        Timber.d("pageId: %s", mPageId == zcDataField.mPageId);
        Timber.d("elementId: %s", mElementId == zcDataField.mElementId);
        Timber.d("recordId: %s", mRecordId == zcDataField.mRecordId);
        Timber.d("fieldType: %s", mFieldType == zcDataField.mFieldType);
        Timber.d("values: %s", Objects.equals(mValue, zcDataField.mValue));
        Timber.d("value1 type: %s", mValue != null ? mValue.getClass() : null);
        Timber.d("value2 type: %s", zcDataField.mValue != null ? zcDataField.mValue.getClass() : null);
        // Equality includes the primary key, so the same value in two different rows is unequal,
        // while two unsaved fields with key -1 and identical ids, type and value compare equal.
        return mPrimaryKey == zcDataField.mPrimaryKey &&
                mPageId == zcDataField.mPageId &&
                mElementId == zcDataField.mElementId &&
                mRecordId == zcDataField.mRecordId &&
                mFieldType == zcDataField.mFieldType &&
                Objects.equals(mValue, zcDataField.mValue);
    }

    public ZCElement getElement(ZCDao dao) {
        return dao.loadElement(new ZCElement(mElementId));
    }

    public long getElementId() {
        return mElementId;
    }

    public int getFieldType() {
        return mFieldType;
    }

    public JsonObject getJsonObject() {
        // A text value wins; otherwise the numeric column is sent. For example text "abc" on
        // element 7 gives {"element_id":7,"value":"abc"}, and with neither column set Gson stores
        // a JSON null.
        JsonObject jo = new JsonObject();
        jo.addProperty("element_id", mElementId);
        if (mValueTxt != null) {
            jo.addProperty("value", mValueTxt);
        } else {
            jo.addProperty("value", mValueNum);
        }
        return jo;
    }

    public File getMediaFile() {
        // For key 42 this is "media_42" in the media folder. For an assigned record "media_42_new"
        // is returned while saving or when it already exists, otherwise "media_42". mediaFilePath
        // is updated as a side effect.
        String fName = "media_" + mPrimaryKey;
        if (belongsToAssignedRecord) {
            File newMediaFile = new File(EMApplication.getInstance().getMediaFolder(), fName + "_new");
            mediaFilePath = newMediaFile.getPath();
            if (saving) {
                return newMediaFile;
            } else if (newMediaFile.exists()) {
                Timber.e("getMediaFile(): file.exists()? TRUE =>" + mediaFilePath);
                return newMediaFile;
            }
        }
        File f = new File(EMApplication.getInstance().getMediaFolder(), fName);
        mediaFilePath = f.getPath();
        Timber.e("getMediaFile(): " + mediaFilePath);
        return f;
    }

    public File getMultiMediaFile(File oldFile) {
        // Photo lists live in a folder named after the field, for example "media_42", created on
        // first use.
        String folderName = "/media_" + mPrimaryKey;
        File fDir = new File(EMApplication.getInstance().getMediaFolder(), folderName);
        boolean success = true;
        if (!fDir.exists()) {
            Timber.d("getMediaFile(): CREATE FOLDER =>");
            success = fDir.mkdirs();
        }
        if (success) {
            Timber.d("oldFile parent: " + (oldFile != null ? oldFile.getParent() : "null"));
            Timber.d("fDir parent: " + fDir.getAbsolutePath());
            // A file already inside this folder is returned unchanged, so saving a photo list
            // again reuses the stored file instead of copying it to a new slot; the match is by
            // exact parent path string.
            if (oldFile != null && oldFile.getParent() != null && oldFile.getParent().equals(fDir.getAbsolutePath())) {
                Timber.d("1.getMediaFile(oldFile): file exists? TRUE => " + oldFile.getName());
                mediaFilePath = oldFile.getPath();
                return oldFile;
            }

            // The next slot is one past the highest index on disk; with "media_42_1" and
            // "media_42_3_new" present the index is 4, and an empty folder gives 1.
            int imgIndex = findLastIndexFromDir(fDir) + 1;
            Timber.i("Next imgIndex will be: " + imgIndex + "\tbelongsToAssignedRecord? " + belongsToAssignedRecord);

            String fName = "media_" + mPrimaryKey + "_" + imgIndex;
            mediaFilePath = new File(fDir.getPath(), fName).getPath();
            // Same "_new" rule as getMediaFile: an assigned record gets "media_42_4_new" while
            // saving or when that file exists, and otherwise "media_42_4".
            if (belongsToAssignedRecord) {
                File newMediaFile = new File(fDir.getPath(), fName + "_new");
                mediaFilePath = newMediaFile.getPath();
                if (saving) {
                    Timber.d("2.getMediaFile(" + imgIndex + ") saving:" + newMediaFile.getName());
                    return newMediaFile;
                } else if (newMediaFile.exists()) {
                    Timber.d("2.getMediaFile(" + imgIndex + "): file.exists()? TRUE =>" + mediaFilePath);
                    return newMediaFile;
                }
            }

            File f = new File(fDir.getPath(), fName);
            mediaFilePath = f.getPath();
            Timber.d("3.getMediaFile(" + imgIndex + ") " + f.getName() + "=> exists? " + f.exists());
            return f;
        } else {
            // When the folder can't be created the folder path itself is returned, and callers
            // then try to write to that path.
            mediaFilePath = fDir.getPath();
            Timber.d("getMediaFile(): NEW FOLDER => " + fDir.getName());
            return fDir;
        }
    }

    /**
     * Returns the highest image index among the files in the directory, or 0 when there are none.
     * For "media_7_3" and "media_7_3_new" the number after the last underscore (ignoring "_new")
     * is read, giving 3. Any parse failure ends the scan and returns the maximum found so far.
     */
    private int findLastIndexFromDir(File directory) {
        int maxIndex = 0;
        try {
            if (directory.isDirectory() && directory.listFiles() != null) {
                for (final File f : Objects.requireNonNull(directory.listFiles())) {
                    if (f.isFile()) {
                        String name = f.getName().replace("_new", "");
                        int index = Integer.parseInt(name.substring(name.lastIndexOf("_") + 1));
                        Timber.d("index: " + maxIndex + "<= " + index + "\tfor " + f.getName());

                        maxIndex = Math.max(maxIndex, index);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return maxIndex;
    }

    /**
     * Reflects only the last getMediaFile or getMultiMediaFile call, so call one of them first for
     * a current path.
     */
    public String getMediaFilePath() {
        return mediaFilePath;
    }

    public long getPageId() {
        return mPageId;
    }

    public long getPrimaryKey() {
        return mPrimaryKey;
    }

    public long getRecordId() {
        return mRecordId;
    }

    public Object getValue() {
        return mValue;
    }

    public void insertIntoDatabase() {
        SQLiteDatabase db = EMApplication.getInstance().getWriteableDatabase();
        ContentValues cv = new ContentValues();
        // The row is created with only RECORD_ID set to the placeholder 0 - 999 = -999, and the
        // generated row id becomes the key. The caller sets page, element, record and value and
        // then calls save(), which updates this row.
        cv.put("RECORD_ID", 0 - 999);
        mPrimaryKey = db.insert("ZCDataField", null, cv);
        // Marking the field loaded stops a later load() from overwriting the values the caller is
        // about to set.
        mIsLoaded = true;
    }

    public boolean isBelongsToAssignedRecord() {
        return belongsToAssignedRecord;
    }

    public Boolean isMediaType() {
        // Plain image, binary data, tagged image and tagged image array count as media; every
        // other type answers false.
        return getFieldType() == ZCDataField.DATA_FIELD_TYPE_TAGGED_IMG || getFieldType() == ZCDataField.DATA_FIELD_TYPE_TAGGED_IMG_ARRAY
                || getFieldType() == ZCDataField.DATA_FIELD_TYPE_IMG || getFieldType() == ZCDataField.DATA_FIELD_TYPE_BLOB;
    }

    @SuppressLint("Range")
    public void load() {
        // Returns at once once loaded; save() clears the flag, so the next load() after a save
        // rereads the row.
        if (mIsLoaded)
            return;
        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        // Columns are read by position below, so their order here must not change.
        Cursor cursor = db.query("ZCDataField", new String[]{"ID", "PAGE_ID", "ELEMENT_ID", "RECORD_ID",
                        "FIELD_TYPE", "VALUE_TXT", "VALUE_NUM"},
                "ID=?", new String[]{Long.toString(mPrimaryKey)},
                null, null, null);
        try {
            if (cursor.moveToFirst()) {
                mPageId = cursor.getInt(1);
                mElementId = cursor.getInt(2);
                mRecordId = cursor.getInt(3);
                mFieldType = cursor.getInt(4);
                mValueTxt = cursor.getString(5);
                // getDouble returns a primitive, so a NULL column can't be told apart here from a
                // stored number; processData checks getString for dates for that reason.
                mValueNum = cursor.getDouble(6);
                switch (mFieldType) {
                    case DATA_FIELD_TYPE_TXT:
                        mValue = mValueTxt;
                        break;
                    case DATA_FIELD_TYPE_JSON: {
                        if (mValueTxt != null) {
                            ZCElement element = new ZCElement(mElementId);
                            element.load();
                            int elementDataType = element.getDataType();
                            // For element data types 50 and 53 the text is parsed as a Gson
                            // JsonObject, matching how save() stores a JsonObject unwrapped. Other
                            // types expect the {"json": ...} wrapper save() writes for a Map or
                            // Object[], and keep only what is under "json".
                            if (elementDataType == 50 || elementDataType == 53) {
                                // A VALUE_TXT that is not a JSON object makes the parser throw
                                // here, and nothing catches it in this method.
                                mValue = new JsonParser().parse(mValueTxt).getAsJsonObject();
                            } else {
                                Map<String, Object> map = null;
                                try {
                                    map = Util.jsonObjectToMap(new JSONObject(mValueTxt));
                                    mValue = map.get("json");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    break;
                    case DATA_FIELD_TYPE_IMG:
                    // Image and binary values aren't held in the row; loadBlob and loadSoundBytes
                    // fill them in after the record lookup below.
                    case DATA_FIELD_TYPE_BLOB:
                        break;
                    case DATA_FIELD_TYPE_INT:
                        // Integer and long types are rebuilt from the stored double, so a stored
                        // 3.0 yields Integer 3 or Long 3.
                        mValue = mValueNum.intValue();
                        break;
                    case DATA_FIELD_TYPE_LONG:
                        mValue = mValueNum.longValue();
                        break;
                    case DATA_FIELD_TYPE_FLOAT:
                        mValue = mValueNum;
                        break;
                    case DATA_FIELD_TYPE_DATE:
                        // Dates are stored as whole seconds and turned back into milliseconds; a
                        // stored 90.0 becomes a Date at 90000 ms.
                        mValue = new Date((long) (mValueNum * 1000));
                        break;
                    // VALUE_TXT holds one character per option position, and any character other
                    // than '0' selects the option with that sort order. For "0110" the keys at
                    // sort orders 1 and 2 map to true. Without an option list the result is an
                    // empty map.
                    case DATA_FIELD_TYPE_ARRAY: {
                        HashMap<String, Object> result = new HashMap<String, Object>();
                        ZCElement element = new ZCElement(mElementId);
                        element.load();
                        if (element.getOptionListId() > 0) {
                            ZCOptionList optionList = new ZCOptionList(element.getOptionListId());
                            for (int i = 0; i < mValueTxt.length(); ++i) {
                                if (mValueTxt.charAt(i) != '0') {
                                    String key = optionList.getKeyForSortOrder(i);
                                    if (key != null) {
                                        result.put(key, true);
                                    }
                                }
                            }
                        }
                        mValue = result;
                    }
                    break;
                    case DATA_FIELD_TYPE_MAP:
                        // The map is rebuilt from the same text save() produces with toString().
                        mValue = new ZCMap(mValueTxt);
                        break;
                    // Only metadata is read here, from the "json" key save() writes; the photo
                    // path and mValue come later from loadBlob(). A JSON error leaves zcBitmap
                    // unset.
                    case DATA_FIELD_TYPE_TAGGED_IMG: {
                        Map<String, Object> map = null;
                        try {
                            if (mValueTxt != null) {
                                map = Util.jsonObjectToMap(new JSONObject(mValueTxt));
                                this.zcBitmap = new ZCBitmap();
                                zcBitmap.setMetadata((HashMap<String, String>) map.get("json"));
                            } else {
                                zcBitmap = new ZCBitmap();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    // The timer is rebuilt from the JSON that save() takes from getJsonString();
                    // with no stored text the value stays unset.
                    case DATA_FIELD_TYPE_TIMER:
                        try {
                            if (mValueTxt != null) {
                                JSONObject value = new JSONObject(mValueTxt);
                                mValue = new ZCTimer(getElementId(), value);
                            }
                        } catch (JSONException e) {
                            Log.e("ZCDataField", e.getMessage());
                        }
                        break;
                    case DATA_FIELD_TYPE_TAGGED_IMG_ARRAY:
                        // The JSON list in VALUE_TXT is decoded straight away, since photo lists
                        // keep no single media file to read.
                        loadBlobs();
                        break;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The element is loaded again here for every field type, so elementType is set even when
        // the switch above never touched the element.
        ZCElement element = new ZCElement(this.mElementId);
        element.load();
        setElementType(element.getDataType());

        // The owning record decides the media naming. If the record row is missing, serverId stays
        // -1 and is_lookup stays -1, so the field counts as not assigned.
        cursor = db.query("ZCDataRecord", new String[]{"SERVER_ID", "IS_LOOKUP"}, "ID=?",
                new String[]{String.valueOf(this.getRecordId())}, null, null, null);
        long serverId = -1;
        int is_lookup = -1;
        try {
            if (cursor.moveToFirst()) {
                serverId = cursor.getLong(cursor.getColumnIndex(("SERVER_ID")));
                is_lookup = cursor.getInt(cursor.getColumnIndex("IS_LOOKUP"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Must be set before loadBlob and loadSoundBytes, because getMediaFile chooses between the
        // plain and "_new" names from this flag.
        setBelongsToAssignedRecord(serverId > 0 && is_lookup == 0);
        if (mFieldType == DATA_FIELD_TYPE_IMG || mFieldType == DATA_FIELD_TYPE_TAGGED_IMG) {
            loadBlob();
        }
        // Binary values are read whole from the media file into mValue.
        if (mFieldType == ZCDataField.DATA_FIELD_TYPE_BLOB) {
            loadSoundBytes();
        }

        mIsLoaded = true;
        mIsDirty = false;
    }

    private byte[] loadBlobFromFileSystem() {
        // Reads the whole media file; returns null when the file is missing or reading fails.
        File mediaFile = getMediaFile();
        byte[] bytes = null;
        if (mediaFile != null && mediaFile.exists()) {
            try {
                FileInputStream fis = new FileInputStream(mediaFile);
                bytes = Util.readByteArrayFromInputStream(fis);
                fis.close();
            } catch (Exception e) {
                Timber.e("Could not get media file from file system: " + e.getMessage());
            }
        }
        return bytes;
    }

    private byte[] loadBlobFromDatabase() {
        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        // Fallback source: the first VALUE_BLOB among the field's link rows, or null when there is
        // none or reading fails.
        Cursor cursor = db.query("ZCDataFieldBlob", new String[]{"VALUE_BLOB"}, "DATA_FIELD_ID=?",
                new String[]{Long.toString(mPrimaryKey)}, null, null, null);
        byte[] bytes = null;
        try {
            if (cursor.moveToFirst()) {
                bytes = cursor.getBlob(0);
            }
        } catch (Exception e) {
            Timber.e("Could not get media file from database: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bytes;
    }

    public void loadBlob() {
        if (mIsBlobLoaded)
            return;

        // Photo path to metadata
        String imagePath = loadBlobFilePath();

        byte[] bytes = loadBlobFromFileSystem();
        if (bytes == null)
            bytes = loadBlobFromDatabase();

        // Nothing is assigned when the media file is absent, even if the database holds bytes, and
        // mValue keeps its old content.
        if (imagePath != null) {
            if (mFieldType == DATA_FIELD_TYPE_IMG && bytes != null) {
                try {
                    ByteArrayInputStream in = new ByteArrayInputStream(bytes);
                    // BitmapFactory returns null for bytes it can't decode, and that null becomes
                    // the value.
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    mValue = bitmap;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (mFieldType == DATA_FIELD_TYPE_TAGGED_IMG) {
                // Uses the zcBitmap built by load() or processData(), so those must run before
                // this branch.
                zcBitmap.setPhotoPath(imagePath);
                mValue = zcBitmap;
            }else if(mFieldType == DATA_FIELD_TYPE_BLOB){
                mValue = loadBlobFromDatabase();
            }
        }
        mIsBlobLoaded = true;
        mIsBlobDirty = false;
    }

    public void loadSoundBytes() {
        // Any read failure, including a missing file, is printed and leaves mValue unchanged.
        File mediaFile = this.getMediaFile();
        try {
            FileInputStream fin = new FileInputStream(mediaFile);
            byte[] soundByteArray = IOUtils.toByteArray(fin);
            mValue = soundByteArray;
            fin.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String loadBlobFilePath() {
        // Gives the absolute path of the current media file only when it exists on disk, else
        // null.
        File imagePath = getMediaFile();
        String resultPath = null;
        if (imagePath != null && imagePath.exists()) {
            resultPath = imagePath.getAbsolutePath();
        }
        return resultPath;
    }

    public void loadBlobs() {
        Timber.d("**** loadBlobs =>");
        ArrayList<ZCBitmap> zcBitmaps;
        // VALUE_TXT has the shape save() writes,
        // {"json":[{"path":...,"caption":...,"metaData":{...}}]}. Each entry becomes one ZCBitmap
        // in list order; a missing "json" array gives an empty list.
        if (mValueTxt != null) {
            Gson gson = new Gson();
            JsonObject jo = gson.fromJson(mValueTxt, JsonObject.class);
            JsonArray jsonArray = (JsonArray) jo.get("json");
            zcBitmaps = new ArrayList<>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonObject jobj = jsonArray.get(i).getAsJsonObject();
                    ZCBitmap zcBitmap = new ZCBitmap();
                    // Metadata is read only when it is a JSON object; Gson fills the map from that
                    // object.
                    if (jobj.has("metaData") && jobj.get("metaData") instanceof JsonObject) {
                        JsonElement metaData = jobj.get("metaData").getAsJsonObject();
                        HashMap<String, String> myMap = gson.fromJson(metaData.toString(), HashMap.class);
                        zcBitmap.setMetadata(myMap);
                    }

                    String photoPath = null;
                    if (jobj.has("path")) {
                        photoPath = jobj.get("path").getAsString();
                        String separator = File.separator;
                        int index = photoPath.lastIndexOf(separator);
                        if (index != -1) {
                            // stored paths are relocated into this field's media folder
                            String fileName = photoPath.substring(index + 1);
                            // Example: a stored ".../old/media_42_3" becomes "<media
                            // folder>/media_42/media_42_3", so the list still resolves after the
                            // media folder moves.
                            String folderName = "/media_" + mPrimaryKey;
                            photoPath = new File(EMApplication.getInstance().getMediaFolder(), folderName + separator + fileName).getAbsolutePath();
                        }

                        zcBitmap.setPhotoPath(photoPath);
                        // The download URL is found in the link table by the bare file name, the
                        // same name saveMediaFileToBlobForDownloadURL stores; it is null when no
                        // link exists.
                        String url = getDownloadUrlByMediaFile(mPrimaryKey, new File(photoPath).getName());
                        zcBitmap.setPhotoURL(url);
                    }

                    if (jobj.has("caption")) {
                        String caption = jobj.get("caption").getAsString();
                        zcBitmap.setPhotoCaption(caption);
                    }
                    Timber.i("setPhotoPath: " + zcBitmap.getPhotoPath() + " >>>caption= " + zcBitmap.getPhotoCaption());

                    zcBitmaps.add(zcBitmap);
                }
            }
        } else {
            // With no stored text the value is a one-element list holding an empty ZCBitmap, never
            // an empty list.
            zcBitmaps = new ArrayList<>();
            zcBitmaps.add(new ZCBitmap());
        }
        mValue = zcBitmaps;
        Timber.d("<= loadBlobs END size= " + zcBitmaps.size());
        mIsBlobLoaded = true;
        mIsBlobDirty = false;
    }

    public boolean processBitmap(Bitmap bitmap, File destination, String sourcePath) {
        boolean isProcessed = false;
        FileOutputStream fos = null;
        try {
            if (bitmap != null) {
                // The destination is opened in overwrite mode, so any earlier content is replaced.
                fos = new FileOutputStream(destination, false);
                // The "imageSize" preference defaults to "1". Only "3" keeps JPEG at quality 80
                // and copies the source EXIF to the result; every other setting rotates the pixels
                // upright and writes lossless PNG.
                String imageSize = PreferenceManager.getDefaultSharedPreferences(EMApplication.getInstance().getApplicationContext())
                        .getString("imageSize", "1");
                if (imageSize.equals("3")) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                    FileSystem.copyExif(sourcePath, destination.getAbsolutePath());
                } else {
                    // other sizes are stored as PNG, rotated upright according to the source EXIF
                    int rotation = FileSystem.calcExifRotation(new ExifInterface(sourcePath));
                    Timber.d("rotate: " + rotation);
                    if (rotation != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotation);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                }
                fos.flush();
                fos.close();
                // The bitmap is recycled after writing, so callers must not use it afterwards.
                bitmap.recycle();
                // True only when the bitmap was non-null and writing finished without an
                // exception.
                isProcessed = true;
            } else {
                Timber.e("Could not save media file: bitmap is null");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Timber.e("Could not save media file: " + e.getMessage());
        } finally {
            IOUtils.closeQuietly(fos);
        }
        return isProcessed;
    }

    public int removeMediaFileFromBlob(String mediaFile) {
        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        // The match is on the file name alone, so rows of any data field with that name are
        // marked; getBlobURLsWithoutMediaByDataFieldId then lists their URLs as links without a
        // local file. Returns the number of rows changed.
        values.put("MEDIA_FILE", "-1");
        String whereClause = "MEDIA_FILE=?";
        String[] whereArgs = {mediaFile};
        return db.update("ZCDataFieldBlob", values, whereClause, whereArgs);
    }

    public void save() {
        // While set, media path lookups return the "_new" name for an assigned record even before
        // that file exists.
        saving = true;
        if (mIsDirty) {
            // Encoded forms are rebuilt from scratch on every dirty save; NaN marks no number so
            // VALUE_NUM is written as NULL.
            mValueTxt = null;
            mValueNum = Double.NaN;
            mValueBlob = null;

            if (mValue != null) {
                // The first branch whose class matches the value decides FIELD_TYPE and encoding;
                // a null value leaves the type unchanged and both columns NULL.
                if (mValue instanceof String) {
                    mFieldType = DATA_FIELD_TYPE_TXT;
                    mValueTxt = (String) mValue;
                } else if (mValue instanceof Number) {
                    // Double and Float become FLOAT, Long becomes LONG, and any other Number
                    // becomes INT; all are stored as doubles, so 7L is written as 7.0 with type
                    // LONG.
                    if ((mValue instanceof Double) || (mValue instanceof Float))
                        mFieldType = DATA_FIELD_TYPE_FLOAT;
                    else if ((mValue instanceof Long))
                        mFieldType = DATA_FIELD_TYPE_LONG;
                    else
                        mFieldType = DATA_FIELD_TYPE_INT;
                    mValueNum = ((Number) mValue).doubleValue();
                } else if (mValue instanceof Boolean) {
                    // Booleans are stored as FLOAT 1.0 or 0.0, so load() hands them back as
                    // Double, not Boolean.
                    mFieldType = DATA_FIELD_TYPE_FLOAT;
                    mValueNum = (Boolean) mValue ? 1.0 : 0.0;
                } else if (mValue instanceof Date) {
                    Date date = (Date) mValue;
                    Calendar cal = Calendar.getInstance();
                    cal.setTime((Date) mValue);
                    mFieldType = DATA_FIELD_TYPE_DATE;
                    // Milliseconds are divided by 1000 with the fraction dropped, so 90999 ms is
                    // stored as 90 and reloads as 90000 ms.
                    mValueNum = Long.valueOf(date.getTime() / 1000).doubleValue();
                } else if (mValue instanceof ZCMap) {
                    mFieldType = DATA_FIELD_TYPE_MAP;
                    mValueTxt = mValue.toString();
                } else if (mValue instanceof ZCBitmap) {
                    mFieldType = DATA_FIELD_TYPE_TAGGED_IMG;
                    ZCBitmap zcBitmap = (ZCBitmap) mValue;
                    String fileUrl = zcBitmap.getPhotoURL();
                    String filePath = zcBitmap.getPhotoPath();
                    // The photo is copied into the field's single media file, and the EXIF
                    // metadata of that copy is stored under "json". If the copy fails, VALUE_TXT
                    // stays NULL.
                    String savedFilePath = saveMultiPhotoBlob(fileUrl, filePath, false);
                    Timber.d("savedFilePath... " + savedFilePath);
                    if (savedFilePath != null) {
                        zcBitmap.setPhotoPath(savedFilePath);
                        try {
                            zcBitmap.initialMetaData(new ExifInterface(savedFilePath));
                            Map<String, Object> currentMapValue = new HashMap<>();
                            currentMapValue.put("json", new JSONObject(zcBitmap.getMetaData()));
                            JSONObject jsonObject = new JSONObject(currentMapValue);
                            mValueTxt = jsonObject.toString();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    } else {
                        Timber.e("****** PATH NOT SAVED????");
                    }
                } else if (mValue instanceof ArrayList) {
                    // Any ArrayList counts as a tagged image list. Entries that aren't ZCBitmap
                    // are skipped, and an entry without a path gets no slot; two photos of which
                    // one lacks a path give a JSON array with one entry.
                    mFieldType = DATA_FIELD_TYPE_TAGGED_IMG_ARRAY;
                    Map<String, Object> currentMapValue = new HashMap<>();
                    JSONArray mValueTxtJsonArray = new JSONArray();
                    List<String> savedFilePathList = new ArrayList<>();
                    if (mValue != null) {
                        for (int i = 0; i < ((ArrayList) mValue).size(); i++) {
                            if (((ArrayList) mValue).get(i) instanceof ZCBitmap) {
                                ZCBitmap zcBitmap = (ZCBitmap) ((ArrayList) mValue).get(i);
                                String fileUrl = zcBitmap.getPhotoURL();
                                Timber.d("getPhotoURL... " + fileUrl);
                                String filePath = zcBitmap.getPhotoPath();
                                Timber.d("getPhotoPath... " + filePath);
                                // Each photo is copied into the next free slot of the field's
                                // folder unless it already lies in that folder.
                                String savedFilePath = saveMultiPhotoBlob(fileUrl, filePath, true);
                                Timber.d("savedFilePath... " + savedFilePath);
                                if (savedFilePath != null) {
                                    zcBitmap.setPhotoPath(savedFilePath);
                                    try {
                                        zcBitmap.initialMetaData(new ExifInterface(savedFilePath));
                                        JSONObject jo = new JSONObject();
                                        jo.put("path", savedFilePath);
                                        jo.put("caption", zcBitmap.getPhotoCaption());
                                        jo.put("metaData", new JSONObject(zcBitmap.getMetaData()));
                                        mValueTxtJsonArray.put(jo);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                    // The path is kept even if metadata reading failed, so the
                                    // cleanup below won't delete a file that was just copied.
                                    savedFilePathList.add(savedFilePath);
                                } else {
                                    Timber.e("****** PATH NOT SAVED???? @" + i);
                                }
                            } else {
                                Timber.e("**** mValue @" + i + "\t not ZCBitmap");
                            }
                        }
                        currentMapValue.put("json", mValueTxtJsonArray);
                        JSONObject jsonObject = new JSONObject(currentMapValue);
                        mValueTxt = jsonObject.toString();
                    }
                    Timber.d("belongsToAssignedRecord: " + belongsToAssignedRecord + "\tsavedFilePathList: " + savedFilePathList.size());
                    // Files in the folder that aren't in the saved path list are deleted, and
                    // their link rows are marked -1. The comparison is by exact path string
                    // against the absolute paths returned by saveMultiPhotoBlob.
                    if (belongsToAssignedRecord) {
                        // remove files of the field's folder that are no longer part of the value
                        String folderName = "/media_" + mPrimaryKey;
                        File folder = new File(EMApplication.getInstance().getMediaFolder(), folderName);
                        Iterator<File> iter = FileUtils.listFiles(folder, null, true).iterator();
                        while (iter.hasNext()) {
                            File file = iter.next();
                            boolean isFileRequired = false;
                            for (String url : savedFilePathList) {
                                if (url != null && url.length() > 0 && url.equals(file.getPath())) {
                                    isFileRequired = true;
                                    break;
                                }
                            }
                            if (!isFileRequired) {
                                Timber.e("File " + file.getName() + " no longer need");
                                FileUtils.deleteQuietly(file);
                                int delete = removeMediaFileFromBlob(file.getName());
                                Timber.e("removeMediaFileFromBlob: " + delete);
                            }
                        }
                    }
                } else if (mValue instanceof Bitmap) {
                    mFieldType = DATA_FIELD_TYPE_IMG;
                    try {
                        Bitmap bitmap = (Bitmap) mValue;
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // The bitmap is encoded as lossless PNG into mValueBlob; saveBlob writes
                        // it after the row update. An OutOfMemoryError leaves the bytes null and
                        // no file is written.
                        boolean isExported = bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        Timber.d("Compressing image to byte array result: " + isExported);
                        mValueBlob = baos.toByteArray();
                        mIsBlobDirty = true;
                        baos.close();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (mValue instanceof ZCTimer) {
                    mFieldType = DATA_FIELD_TYPE_TIMER;
                    ZCTimer timer = (ZCTimer) mValue;
                    // A timer with no JSON string leaves VALUE_TXT NULL.
                    if (timer.getJsonString() != null)
                        mValueTxt = timer.getJsonString();
                } else if (mValue instanceof byte[]) {
                    // Raw bytes are written to the media file by saveBlob and come back through
                    // loadSoundBytes.
                    mFieldType = DATA_FIELD_TYPE_BLOB;
                    mValueBlob = (byte[]) mValue;
                    mIsBlobDirty = true;
                } else if (mValue instanceof Map || mValue instanceof Object[]) {
                    mFieldType = DATA_FIELD_TYPE_JSON;
                    // Use json to make it compatible with jsonb
                    Map<String, Object> currentMapValue = new HashMap<>();
                    // The wrapper is the one load() unwraps: a map {"a":1} is stored as
                    // {"json":{"a":1}}, and an array {1,"x"} as {"json":[1,"x"]}.
                    currentMapValue.put("json", (mValue instanceof Map) ? new JSONObject((Map) mValue) : new JSONArray(Arrays.asList((Object[]) mValue)));
                    JSONObject jsonObject = new JSONObject(currentMapValue);
                    mValueTxt = jsonObject.toString();
                } else if(mValue instanceof BlueThermDataScriptableObject){
                    mFieldType = DATA_FIELD_TYPE_JSON;
                    BlueThermDataScriptableObject blueThermDataScriptableObject = (BlueThermDataScriptableObject) mValue;
                    // Stored as JSON without the "json" wrapper.
                    JSONObject jsonObject = blueThermDataScriptableObject.createJson();
                    String sj = jsonObject.toString();
                    mValueTxt = sj;
                } else if (mValue instanceof JsonObject){
                    mFieldType = DATA_FIELD_TYPE_JSON;
                    // serializeNulls keeps null properties in the stored text; the object is
                    // stored unwrapped, which matches load() for element data types 50 and 53.
                    Gson gsonObj = new GsonBuilder().serializeNulls().create();
                    String sj = gsonObj.toJson(mValue);
                    mValueTxt = sj;
                } else if (mValue instanceof FormData.MediaData){
                    mFieldType = DATA_FIELD_TYPE_IMG;
                    FormData.MediaData mediaData = (FormData.MediaData) mValue;
                    // The field's media file is handed to the object as its destination before
                    // getData() is called.
                    File dataFile = getMediaFile();
                    mediaData.setDestination(dataFile);
                    mediaData.getData();
                } else{
                    // For an unsupported class the field type keeps its previous value and both
                    // value columns are written as NULL.
                    Timber.e("Invalid type for storing to database");
                }
            }
            // Then update database
            SQLiteDatabase db = EMApplication.getInstance().getWriteableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("PAGE_ID", mPageId);
            cv.put("ELEMENT_ID", mElementId);
            cv.put("RECORD_ID", mRecordId);
            cv.put("FIELD_TYPE", mFieldType);
            if (mValueTxt != null)
                cv.put("VALUE_TXT", mValueTxt);
            else
                cv.putNull("VALUE_TXT");
            // Double.equals treats NaN as equal to NaN, unlike ==, so VALUE_NUM is cleared
            // whenever no branch above set a number.
            if (!mValueNum.equals(Double.NaN))
                cv.put("VALUE_NUM", mValueNum);
            else
                cv.putNull("VALUE_NUM");
            db.update("ZCDataField", cv, "ID=?", new String[]{Long.toString(mPrimaryKey)});

            mIsDirty = false;
        }
        // Runs even when nothing was dirty: the cached text is dropped and the object marked
        // unloaded, so the next load() rereads the row.
        mValueTxt = null;
        mIsLoaded = false;
        // Only the Bitmap and byte[] branches leave bytes here, and they are written while saving
        // is still true so the "_new" name applies to an assigned record.
        if (mValueBlob != null) {
            saveBlob();
        }
        saving = false;
    }

    public void saveBlob() {
        new StringBuilder().append("saving blob for ").append(mPrimaryKey);
        // Writes mValueBlob over the field's media file, creating it if needed. save() calls this
        // only when bytes exist.
        File mediaFile = getMediaFile();
        boolean isSaved = false;
        if (mediaFile != null) {
            try {
                boolean success = true;
                if (!mediaFile.exists()) {
                    success = mediaFile.createNewFile();
                }
                if (success) {
                    try (FileOutputStream fos = new FileOutputStream(mediaFile)) {
                        fos.write(mValueBlob);
                        fos.flush();
                    }
                    isSaved = true;
                }
            } catch (Exception e) {
                Timber.d("Could not save media file: " + e.getMessage());
            }
        }
        if (!isSaved) {
            Timber.d("Media is not saved");
        }
        // Blob state is cleared whether or not writing worked, and mIsBlobLoaded is reset so the
        // next loadBlob reads the new file.
        mIsBlobDirty = false;
        mValueBlob = null;
        mIsBlobLoaded = false;
    }

    public void saveDataLink(String downLoadURl) {
        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        // Inserts a link row with only the field id and URL; MEDIA_FILE is filled in later by
        // saveMediaFileToBlobForDownloadURL. No check for an existing row is made.
        values.put("DATA_FIELD_ID", mPrimaryKey);
        values.put("DOWNLOAD_URL", downLoadURl);
        db.insert("ZCDataFieldBlob", null, values);
    }

    public void saveMediaFileToBlobForDownloadURL(String downloadURL, String filePath) {
        Timber.d("saveMediaFileToBlobForDownloadURL: " + downloadURL + "\tfilePath: " + filePath);
        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        String selection = "MEDIA_FILE=?";
        // The existence check looks at link rows of every field, while both updates below are
        // limited to this field's rows. Callers pass a bare file name as filePath.
        Cursor cursor = db.rawQuery("SELECT MEDIA_FILE FROM ZCDataFieldBlob WHERE " + selection, new String[]{filePath});
        try {
            // A name not yet in the table is attached to this field's rows with the given URL; for
            // example the link (42, U) gains MEDIA_FILE "media_42_4".
            if (cursor != null && cursor.getCount() <= 0) {
                Timber.d(filePath + " Not exist in table so ***update File****");
                ContentValues values = new ContentValues();
                values.put("MEDIA_FILE", filePath);
                String whereClause = "DOWNLOAD_URL=? AND DATA_FIELD_ID=?";
                String[] whereArgs = {downloadURL, String.valueOf(mPrimaryKey)};
                db.update("ZCDataFieldBlob", values, whereClause, whereArgs);
            } else {
                Timber.d(filePath + "already exist in table so  ***update URL****");
                ContentValues values = new ContentValues();
                values.put("DOWNLOAD_URL", downloadURL);
                String whereClause = "MEDIA_FILE=? AND DATA_FIELD_ID=?";
                String[] whereArgs = {filePath, String.valueOf(mPrimaryKey)};
                db.update("ZCDataFieldBlob", values, whereClause, whereArgs);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public String saveMultiPhotoBlob(String fileUrl, String filePath, boolean isInsideTaggedImgArray) {
        Timber.i("saveMultiPhotoBlob..........START for " + mPrimaryKey);
        Timber.e("saveMultiPhotoBlob? " + filePath);
        String savedFilePath = null;
        File mediaFile = null;
        boolean saveOpTried = false;
        boolean isSaved = false;
        // With a null path nothing is copied and the result is null.
        if (filePath != null) {
            File fileObj = new File(filePath);
            if (isInsideTaggedImgArray) {
                mediaFile = getMultiMediaFile(fileObj);
            } else {
                mediaFile = getMediaFile();
            }
            // No copy is made when the source already is the target, for example a photo already
            // in its slot; the target path is then returned as it is.
            if (mediaFile != null && !mediaFile.getAbsolutePath().equals(filePath)) {
                try {
                    boolean success = true;
                    if (!mediaFile.exists()) {
                        success = mediaFile.createNewFile();
                    }
                    if (success) {
                        saveOpTried = true;
                        try (FileInputStream in = new FileInputStream(filePath);
                             FileOutputStream out = new FileOutputStream(mediaFile)) {
                            // Success means more than zero bytes were copied, so an empty source
                            // file counts as a failed copy.
                            isSaved = IOUtils.copy(in, out) > 0;
                        }
                    }
                } catch (Exception e) {
                    Timber.e("Could not save media file: " + e.getMessage());
                }
            }
            if (isSaved) {
                if (fileUrl != null) {
                    // Only a successful copy with a URL for a record that is not assigned links
                    // the new file name to that URL in the link table.
                    if (!belongsToAssignedRecord) {
                        saveMediaFileToBlobForDownloadURL(fileUrl, mediaFile.getName());
                    } else {
                        Timber.e("Saved file is belongsToAssignedRecord & from the server");
                    }
                } else {
                    Timber.e("Saved file is new (not from the server)");
                }
            } else {
                // After a failed copy attempt the partly written target is deleted and null is
                // returned.
                if (saveOpTried) {
                    Timber.d("Media is not saved");
                    boolean delete = mediaFile != null && mediaFile.delete();
                    Timber.e("Delete? " + (mediaFile != null ? mediaFile.getAbsolutePath() : null) + "=>" + delete);
                    mediaFile = null;
                }
            }
        }

        // Blob state is reset the same way as in saveBlob.
        mIsBlobDirty = false;
        mValueBlob = null;
        mIsBlobLoaded = false;
        Timber.i("saveMultiPhotoBlob.............END");
        return mediaFile != null ? mediaFile.getAbsolutePath() : savedFilePath;
    }

    public Bitmap scaleBitmap(String absMultiPhotoPath) {
        Timber.e("scaleBitmap: " + absMultiPhotoPath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions; unreadable files report -1 and give null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(absMultiPhotoPath, options);
        if ((options.mCancel) || (options.outWidth == -1) || options.outHeight == -1) {
            return null;
        }
        int imgSize = Util.getImageResolution();
        int origSize = options.outWidth;
        if (origSize < options.outHeight) {
            origSize = options.outHeight;
        }
        // The ratio is the longest side over the configured resolution, and 1 when the image
        // already fits.
        double ratio = (origSize > imgSize) ? ((double) origSize / (double) imgSize) : 1;

        if (ratio > 1) {
            Timber.e("scaleBitmap: scaleFactor=> " + ratio + "\timageDimension: " + origSize);
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            // For 4000x3000 and a resolution of 1000 the ratio is 4.0, inSampleSize 4, and the
            // result is scaled to exactly 1000x750. Android uses a power of two no larger than
            // inSampleSize, so createScaledBitmap fixes the final size.
            options2.inSampleSize = (int) Math.round(ratio);
            options2.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options2.inDither = false;
            Bitmap scaledBitmap = BitmapFactory.decodeFile(absMultiPhotoPath, options2);
            scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, (int) Math.round(options.outWidth / ratio), (int) Math.round(options.outHeight / ratio), true);
            return scaledBitmap;
        }
        // Images that already fit are decoded at full size.
        return BitmapFactory.decodeFile(absMultiPhotoPath);
    }

    /**
     * load() overwrites this from the record, so setting it matters for processData() and for
     * objects that are never loaded.
     */
    public void setBelongsToAssignedRecord(boolean belongsToAssignedRecord) {
        this.belongsToAssignedRecord = belongsToAssignedRecord;
    }

    /**
     * Setting the same id again leaves the object clean, so save() won't rewrite an unchanged row.
     */
    public void setElementId(long elementId) {
        if (mElementId == elementId)
            return;
        mIsDirty = true;
        mElementId = elementId;
    }

    public void setElementType(int elementType) {
        this.elementType = elementType;
    }

    /**
     * Doesn't mark the object dirty, and save() picks the type again from any non-null value.
     */
    public void setFieldType(int fieldType) {
        this.mFieldType = fieldType;
    }

    public boolean isLoaded() {
        return mIsLoaded;
    }

    /**
     * Setting false forces the next load() to reread the row; true makes load() skip it.
     */
    public void setLoaded(boolean loaded) {
        this.mIsLoaded = loaded;
    }

    public void setPageId(long pageId) {
        if (mPageId == pageId)
            return;
        mIsDirty = true;
        mPageId = pageId;
    }

    public void setPrimaryKey(long primaryKey) {
        this.mPrimaryKey = primaryKey;
    }

    public void setRecordId(long recordId) {
        if (mRecordId == recordId)
            return;
        mIsDirty = true;
        mRecordId = recordId;
    }

    public void setValue(Object value) {
        // Change is judged by equals, so Integer 5 replacing Double 5.0 marks the object dirty,
        // while an equal value does not.
        if ((mValue == null && value == null) || (mValue != null && mValue.equals(value)))
            return;
        mIsDirty = true;
        mValue = value;
    }

    @Override
    public int compareTo(ZCDataField entry) {
        // A null entry sorts before this field, and a null value before any non-null one.
        if (entry == null)
            return 1;
        try {
            // Both sides are loaded first, and load failures are only printed, so comparison goes
            // on with whatever values are set.
            load();
            entry.load();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mValue == null && entry.getValue() == null)
            return 0;
        if (mValue == null)
            return -1;
        if (entry.getValue() == null)
            return 1;
        if (mFieldType != entry.getFieldType()) {
            // Fields of different types compare by their text, so INT 10 against TXT "9" compares
            // "10" with "9" and comes out negative.
            return this.mValue.toString().compareTo(entry.getValue().toString());
        }
        switch (mFieldType) {
            case DATA_FIELD_TYPE_TXT:
                // Text compares the cached VALUE_TXT, which load() sets after save() has cleared
                // it.
                return mValueTxt.compareTo((String) entry.getValue());
            case DATA_FIELD_TYPE_JSON:
                return mValue.toString().compareTo(entry.getValue().toString());
            case DATA_FIELD_TYPE_INT:
            case DATA_FIELD_TYPE_LONG:
            case DATA_FIELD_TYPE_FLOAT:
                // Integer or Long values on the other side are turned into a double through their
                // text so they can be compared with mValueNum.
                if (entry.getValue() != null && (entry.getValue() instanceof Integer || entry.getValue() instanceof Long)) {
                    return mValueNum.compareTo(Double.parseDouble(String.valueOf(entry.getValue())));
                }
                return mValueNum.compareTo((Double) entry.getValue());
            case DATA_FIELD_TYPE_DATE:
                return ((Date) mValue).compareTo((Date) entry.getValue());
            case DATA_FIELD_TYPE_MAP:
                return ((ZCMap) mValue).compareTo((ZCMap) entry.getValue());
        }
        // Types without an ordering here, such as images, timers and option arrays, compare as
        // equal.
        return 0;
    }

    @Override
    public String toString() {
        return "ZCDataField{" +
                "mPrimaryKey=" + mPrimaryKey +
                ", mPageId=" + mPageId +
                ", mElementId=" + mElementId +
                ", mRecordId=" + mRecordId +
                ", mValue=" + mValue +
                ", mFieldType=" + mFieldType +
                '}';
    }

    /**
     * Decodes a field from a cursor the caller supplies, with columns in the order ID, PAGE_ID,
     * ELEMENT_ID, RECORD_ID, FIELD_TYPE, VALUE_TXT, VALUE_NUM. Only the first row is read, and the
     * cursor is always closed here, so the caller must not use it afterwards.
     */
    public void processData(Cursor cursor) {
        try {
            if (cursor.moveToFirst()) {
                mPageId = cursor.getInt(1);
                mElementId = cursor.getInt(2);
                mRecordId = cursor.getInt(3);
                mFieldType = cursor.getInt(4);
                mValueTxt = cursor.getString(5);
                mValueNum = cursor.getDouble(6);
                // Elements are loaded through a ZCDao instead of ZCElement.load(), unlike in
                // load().
                ZCDao dao = new ZCDaoImpl();
                switch (mFieldType) {
                    case DATA_FIELD_TYPE_TXT:
                        mValue = mValueTxt;
                        break;
                    case DATA_FIELD_TYPE_JSON: {
                        int elementDataType = dao.loadElement(new ZCElement(mElementId)).getDataType();
                        if (elementDataType == 50 || elementDataType == 53) {
                            if (mValueTxt != null)
                                mValue = new JsonParser().parse(mValueTxt).getAsJsonObject();
                        } else {
                            Map<String, Object> map = null;
                            try {
                                map = Util.jsonObjectToMap(new JSONObject(mValueTxt));
                                mValue = map.get("json");
                            } catch (JSONException e) {
                                // malformed JSON leaves the value unset
                            }
                        }
                    }
                    break;
                    case DATA_FIELD_TYPE_IMG:
                    case DATA_FIELD_TYPE_BLOB:
                        break;
                    case DATA_FIELD_TYPE_INT:
                        mValue = mValueNum.intValue();
                        break;
                    case DATA_FIELD_TYPE_LONG:
                        mValue = mValueNum.longValue();
                        break;
                    case DATA_FIELD_TYPE_FLOAT:
                        mValue = mValueNum;
                        break;
                    case DATA_FIELD_TYPE_TAGGED_IMG_ARRAY:
                        loadBlobs();
                        break;
                    case DATA_FIELD_TYPE_DATE:
                        // getString reports a NULL column, which the primitive from getDouble
                        // can't show, so a missing date gives a null value instead of the epoch.
                        if (cursor.getString(6) == null) {
                            // no date is stored, so the value stays empty
                            mValue = null;
                            mValueNum = null;
                        } else {
                            mValue = new Date((long) (mValueNum * 1000));
                        }
                        break;
                    case DATA_FIELD_TYPE_ARRAY: {
                        HashMap<String, Object> result = new HashMap<String, Object>();
                        ZCElement element = dao.loadElement(new ZCElement(mElementId));
                        if (element.getOptionListId() > 0) {
                            ZCOptionList optionList = new ZCOptionList(element.getOptionListId());
                            for (int i = 0; i < mValueTxt.length(); ++i) {
                                if (mValueTxt.charAt(i) != '0') {
                                    String key = optionList.getKeyForSortOrder(i);
                                    if (key != null) {
                                        result.put(key, true);
                                    }
                                }
                            }
                        }
                        mValue = result;
                    }
                    break;
                    case DATA_FIELD_TYPE_MAP:
                        mValue = new ZCMap(mValueTxt);
                        break;
                    case DATA_FIELD_TYPE_TAGGED_IMG: {
                        Map<String, Object> map = null;
                        try {
                            if (mValueTxt != null) {
                                map = Util.jsonObjectToMap(new JSONObject(mValueTxt));
                                this.zcBitmap = new ZCBitmap();
                                zcBitmap.setMetadata((HashMap<String, String>) map.get("json"));
                            } else {
                                this.zcBitmap = new ZCBitmap();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    case DATA_FIELD_TYPE_TIMER:
                        try {
                            if (mValueTxt != null) {
                                JSONObject value = new JSONObject(mValueTxt);
                                mValue = new ZCTimer(getElementId(), value);
                            }
                        } catch (JSONException e) {
                            Log.e("ZCDataField", e.getMessage());
                        }
                        break;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The record isn't queried here, so media paths follow the belongsToAssignedRecord value
        // already set on this object.
        if (mFieldType == DATA_FIELD_TYPE_IMG || mFieldType == DATA_FIELD_TYPE_TAGGED_IMG) {
            loadBlob();
        }
        if (mFieldType == ZCDataField.DATA_FIELD_TYPE_BLOB) {
            loadSoundBytes();
        }
        // Marks the field loaded and clean, so a later load() won't reread the row.
        mIsLoaded = true;
        mIsDirty = false;
    }

}
