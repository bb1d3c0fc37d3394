/*
 * Caches one company's branding and configuration record from the ZCCompanyInfo table of a
 * SQLCipher database, and writes it back. getSharedCompanyInfo keeps a single process-wide
 * instance for row ID 1, inserts that row when it is missing, and then calls load. load reads
 * every column and decodes the image blobs into Bitmaps. Setters change fields in memory and set a
 * dirty flag, and save writes all columns back only while that flag is set. save then drops the
 * strings and bitmaps and clears the loaded flag, so the next load reads the row again; the colour
 * getters turn stored colour strings into ints, with fallbacks.
 */
package com.dalledor.apps.iform.core.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.util.Util;
import com.dalledor.apps.iform.core.util.ZLog;
import com.evnevia.iformdomainsdk.domain.repository.DynamicAttribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.commons.lang3.StringUtils;

public class ZCCompanyInfo {

    /**
     * The one shared instance handed out by getSharedCompanyInfo. It is read and replaced under
     * the ZCCompanyInfo class lock, and setting it to null makes the next call build and load a
     * fresh instance.
     */
    private static ZCCompanyInfo _ci;
    // ///////////////////////////////		FIELDS		///////////////////////////////////

    public static final String USER_MOBILE_TIMEOUT_INTERVAL = "user_mobile_timeout_interval";
    public static final String USER_LOCATION_TRACKER_INTERVAL = "user_location_tracking_interval";
    public static final String USER_LOCATION_TRACKER_URL = "user_location_tracking_url";
    public static final String USER_LOCATION_TRACKER_STATUS = "user_location_tracking_status";

    /**
     * Image fields are filled by decoding the BLOB columns in load and are encoded back to bytes
     * in save. save sets them to null afterwards, so they are only valid between a load and the
     * next save.
     */
    private Bitmap _appBackground;
    private Bitmap _appBackground2;
    private int _appIdleTimeout;
    private Bitmap _background;
    private Bitmap _backgroundLandscape;
    private String _baseColor;
    private Bitmap _doneButton;
    private String _dropboxAccessToken;
    private String _dropboxTokenSecret;
    private String _faqFilePath;
    private String _faqURL;
    private String _homeMessageFilePath;
    private String _homeMessageURL;
    private String _serverId;
    /**
     * After a successful load this is never null: a null or empty column gives an empty array.
     */
    private String[] _oldServerIdList;
    private Bitmap _syncButton;
    private String _textColor;
    private String _textHighlightColor;
    private String _title;
    private String _topTextColor;
    private int _version = 0;
    private String _rsaPublicKey;
    private int _loginFailCount;
    /**
     * Starts as "" so getSharedCompanyInfo can tell that the constructor found no row for its key
     * and must insert one.
     */
    private String _name = "";
    private int _recordsDownloadSize;
    private int _locationUpdateInMeters;
    private long _profileId;
    private String mButtonTextColor;
    private boolean mShowSubmitButton;
    private boolean mEnableButtonTextColor;
    private int mSyncThreshold;

    /**
     * Dynamic attributes live only in memory: load and save never read or write them, and equals
     * and toString leave them out.
     */
    public List<DynamicAttribute> getDynamicAttributes() {
        return dynamicAttributes;
    }

    public void setDynamicAttributes(List<DynamicAttribute> dynamicAttributes) {
        this.dynamicAttributes = dynamicAttributes;
    }

    private List<DynamicAttribute> dynamicAttributes = new ArrayList<>();
    private int recordsDownloadSize;

    // ///////////////////////		SQL  TABLE ZCCompanyInfo   COLUMN NAMES

    private static final String ZCCompanyInfo = "ZCCompanyInfo";
    /**
     * Column names of the ZCCompanyInfo table. load, save and the constructor share these
     * constants, so renaming one changes both the query and the update.
     */
    private static final String id = "ID";
    private static final String name = "NAME";
    private static final String version = "VERSION";
    private static final String title = "TITLE";
    private static final String faqURL = "FAQURL";
    private static final String faqFilePath = "FAQFILEPATH";
    private static final String homeMessageURL = "HOMEMESSAGEURL";
    private static final String homeMessageFilePath = "HOMEMESSAGEFILEPATH";
    private static final String background = "BACKGROUND";
    private static final String background_Landscape = "BACKGROUNDLANDSCAPE";
    private static final String app_background = "APPBACKGROUND";
    private static final String app_background2 = "APPBACKGROUND2";
    private static final String syncButton = "SYNCBUTTON";
    private static final String doneButton = "DONEBUTTON";
    private static final String topTextColor = "TOP_TEXT_COLOR";
    private static final String textColor = "TEXT_COLOR";
    private static final String baseColor = "BASE_COLOR";
    private static final String textHighlightColor = "TEXT_HL_COLOR";
    private static final String appIdleTimeout = "APP_IDLE_TIMEOUT";
    private static final String RSAPublicKey = "RSA_PUB_KEY";
    private static final String loginFailCount = "LOGIN_FAIL_COUNT";
    private static final String dropboxAccessToken = "DROPBOX_ACCESS_TOKEN";
    private static final String dropboxTokenSecret = "DROPBOX_TOKEN_SECRET";
    private static final String recordsDownloadSizeColumn = "RECORDS_DOWNLOAD_SIZE";
    private static final String locationUpdateInMeters = "LOCATION_UPDATE_IN_METERS";
    private static final String profileId = "PROFILE_ID";
    private static final String serverId = "SERVER_ID";
    // Older server ids, stored comma-separated
    private static final String oldServerIdList = "OLD_SERVER_ID_LIST";

    private static final String buttonTextColor = "BUTTON_TEXT_COLOR";
    private static final String showSubmitButton = "SHOW_SUBMIT_BUTTON";
    private static final String enableButtonTextColor = "ENABLE_BUTTON_TEXT_COLOR";
    private static final String syncThreshold = "SYNC_THRESHOLD";

    /**
     * Row id used in every query and update. getSharedCompanyInfo passes 1, and insertIntoDatabase
     * replaces it with the row id the insert returns.
     */
    private long _primaryKey;
    /**
     * While _loaded is set, load does nothing; reload, save and deleteFromDatabase clear it.
     * _dirty tells save whether a setter changed a value since the last successful write or load.
     */
    private boolean _loaded = false;
    private boolean _dirty = false;

    /**
     * Drops the cached instance so the following getSharedCompanyInfo runs the constructor again
     * and reads the row fresh. The class lock is reentrant, so the nested synchronized call does
     * not block.
     */
    public static ZCCompanyInfo getNewSharedCompanyInfo() {
        synchronized (ZCCompanyInfo.class) {
            _ci = null;

            return getSharedCompanyInfo();
        }
    }
    /**
     * Parses a colour string with Color.parseColor and returns the fallback for null, empty or
     * unparsable input. For example, "#FF0000" gives 0xFFFF0000, and "notacolor" makes parseColor
     * throw, so defaultColorInt is returned.
     */
    private int getColorInt(String color ,int defaultColorInt) {
        int colorInt;
        try {
            if (color != null && !color.isEmpty()) {
                colorInt = Color.parseColor(color);
            } else {
                colorInt = defaultColorInt;
            }
        } catch (Exception ex) {
            colorInt = defaultColorInt;
        }
        return colorInt;
    }

    // ////////////////////////////		SHARE METHODS ///////////////////////////////////////////

    public static ZCCompanyInfo getSharedCompanyInfo() {
        // Creating and loading the instance are both guarded by the class lock.
        synchronized (ZCCompanyInfo.class) {
            // Only when no instance is cached: the constructor reads just the NAME column of row
            // ID 1.
            if (_ci == null) {
                _ci = new ZCCompanyInfo(1);

                // _name is still "" when no row with ID 1 exists or its stored name is empty, and
                // then a new row is inserted; a null NAME skips the insert. The insert marks the
                // instance loaded, so the load below returns at once.
                if (_ci.getName() != null && _ci.getName().length() == 0) {

                    _ci.insertIntoDatabase();

                }

            }
            // Runs on every call, but load returns immediately while _loaded is set. The table is
            // read again only after save, reload or a fresh instance.
            _ci.load();

            return _ci;
        }
    }


    // /////////////////////////////////		STATIC  METHODS	////////////////////////////////

    public static boolean shouldDownloadCompanyInfo(int version, long profileId) {

        // Any mismatch triggers a download. Example: with stored version 3 and profile 7, a call
        // with (4, 7) or (3, 8) returns true, and (3, 7) returns false.
        ZCCompanyInfo ci = getSharedCompanyInfo();

        if (ci.getVersion() != version) {
            return true;
        }

        if (ci.getProfileId() != profileId) {
            return true;
        }

        return false;
    }



    /**
     * Writes the given columns straight into row ID 1 without touching the cached instance. That
     * instance keeps its old values until its _loaded flag is cleared, for example by reload. Null
     * or empty values are ignored.
     */
    public static void update(ContentValues values) {

        ZLog.d("ZCCompanyInfo", "update company info data from existing database to new database");

        if (values == null || values.size() == 0)
            return;

        ZLog.d("ZCCompanyInfo", "Save values to new company info table");

        SQLiteDatabase db = EMApplication.getInstance().getCompanyInfoWritableDatabase();

        // Key 1 matches the row getSharedCompanyInfo uses.
        db.update(ZCCompanyInfo, values, "ID=?", new String[]{Long.toString(1)});

    }



    /////////////////////////////////		INITIALIZATION	/////////////////////////////

    public ZCCompanyInfo(int prim) {
        super();

        _primaryKey = prim;

        SQLiteDatabase db = EMApplication.getInstance().getCompanyInfoWritableDatabase();

        Cursor c = null;

        try {
            // Reads only NAME for this key; the remaining columns are read later by load, since
            // _loaded is left false.
            c = db.query(ZCCompanyInfo, new String[]{name}, id + "=?", new String[]{Long.toString(_primaryKey)},
                    null, null, null
            );

            // With no matching row, _name keeps its initial "", which getSharedCompanyInfo checks.
            if (c.moveToFirst())
                _name = c.getString(0);

            _loaded = false;
        } finally {

            if (c != null)

                c.close();

        }

    }

    /**
     * Builds an instance without touching the database. _loaded is false, so the first load
     * queries the given key.
     */
    public ZCCompanyInfo(int prim, String name) {

        super();

        _primaryKey = prim;
        _name = name;

    }


    /**
     * Deletes this object's row and clears the shared instance under the class lock. The next
     * getSharedCompanyInfo then finds no row, inserts a new one and caches a new instance.
     */
    public void deleteFromDatabase() {

        SQLiteDatabase db = EMApplication.getInstance().getCompanyInfoWritableDatabase();

        db.delete(ZCCompanyInfo, id + "=?", new String[]{Long.toString(_primaryKey)});

        synchronized (ZCCompanyInfo.class) {
            _ci = null;
        }
        _loaded = false;

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ZCCompanyInfo that = (ZCCompanyInfo) o;
        // Compares the key, scalar settings and strings by value, and the old server ids element
        // by element. Bitmaps and dynamic attributes take no part.
        return _primaryKey == that._primaryKey &&
                _version == that._version &&
                _appIdleTimeout == that._appIdleTimeout &&
                mShowSubmitButton == that.mShowSubmitButton &&
                mEnableButtonTextColor == that.mEnableButtonTextColor &&
                _loginFailCount == that._loginFailCount &&
                _recordsDownloadSize == that._recordsDownloadSize &&
                _locationUpdateInMeters == that._locationUpdateInMeters &&
                _profileId == that._profileId &&
                mSyncThreshold == that.mSyncThreshold &&
                recordsDownloadSize == that.recordsDownloadSize &&
                Objects.equals(_name, that._name) &&
                Objects.equals(_title, that._title) &&
                Objects.equals(_faqURL, that._faqURL) &&
                Objects.equals(_faqFilePath, that._faqFilePath) &&
                Objects.equals(_homeMessageURL, that._homeMessageURL) &&
                Objects.equals(_homeMessageFilePath, that._homeMessageFilePath) &&
                Objects.equals(_baseColor, that._baseColor) &&
                Objects.equals(_topTextColor, that._topTextColor) &&
                Objects.equals(_textColor, that._textColor) &&
                Objects.equals(_textHighlightColor, that._textHighlightColor) &&
                Objects.equals(_rsaPublicKey, that._rsaPublicKey) &&
                Objects.equals(mButtonTextColor, that.mButtonTextColor) &&
                Objects.equals(_dropboxAccessToken, that._dropboxAccessToken) &&
                Objects.equals(_dropboxTokenSecret, that._dropboxTokenSecret) &&
                Objects.equals(_serverId, that._serverId) &&
                Arrays.equals(_oldServerIdList, that._oldServerIdList);
    }

    /**
     * Returns the current server id first, then the old ones. For example, serverId "B" with old
     * ids ["A","C"] gives ["B","A","C"]. _oldServerIdList must already be set, as a successful
     * load does.
     */
    public ArrayList<String> getValidServerIdList() {
        // Arrays.asList gives a fixed-size list, so copy it before adding
        ArrayList<String> list = new ArrayList<>(Arrays.asList(_oldServerIdList));
        list.add(0, _serverId);
        return list;
    }

    /**
     * Inserts a row holding only NAME and takes the returned row id as this object's key; no other
     * column is written here.
     */
    public void insertIntoDatabase() {

        SQLiteDatabase db = EMApplication.getInstance().getCompanyInfoWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(name, _name);

        _primaryKey = db.insert(ZCCompanyInfo, null, values);

        // Marking the instance loaded makes the load that getSharedCompanyInfo runs next return at
        // once, so the in-memory defaults stay as they are.
        _loaded = true;

    }



    /**
     * Reads all columns of this row in one query. The first 27 are read by position, so the order
     * of the projection array must match the getInt and getString indexes below.
     */
    public void load() {
        if (_loaded) return;

        SQLiteDatabase db = EMApplication.getInstance().getCompanyInfoReadableDatabase();

        Cursor c = null;

        try {
            c = db.query(ZCCompanyInfo,
                    new String[]{
                            version, name, title, faqURL, faqFilePath, homeMessageURL, homeMessageFilePath,
                            background, background_Landscape, app_background, app_background2, doneButton, syncButton,
                            baseColor, topTextColor, textColor, textHighlightColor, appIdleTimeout, RSAPublicKey,
                            loginFailCount, dropboxAccessToken, dropboxTokenSecret, recordsDownloadSizeColumn,
                            locationUpdateInMeters, profileId, serverId, oldServerIdList, buttonTextColor, showSubmitButton,
                            enableButtonTextColor, syncThreshold
                    },
                    id + "=?", new String[]{Long.toString(_primaryKey)},
                    null, null, null
            );

            // No matching row: return with _loaded still false, so the next load queries again.
            if (c == null || c.getCount() <= 0 || !c.moveToFirst()) return;

            _version = c.getInt(0);
            _name = c.getString(1);
            _title = c.getString(2);
            _faqURL = c.getString(3);
            _faqFilePath = c.getString(4);
            _homeMessageURL = c.getString(5);
            _homeMessageFilePath = c.getString(6);

            // Each blob column is decoded to a Bitmap; a null blob leaves the matching field as it
            // was.
            byte[] blob = c.getBlob(7);

            if (blob != null)
                _background = BitmapFactory.decodeByteArray(blob, 0, blob.length);

            ZLog.d("EM2", "Blob is: " + blob);
            ZLog.d("EM2", "Background image: " + _background);

            blob = c.getBlob(8);

            if (blob != null)
                _backgroundLandscape = BitmapFactory.decodeByteArray(blob, 0, blob.length);

            blob = c.getBlob(9);

            if (blob != null)
                _appBackground = BitmapFactory.decodeByteArray(blob, 0, blob.length);

            blob = c.getBlob(10);

            if (blob != null)
                _appBackground2 = BitmapFactory.decodeByteArray(blob, 0, blob.length);

            blob = c.getBlob(11);

            if (blob != null)
                _doneButton = BitmapFactory.decodeByteArray(blob, 0, blob.length);

            blob = c.getBlob(12);

            if (blob != null)
                _syncButton = BitmapFactory.decodeByteArray(blob, 0, blob.length);

            _baseColor = c.getString(13);
            _topTextColor = c.getString(14);
            _textColor = c.getString(15);
            _textHighlightColor = c.getString(16);
            _appIdleTimeout = c.getInt(17);
            _rsaPublicKey = c.getString(18);

            // The stored key is passed through Util.getRsaString before it is kept in memory, and
            // save writes back that converted value.
            if (_rsaPublicKey != null)
                _rsaPublicKey = Util.getRsaString(_rsaPublicKey);

            _loginFailCount = c.getInt(19);

            _dropboxAccessToken = c.getString(20);
            _dropboxTokenSecret = c.getString(21);
            _recordsDownloadSize = c.getInt(22);
            _locationUpdateInMeters = c.getInt(23);
            _profileId = c.getLong(24);
            _serverId = c.getString(25);

            String oldServerIdListStr = c.getString(26);
            // Example: "s1,s2" becomes ["s1","s2"]; null or "" becomes an empty array. save joins
            // it back the same way.
            _oldServerIdList = (oldServerIdListStr == null || oldServerIdListStr.length() == 0) ?
                    new String[0] :
                    oldServerIdListStr.split(",");

            // The last four columns are looked up by name rather than by position.
            mButtonTextColor = c.getString(c.getColumnIndex(buttonTextColor));
            // Only the value 1 turns this flag on, while any value above 0 turns on the button
            // text colour. The int setters further down decode the same way.
            if (c.getInt(c.getColumnIndex(showSubmitButton)) == 1)
                mShowSubmitButton = true;
            else
                mShowSubmitButton = false;
            if (c.getInt(c.getColumnIndex(enableButtonTextColor)) > 0)
                mEnableButtonTextColor = true;
            else
                mEnableButtonTextColor = false;

            mSyncThreshold = c.getInt(c.getColumnIndex(syncThreshold));

            _loaded = true;
            _dirty = false;

        } catch (Exception e) {
            // A failure while reading leaves _loaded false, so the next load retries the query.
            // Fields assigned before the failure keep their new values.
            e.printStackTrace();
        } finally {

            // The cursor is closed on every path, including the early return for a missing row.
            if (c != null) c.close();
        }

    }



    /**
     * Forces a fresh read of the row even when the instance is already loaded, discarding unsaved
     * in-memory changes to the fields load assigns.
     */
    public void reload() {
        _loaded = false;
        load();
    }

    /**
     * Writes every column in one update of this row, but only when a setter marked the instance
     * dirty; the unload below runs either way.
     */
    public void save() {
        // Save to DB if needed
        if (_dirty) {
            SQLiteDatabase db = EMApplication.getInstance().getCompanyInfoWritableDatabase();
            ContentValues values = new ContentValues();

            values.put(version, _version);
            values.put(name, _name);
            values.put(title, _title);
            values.put(faqURL, _faqURL);
            values.put(faqFilePath, _faqFilePath);
            values.put(homeMessageURL, _homeMessageURL);
            values.put(homeMessageFilePath, _homeMessageFilePath);
            // Bitmaps are re-encoded through Util.getBitmapAsByteArray; a null bitmap writes a
            // null blob.
            values.put(background, _background != null ? Util.getBitmapAsByteArray(_background) : null);
            values.put(background_Landscape, _backgroundLandscape != null ? Util.getBitmapAsByteArray(_backgroundLandscape) : null);
            values.put(app_background, _appBackground != null ? Util.getBitmapAsByteArray(_appBackground) : null);
            values.put(app_background2, _appBackground2 != null ? Util.getBitmapAsByteArray(_appBackground2) : null);
            values.put(syncButton, _syncButton != null ? Util.getBitmapAsByteArray(_syncButton) : null);
            values.put(doneButton, _doneButton != null ? Util.getBitmapAsByteArray(_doneButton) : null);
            values.put(baseColor, _baseColor);
            values.put(topTextColor, _topTextColor);
            values.put(textColor, _textColor);
            values.put(textHighlightColor, _textHighlightColor);
            values.put(appIdleTimeout, _appIdleTimeout);
            values.put(RSAPublicKey, _rsaPublicKey);
            values.put(loginFailCount, _loginFailCount);
            values.put(dropboxAccessToken, _dropboxAccessToken);
            values.put(dropboxTokenSecret, _dropboxTokenSecret);
            values.put(recordsDownloadSizeColumn, _recordsDownloadSize);
            values.put(locationUpdateInMeters, _locationUpdateInMeters);
            values.put(profileId, _profileId);
            values.put(serverId,_serverId);
            // Reverse of the split in load: ["s1","s2"] is stored as "s1,s2", and an empty array
            // as "". The array must not be null here.
            values.put(oldServerIdList, _oldServerIdList.length == 0 ? "" : StringUtils.join(_oldServerIdList, ","));
            values.put(buttonTextColor, mButtonTextColor);
            values.put(showSubmitButton, mShowSubmitButton ? 1 : 0);
            values.put(enableButtonTextColor, mEnableButtonTextColor ? 1 : 0);
            values.put(syncThreshold, mSyncThreshold);

            int affected = db.update(ZCCompanyInfo, values, id + "=?", new String[]{Long.toString(_primaryKey)});

            // Dirty is cleared only when exactly one row was updated. If no row matched, for
            // example after deleteFromDatabase, it stays set.
            if (affected == 1) {
                _dirty = false;
            }
        }

        // Unload always
        _name = null;
        _title = null;
        _faqURL = null;
        _faqFilePath = null;
        _homeMessageURL = null;
        _homeMessageFilePath = null;
        _appBackground = null;
        _appBackground2 = null;
        _background = null;
        _backgroundLandscape = null;
        _syncButton = null;
        _doneButton = null;
        _dropboxAccessToken = null;
        _dropboxTokenSecret = null;

        // Clearing _loaded makes the next load, for example through getSharedCompanyInfo, read the
        // row again and restore the fields nulled above. Colours, numbers and flags stay in memory
        // meanwhile.
        _loaded = false;
    }




    /**
     * Bitmap setters compare by reference. A different Bitmap object with identical pixels still
     * marks the instance dirty and gets re-encoded on save.
     */
    public void setAppBackground(Bitmap ab) {

        if (_appBackground == ab)
            return;

        _appBackground = ab;

        _dirty = true;

    }

    public void setAppBackground2(Bitmap ab) {

        if (_appBackground2 == ab)
            return;

        _appBackground2 = ab;

        _dirty = true;

    }

    public void setAppIdleTimeout(int idle) {

        if (_appIdleTimeout == idle)
            return;

        _appIdleTimeout = idle;

        _dirty = true;

    }

    public void setBackground(Bitmap b) {

        if (_background == b)
            return;

        _background = b;

        _dirty = true;

    }

    public void setBackgroundLandscape(Bitmap bl) {

        if (_backgroundLandscape == bl)
            return;

        _backgroundLandscape = bl;

        _dirty = true;

    }

    public void setBaseColor(String bc) {

        // String setters skip only when the current value is non-null and equal. If the current
        // value is null, even setting null marks the instance dirty.
        if (_baseColor != null && _baseColor.equals(bc))
            return;

        _baseColor = bc;

        _dirty = true;

    }

    public void setButtonTextColor(String textColor) {
        if (mButtonTextColor != null && mButtonTextColor.equals(textColor))
            return;

        this.mButtonTextColor = textColor;

        _dirty = true;
    }

    public void setDoneButton(Bitmap db) {

        if (_doneButton == db)
            return;

        _doneButton = db;

        _dirty = true;

    }

    public void setDropboxAccessToken(String dat) {

        if (_dropboxAccessToken != null && _dropboxAccessToken.equals(dat))
            return;

        _dropboxAccessToken = dat;

        _dirty = true;

    }

    public void setDropboxTokenSecret(String dts) {

        if (_dropboxTokenSecret != null && _dropboxTokenSecret.equals(dts))
            return;

        _dropboxTokenSecret = dts;

        _dirty = true;

    }

    public void setEnableButtonTextColor(boolean mEnableButtonTextColor) {
        this.mEnableButtonTextColor = mEnableButtonTextColor;
    }

    public void setFaqFilePath(String fp) {
        if (_faqFilePath != null && _faqFilePath.equals(fp))
            return;

        _faqFilePath = fp;

        _dirty = true;
    }

    public void setFaqUrl(String url) {

        if (_faqURL != null && _faqURL.equals(url))
            return;

        _faqURL = url;

        _dirty = true;

    }

    public void setName(String n) {

        if (_name != null && _name.equals(n))
            return;

        _name = n;

        _dirty = true;

    }

    /**
     * Unlike the other setters, this one has no equality check and always marks the instance
     * dirty. save needs a non-null array here.
     */
    public void setOldServerIdList(String[] oldServerIdList) {
        _oldServerIdList = oldServerIdList;
        _dirty = true;
    }

    /**
     * Numeric setters compare with ==, so setting the same value again leaves _dirty untouched.
     */
    public void setProfileId(long id) {

        if (_profileId == id)
            return;

        _profileId = id;

        _dirty = true;

    }

    public void setRecordsDownloadSize(int sw) {

        if (_recordsDownloadSize == sw)
            return;

        _recordsDownloadSize = sw;

        _dirty = true;

    }

    public void setRsaPublicKey(String rpk) {
        if (_rsaPublicKey != null && _rsaPublicKey.equals(rpk))
            return;

        _rsaPublicKey = rpk;

        _dirty = true;
    }


    public void setServerId(String serverId) {

        if (_serverId != null && _serverId.equals(serverId))
            return;

        _serverId = serverId;

        _dirty = true;

    }

    public void setShowSubmitButton(boolean mShowSubmitButton) {
        this.mShowSubmitButton = mShowSubmitButton;
    }

    public void setSyncButton(Bitmap sb) {

        if (_syncButton == sb)
            return;

        _syncButton = sb;

        _dirty = true;

    }

    public void setSyncThreshold(int mSyncThreshold) {
        if (this.mSyncThreshold == mSyncThreshold)
            return;

        this.mSyncThreshold = mSyncThreshold;

        _dirty = true;
    }

    public void setTextHighlightColor(String thc) {

        if (_textHighlightColor != null && _textHighlightColor.equals(thc))
            return;

        _textHighlightColor = thc;

        _dirty = true;

    }

    public void setTitle(String t) {

        if (_title != null && _title.equals(t))
            return;

        _title = t;

        _dirty = true;

    }

    public void setTopTextColor(String ttc) {

        if (_topTextColor != null && _topTextColor.equals(ttc))
            return;

        _topTextColor = ttc;

        _dirty = true;

    }
    /**
     * The stored version is what shouldDownloadCompanyInfo compares against the version it is
     * given.
     */
    public void setVersion(int v) {

        if (v == _version)
            return;

        _version = v;

        _dirty = true;

    }
     public Bitmap getAppBackground() {

        return _appBackground;

    }

    public Bitmap getAppBackground2() {

        return _appBackground2;

    }

    public int getAppIdleTimeout() {

        return _appIdleTimeout;

    }

    public Bitmap getBackground() {

        return _background;

    }

    public Bitmap getBackgroundLandscape() {

        return _backgroundLandscape;

    }

    public String getBaseColor() {

        return _baseColor;

    }

    /**
     * Falls back to the app's title_background_solid colour resource when _baseColor is missing or
     * unparsable.
     */
    public int getBaseColorInt() {
        return getColorInt(_baseColor,
                EMApplication.getInstance().getResources().getColor(R.color.title_background_solid));
    }


    /**
     * Reads the button text colour string, with black as the fallback.
     */
    public int getButtonColorInt() {
        return getColorInt(mButtonTextColor ,Color.parseColor("black"));
    }

    public String getButtonTextColor() {
        return mButtonTextColor;
    }

    public Bitmap getDoneButton() {

        return _doneButton;

    }

    public String getDropboxAccessToken() {

        return _dropboxAccessToken;

    }

    public String getDropboxTokenSecret() {

        return _dropboxTokenSecret;

    }

    public boolean getEnableButtonTextColor() {
        return mEnableButtonTextColor;
    }
    public String getFaqFilePath() {
        return _faqFilePath;
    }
    public String getFaqUrl() {
        return _faqURL;
    }
    public String getName() {
        return _name;
    }

    public String[] getOldServerIdList() {
        return _oldServerIdList;
    }

    public long getPrimaryKey() {
        return _primaryKey;
    }

    public long getProfileId() {

        return _profileId;

    }

    public int getRecordsDownloadSize() {

        return _recordsDownloadSize;

    }

    public String getRsaPublicKey() {
        return _rsaPublicKey;
    }

    public String getServerId() {
        return _serverId;
    }

    public boolean getShowSubmitButton() {
        return mShowSubmitButton;
    }
    public Bitmap getSyncButton() {

        return _syncButton;

    }

    public int getSyncThreshold() {
        return mSyncThreshold;
    }

    public String getTextColor() {

        return _textColor;

    }

    /**
     * Black fallback for a missing or unparsable text colour.
     */
    public int getTextColorInt() {
        return getColorInt(_textColor, Color.parseColor("black"));
    }

    public String getTextHighlightColor() {

        return _textHighlightColor;

    }

    /**
     * White fallback, e.g. when the stored highlight is "" or not a valid colour.
     */
    public int getTextHighlightColorInt() {
        return getColorInt(_textHighlightColor, Color.parseColor("white"));
    }

    public String getTitle() {

        return _title;

    }

    public String getTopTextColor() {

        return _topTextColor;

    }

    /**
     * Falls back to the app's title_text colour resource.
     */
    public int getTopTextColorInt() {
        return getColorInt(_topTextColor, EMApplication.getInstance().getResources().getColor(R.color.title_text));
    }

    public int getVersion() {

        return _version;

    }
    public String get_homeMessageFilePath() {
        return _homeMessageFilePath;
    }

    public String get_homeMessageURL() {
        return _homeMessageURL;
    }

    public int get_loginFailCount() {
        return _loginFailCount;
    }

    /**
     * Any positive value enables it, e.g. 2 gives true and 0 or -1 gives false, the same rule load
     * applies. It always marks the instance dirty.
     */
    public void setEnableButtonTextColor(int enableButtonTextColor) {
        if (enableButtonTextColor > 0) {
            mEnableButtonTextColor = true;
        } else {
            mEnableButtonTextColor = false;
        }
        _dirty = true;
    }

    /**
     * Only exactly 1 shows the button, so 2 gives false, matching how load reads this column. It
     * always marks the instance dirty.
     */
    public void setShowSubmitButton(int showSubmitButton) {
        if (showSubmitButton == 1) {
            mShowSubmitButton = true;
        } else {
            mShowSubmitButton = false;
        }
        _dirty = true;
    }

    public void setTextColor(String tc) {
        _textColor = tc;

    }


    public void set_homeMessageFilePath(String fp) {
        _homeMessageFilePath = fp;
    }

    public void set_homeMessageURL(String url) {
        _homeMessageURL = url;
    }

    public void set_loginFailCount(int loginFailCount) {
        _loginFailCount = loginFailCount;
    }


    /**
     * Lists the key and all scalar and string fields, plus the old server ids through
     * Arrays.toString; bitmaps are left out.
     */
    @Override
    public String toString() {
        return "ZCCompanyInfo{" +
                "_primaryKey=" + _primaryKey +
                ", _version=" + _version +
                ", _name='" + _name + '\'' +
                ", _title='" + _title + '\'' +
                ", _faqURL='" + _faqURL + '\'' +
                ", _faqFilePath='" + _faqFilePath + '\'' +
                ", _homeMessageURL='" + _homeMessageURL + '\'' +
                ", _homeMessageFilePath='" + _homeMessageFilePath + '\'' +
                ", _baseColor='" + _baseColor + '\'' +
                ", _topTextColor='" + _topTextColor + '\'' +
                ", _textColor='" + _textColor + '\'' +
                ", _textHighlightColor='" + _textHighlightColor + '\'' +
                ", _appIdleTimeout=" + _appIdleTimeout +
                ", _rsaPublicKey='" + _rsaPublicKey + '\'' +
                ", mButtonTextColor='" + mButtonTextColor + '\'' +
                ", mShowSubmitButton=" + mShowSubmitButton +
                ", mEnableButtonTextColor=" + mEnableButtonTextColor +
                ", _loginFailCount=" + _loginFailCount +
                ", _dropboxAccessToken='" + _dropboxAccessToken + '\'' +
                ", _dropboxTokenSecret='" + _dropboxTokenSecret + '\'' +
                ", _recordsDownloadSize=" + _recordsDownloadSize +
                ", _locationUpdateInMeters=" + _locationUpdateInMeters +
                ", _profileId=" + _profileId +
                ", _serverId='" + _serverId + '\'' +
                ", _oldServerIdList=" + Arrays.toString(_oldServerIdList) +
                ", mSyncThreshold=" + mSyncThreshold +
                ", recordsDownloadSize=" + recordsDownloadSize +
                '}';
    }
}
