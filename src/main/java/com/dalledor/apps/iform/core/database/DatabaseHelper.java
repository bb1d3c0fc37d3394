/*
 * Manages the per-user SQLCipher database for the forms app: it names the file, creates the
 * schema, migrates it step by step, indexes it, changes its key and copies out company settings.
 * The file name comes from the username in default preferences and is cached in a static field
 * that the file-existence and delete helpers read later, so dataDbName must have run first. A
 * fresh database goes through onCreate, which builds the base tables and then replays every
 * onUpgrade step from version 0, so new and upgraded installs share one migration path. Opening
 * and closing connections is done through the application object; this class re-keys the open
 * handle and then closes it. The three orphan-record helpers fill in parent details on
 * ZCDataRecord objects.
 */
package com.dalledor.apps.iform.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import androidx.preference.PreferenceManager;

import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.data.ZCCompanyInfo;
import com.dalledor.apps.iform.core.data.ZCDataRecord;
import com.dalledor.apps.iform.core.util.ZLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * The version passed to the superclass, the log line in onCreate and onCreate's call to onUpgrade
 * all use 16; when adding a migration step, all three must be raised together.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Tag for general log lines; the schema-update lines use the separate tag below.
     */
    private static final String LOG_TAG = "DatabaseHelper";

    private static final String LOG_TAG_UPDATE = "em2.DatabaseHelper";

    /**
     * Kept only so the instance methods can read default shared preferences for the stored
     * password.
     */
    private final Context mContext;

    /**
     * Last name computed by dataDbName, shared by all instances; null until dataDbName runs for
     * the first time in the process.
     */
    private static String sDbName = null;

    /**
     * The file name is fixed when the helper is built, so a username change needs a new helper to
     * point at the other user's file.
     */
    public DatabaseHelper(Context context) {
        // Passing version 16 makes the open helper call onCreate on a new file, or onUpgrade with
        // the stored version when the file is older.
        super(context, dataDbName(), null, 16);
        // The context is kept so later preference reads use the same context the helper was built
        // with.
        this.mContext = context;
    }

    /**
     * Returns a URL-safe (%-encoded) username based db file name.
     */
    public static String dataDbName() {
        // Preferences are read through the application singleton, so this static method works
        // without a caller-supplied context.
        Context appContext = EMApplication.getInstance().getApplicationContext();
        SharedPreferences appPrefs = appContext.getSharedPreferences(
                "AppPreferences", 0);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        // A missing username yields "" and so selects the shared fallback name below.
        String userName = sharedPref.getString("username", "");
        if (userName != null && userName.length() > 0) {
            try {
                // URL encoding keeps the name usable as a file name; for example "john doe"
                // becomes "john+doe.db" and "a@b" becomes "a%40b.db".
                sDbName = URLEncoder.encode(userName, "ISO-8859-1")+".db";
                return sDbName;
            } catch (UnsupportedEncodingException e) {
                // On an encoding failure the code falls through to the default name instead of
                // failing.
                e.printStackTrace();
            }
        }
        // The static cache is updated on every call, including this fallback, so getDbName matches
        // the last returned name.
        sDbName = "emdb.db";
        return "emdb.db";
    }

    /**
     * Only checks that the file is present; it does not open it or verify its key.
     */
    public static boolean databaseFilePresent(String dbName) {
        File dbFile = EMApplication.getInstance().getApplicationContext()
                .getDatabasePath(dbName);
        return dbFile.exists();
    }

    /**
     * Deletes the file named by the cached name, so dataDbName must have run earlier in the
     * process; the result is File.delete's success flag.
     */
    public static boolean deleteDatabase() {
        Context context = EMApplication.getInstance().getApplicationContext();
        File dbFile = context.getDatabasePath(getDbName());

        return dbFile.delete();
    }

    /**
     * Depth-first removal: children are deleted before their directory because a directory must be
     * empty before File.delete can remove it.
     */
    public static void deleteMediaFilesForUser(File f) {
        if (f.isDirectory()) {
            File[] childFiles = f.listFiles();
            for (File child : childFiles) {
                deleteMediaFilesForUser(child);
            }
        }
        f.delete();
    }

    /**
     * Finds records that have a local parent (PARENT_ID above 0) but no parent server id
     * (PARENT_SERVER_ID is 0) and are not lookups. Each result carries only its id, page id and
     * parent id, plus an internal index that counts from 0 in cursor order. The parent page id,
     * parent element id and parent server id are left for the helpers below to fill in.
     */
    public static List<ZCDataRecord> getOrphanedRecordUsingParentId(SQLiteDatabase db) {
        List<ZCDataRecord> orphanedRecords = new ArrayList<>();
        // All three selection values are "0", used as PARENT_ID>0, PARENT_SERVER_ID=0 and
        // IS_LOOKUP=0.
        Cursor cursor = db.query("ZCDataRecord", new String[]{"ID, PAGE_ID, PARENT_ID"},
                "PARENT_ID>? AND PARENT_SERVER_ID=? AND IS_LOOKUP=?",
                new String[]{"0", "0", "0"}, null, null, null);
        // Column indexes are looked up once before the loop instead of once per row.
        int recordIdColumnIndex = cursor
                .getColumnIndex("ID");
        int pageIdColumnIndex = cursor
                .getColumnIndex("PAGE_ID");
        int parentIdColumnIndex = cursor
                .getColumnIndex("PARENT_ID");


        int index = 0;
        while (cursor.moveToNext()) {

            Long recordId = cursor.getLong(recordIdColumnIndex);
            Long pageId = cursor.getLong(pageIdColumnIndex);
            Long parentId = cursor.getLong(parentIdColumnIndex);

            ZCDataRecord dataRecord = new ZCDataRecord(recordId);
            dataRecord.setPageId(pageId);
            dataRecord.setParentId(parentId);

            // The index follows cursor order: three matching rows get indexes 0, 1 and 2.
            dataRecord.setmInternalIndex(index);
            orphanedRecords.add(dataRecord);
            index++;
        }
        //close the cursor
        cursor.close();
        return orphanedRecords;
    }

    /**
     * Changes the key of the open writable database in place; the caller must close the handle
     * afterwards so later opens use the new key.
     */
    public static void rekeyEncryptedDatabase(String newPassword) {
        SQLiteDatabase db = null;
        // The rekey runs on the application's current writable connection, which must already be
        // open with the old key.
        db = EMApplication.getInstance().getWriteableDatabase();
        // Quotes in the password are doubled so they stay inside the SQL string literal
        String escapedPassword = newPassword == null ? null : newPassword.replace("'", "''");
        db.rawExecSQL("PRAGMA rekey='" + escapedPassword + "'");
        // The new password is recorded as the last good one only after the rekey statement returns
        // without an exception.
        EMApplication.getInstance().setLastGoodPassword(newPassword);
    }

    /**
     * For each record, finds ZCElement rows whose DATA_SIZE equals the record's page id and whose
     * PAGE_ID equals its parent page id. The ID of such a row becomes the record's parent element
     * id. It reads the parent page id, so setParentPageIdForRecordsMissingParentElementId must run
     * on the same list first.
     */
    public static void setElementIdForRecordsMissingParentElementId(SQLiteDatabase db, List<ZCDataRecord> orphanRecords) {

        String[] projection = {
                "ID"
        };

        for(ZCDataRecord dataRecord : orphanRecords) {
            String selectionEl = "DATA_SIZE=? AND PAGE_ID=?";
            // The first argument binds DATA_SIZE and the second binds PAGE_ID, matching the order
            // of the placeholders above.
            String[] selectionArgsEl = {String.valueOf(dataRecord.getPageId()), String.valueOf(dataRecord.getParentPageId())};

            Cursor elementCursor = db.query(
                    "ZCElement",  // The table to query
                    projection,             // The array of columns to return (pass null to get all)
                    selectionEl,            // The columns for the WHERE clause
                    selectionArgsEl,        // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    null                    // The sort order
            );

            // When several elements match, each one overwrites the last, so the final row in
            // cursor order wins; with no match the record is left unchanged.
            while(elementCursor.moveToNext()) {
                long elementId = elementCursor.getLong(elementCursor.getColumnIndexOrThrow("ID"));
                dataRecord.setParentElementId(elementId);
            }
            // Each cursor is closed inside the loop, so only one cursor is open at a time even for
            // long lists.
            elementCursor.close();
        }
    }

    /**
     * Looks up each record's parent row by PARENT_ID and copies that row's SERVER_ID onto the
     * record as its parent server id; records whose parent row is missing keep their current
     * value.
     */
    public static void setParentServerId(SQLiteDatabase db, List<ZCDataRecord> orphanRecords) {

        String[] projection = {
                "SERVER_ID"
        };

        for(ZCDataRecord dataRecord : orphanRecords) {
            String selectionEl = "ID=?";
            String[] selectionArgsEl = {String.valueOf(dataRecord.getParentId())};

            Cursor parentCursor = db.query(
                    "ZCDataRecord",  // The table to query
                    projection,             // The array of columns to return (pass null to get all)
                    selectionEl,            // The columns for the WHERE clause
                    selectionArgsEl,        // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    null                    // The sort order
            );

            while(parentCursor.moveToNext()) {
                // A parent row with a NULL SERVER_ID is read by getLong as 0.
                long serverId = parentCursor.getLong(parentCursor.getColumnIndex("SERVER_ID"));
                dataRecord.setParentServerId(serverId);
            }
            parentCursor.close();
        }
    }

    /**
     * Looks up each record's parent row by PARENT_ID and copies its PAGE_ID onto the record;
     * setElementIdForRecordsMissingParentElementId depends on this value.
     */
    public static void setParentPageIdForRecordsMissingParentElementId(SQLiteDatabase db, List<ZCDataRecord> orphanRecords) {

        String[] projection = {
                "PAGE_ID"
        };

        for(ZCDataRecord dataRecord : orphanRecords) {
            String selectionEl = "ID=?";
            String[] selectionArgsEl = {String.valueOf(dataRecord.getParentId())};

            Cursor parentCursor = db.query(
                    "ZCDataRecord",  // The table to query
                    projection,             // The array of columns to return (pass null to get all)
                    selectionEl,            // The columns for the WHERE clause
                    selectionArgsEl,        // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    null                    // The sort order
            );

            while(parentCursor.moveToNext()) {
                long pageId = parentCursor.getLong(parentCursor.getColumnIndex("PAGE_ID"));
                dataRecord.setParentPageId(pageId);
            }
            parentCursor.close();
        }
    }

    /**
     * Check if database file exists using db name
     */
    public boolean databaseFileExists() {
        // Uses the cached static name, so it reflects the last dataDbName call rather than the
        // current username.
        return databaseFileExists(getDbName());
    }

    /**
     * Get the database version for a given type
     *
     * @param db   Database
     * @param type Version type
     * @return Version
     */
    public int getVersion(SQLiteDatabase db, String type) {
        // The result stays 0 when no row exists for the type, so a type that was never set reads
        // as version 0.
        int version = 0;
        // ZCVersion is created by the version 5 migration step; TYPE is its primary key, so at
        // most one row matches and LIMIT 1 only stops the scan early.
        Cursor c = db.rawQuery("SELECT VERSION FROM ZCVersion WHERE TYPE=? LIMIT 1", new String[]{type});
        try {
            if (c.moveToFirst()) {
                version = c.getInt(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        ZLog.i(LOG_TAG_UPDATE, "Get version for " + type + " = " + version);
        return version;
    }

    /**
     * Index the database if the database index version is < 1.
     */
    public void indexDatabase() {
        // Runs on the application's shared writable connection, which must already be open.
        SQLiteDatabase db = EMApplication.getInstance().getWriteableDatabase();
        indexDatabase(db);
    }

    /**
     * Initialize database.
     */
    public boolean initializeDatabase() {
        // Never changes, so the method returns true on every path.
        boolean initialized = true;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Read before the early return so it is ready for the first-open path below.
        String allowedPassword = sharedPref.getString("password", "");

        // An already open writable handle means the database was set up earlier, so nothing is
        // reopened.
        if (EMApplication.getInstance().getWriteableDatabase() != null) {
            return initialized;
        }

        // Calling dataDbName refreshes the static cached name, which databaseFileExists reads on
        // the next line; without it the check could test a different user's file.
        String dbName = dataDbName();

        if (!databaseFileExists()) {
            // For a file that does not exist yet, the stored password becomes the last good
            // password, since a new file will be created under it.
            EMApplication.getInstance().setLastGoodPassword(allowedPassword);
        }

        if (allowedPassword != null) {

            // Only the password condition guards the reopen; the name and password arguments are
            // passed along.
            initializeDatabaseWithName(dbName, allowedPassword, null);
        }

        return initialized;
    }

    /**
     * Closes any current handle and asks the application to open it again, so the next connection
     * picks up the current file name and key; returns true.
     */
    public boolean initializeDatabaseWithName(String dbName, String oldPassword, String newPassword) {

        EMApplication.getInstance().closeDatabase();
        EMApplication.getInstance().openDatabase(true);
        return true;
    }


    public boolean rekeyDatabase() {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);

        // The new password comes from default preferences, where the settings screen is expected
        // to have stored it already.
        final String newPassword = sharedPref.getString("password", "");
        String dbName = dataDbName();

        // Only the encrypted build keys the file: PRAGMA rekey on a connection opened with the last
        // good password, then the handles are closed so they reopen with the new key.
        if (newPassword != null && EMApplication.getInstance().isAppEs() && EMApplication.getInstance().getLastGoodPassword() != null) {
            rekeyEncryptedDatabase(newPassword);
            // Closing after the rekey forces the next open to use the new key instead of reusing
            // the old connection.
            EMApplication.getInstance().closeDatabase();
        }
        // Runs on every path, so a later open uses this password even when no rekey took place.
        EMApplication.getInstance().setLastGoodPassword(newPassword);
        return true;
    }

    /**
     * Set the database version for a given type
     *
     * @param db   Database
     * @param type Version type
     * @param v    Version
     */
    public void setVersion(SQLiteDatabase db, String type, int v) {
        // TYPE is the primary key of ZCVersion, so REPLACE overwrites the existing row for the
        // type instead of adding a second one.
        ContentValues values = new ContentValues();
        values.put("TYPE", type);
        // Stored as text, but the INTEGER column affinity converts a numeric string such as "1"
        // back to the integer 1, which getVersion reads with getInt.
        values.put("VERSION", Integer.toString(v));
        db.insertWithOnConflict("ZCVersion", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        ZLog.i(LOG_TAG_UPDATE, "Set version " + v + " for " + type);
    }

    /**
     * Index the database for performance.
     *
     * @param db
     */
    public void indexDatabase(SQLiteDatabase db) {
        // Stored index version: 0 when no row exists or the index statements have never run.
        int version = getVersion(db, "DATABASE_INDEX_VERSION");
        int newVersion = 0;
        // The pre-increment turns newVersion into 1 for this comparison; a later index step would
        // add another "version < ++newVersion" block so that each step runs once.
        if (version < ++newVersion) {
            ZLog.i(LOG_TAG_UPDATE, "Running version " + newVersion + " SQL indexing statements");
            // IF NOT EXISTS makes each statement harmless to repeat if the version row was lost
            // after the indexes were built.
            db.execSQL("CREATE INDEX IF NOT EXISTS ZCDataRecord_idx1 ON ZCDataRecord (PARENT_ID, PAGE_ID, PARENT_ELEMENT_ID)");
            db.execSQL("CREATE INDEX IF NOT EXISTS ZCDataRecord_idx2 ON ZCDataRecord (PAGE_ID, SERVER_ID)");
            db.execSQL("CREATE INDEX IF NOT EXISTS ZCDataField_idx1 ON ZCDataField (RECORD_ID, ELEMENT_ID)");
            db.execSQL("CREATE INDEX IF NOT EXISTS ZCDataField_idx2 ON ZCDataField (PAGE_ID, ELEMENT_ID)");
        }
        // Runs even when no statement ran, so it rewrites 1 over 1; for example stored 0 builds
        // the indexes and writes 1, and a later call reads 1, skips them and writes 1 again.
        setVersion(db, "DATABASE_INDEX_VERSION", newVersion);
    }

    /**
     * Check if a database file exists
     */
    public boolean databaseFileExists(String dbName) {
        // Same check as databaseFilePresent, but available on an instance.
        File dbFile = EMApplication.getInstance().getApplicationContext()
                .getDatabasePath(dbName);
        return dbFile.exists();
    }

    public static String getDbName() {
        // Returns null until dataDbName has run at least once in the process.
        return sDbName;
    }

    /**
     * Check whether the database index version is at least 1.
     */
    public boolean isDatabaseIndexUpdated() {
        // Reads through the application's open database, so it must not be called before that
        // database is opened.
        return getVersion(EMApplication.getInstance().getDatabase(), "DATABASE_INDEX_VERSION") >= 1;
    }

    /**
     * Reads the single ZCCompanyInfo row with ID 1 into ContentValues keyed by column name. It
     * returns an empty set when the row is missing, when NAME is NULL, or when the query throws.
     * The version 7 migration calls it just before dropping the table, so it reads columns added
     * by the version 1 and version 4 steps.
     */
    public ContentValues loadCompanyInfo(SQLiteDatabase database) {

        ContentValues companyInfoValues = new ContentValues();

        // Cursor positions follow this order, so indexes in the reads below must shift if a column
        // is inserted or removed here.
        String[] projection = {"VERSION",
                "NAME",
                "TITLE",
                "FAQURL",
                "FAQFILEPATH",
                "HOMEMESSAGEURL",
                "HOMEMESSAGEFILEPATH",
                "BACKGROUND",
                "BACKGROUNDLANDSCAPE",
                "APPBACKGROUND",
                "APPBACKGROUND2",
                "DONEBUTTON",
                "SYNCBUTTON",
                "BASE_COLOR",
                "TOP_TEXT_COLOR",
                "TEXT_COLOR",
                "TEXT_HL_COLOR",
                "APP_IDLE_TIMEOUT",
                "RSA_PUB_KEY",
                "LOGIN_FAIL_COUNT",
                "DROPBOX_ACCESS_TOKEN",
                "DROPBOX_TOKEN_SECRET",
                "RECORDS_DOWNLOAD_SIZE",
                "LOCATION_UPDATE_IN_METERS",
                "PROFILE_ID",
                "SERVER_ID",
                "OLD_SERVER_ID_LIST"
        };

        Cursor cursor = null;

        try {
            String selection = "ID=?";
            String[] selectionArgs = new String[]{Long.toString(1L)};

            cursor = database.query("ZCCompanyInfo",  // The table to query
                    projection,             // The array of columns to return (pass null to get all)
                    selection,                  // The columns for the WHERE clause
                    selectionArgs,              // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    null               // The sort order
            );

            // With no row, for example on a freshly created database where the table is still
            // empty, the empty set is returned.
            if (cursor != null && cursor.getCount() > 0) {
                // A matching company found.
                if (cursor.moveToFirst()) {
                    // Index 1 is NAME; a row without a name is treated as having no company data
                    // at all.
                    String companyName = cursor.getString(1);
                    if (companyName == null) {
                        return companyInfoValues;
                    }
                    companyInfoValues.put("VERSION", cursor.getInt(0));
                    companyInfoValues.put("NAME", cursor.getString(1));
                    companyInfoValues.put("TITLE", cursor.getString(2));
                    companyInfoValues.put("FAQURL", cursor.getString(3));
                    companyInfoValues.put("FAQFILEPATH", cursor.getString(4));
                    companyInfoValues.put("HOMEMESSAGEURL", cursor.getString(5));
                    companyInfoValues.put("HOMEMESSAGEFILEPATH", cursor.getString(6));
                    companyInfoValues.put("BACKGROUND", cursor.getBlob(7));
                    companyInfoValues.put("BACKGROUNDLANDSCAPE", cursor.getBlob(8));
                    companyInfoValues.put("APPBACKGROUND", cursor.getBlob(9));
                    companyInfoValues.put("APPBACKGROUND2", cursor.getBlob(10));
                    // SYNCBUTTON is index 12 and DONEBUTTON index 11, matching the projection even
                    // though they are put here in reverse order.
                    companyInfoValues.put("SYNCBUTTON", cursor.getBlob(12));
                    companyInfoValues.put("DONEBUTTON", cursor.getBlob(11));
                    companyInfoValues.put("BASE_COLOR", cursor.getString(13));
                    companyInfoValues.put("TOP_TEXT_COLOR", cursor.getString(14));
                    companyInfoValues.put("TEXT_COLOR", cursor.getString(15));
                    companyInfoValues.put("TEXT_HL_COLOR", cursor.getString(16));
                    // APP_IDLE_TIMEOUT is declared REAL, so getInt truncates any fractional part,
                    // for example 2.5 becomes 2.
                    companyInfoValues.put("APP_IDLE_TIMEOUT", cursor.getInt(17));
                    companyInfoValues.put("RSA_PUB_KEY", cursor.getString(18));
                    companyInfoValues.put("LOGIN_FAIL_COUNT", cursor.getInt(19));

                    companyInfoValues.put("DROPBOX_ACCESS_TOKEN", cursor.getString(20));
                    companyInfoValues.put("DROPBOX_TOKEN_SECRET", cursor.getString(21));
                    companyInfoValues.put("RECORDS_DOWNLOAD_SIZE", cursor.getInt(22));
                    companyInfoValues.put("LOCATION_UPDATE_IN_METERS", cursor.getInt(23));
                    companyInfoValues.put("PROFILE_ID", cursor.getLong(24));
                    companyInfoValues.put("SERVER_ID", cursor.getString(25));
                    companyInfoValues.put("OLD_SERVER_ID_LIST", cursor.getString(26));

                }
            }
        } catch (Exception e) {
            // If a read throws partway through, the values already put are still returned, so the
            // set can be partial.
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor on every path, including the early returns
            // inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }

        return companyInfoValues;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // getDbName holds the name computed when this helper was constructed.
        ZLog.d(LOG_TAG, "Creating database for: " + getDbName());

        // First, create the initial database tables
        ZLog.i(LOG_TAG_UPDATE, "Creating database version " + 16);
        // Base tables only; every later column and table, including ZCVersion and the data record
        // parent columns, comes from the upgrade steps.
        db.execSQL("CREATE TABLE ZCDataField ( "
                + "ID INTEGER PRIMARY KEY NOT NULL , "
                + "PAGE_ID INTEGER, "
                + "ELEMENT_ID INTEGER, "
                + "RECORD_ID INTEGER, "
                + "FIELD_TYPE INTEGER, "
                + "VALUE_TXT TEXT, "
                + "VALUE_NUM REAL )");

        db.execSQL("CREATE TABLE ZCDataFieldBlob"
                + " (DATA_FIELD_ID INTEGER PRIMARY KEY NOT NULL ,"
                + "VALUE_BLOB BLOB)");

        db.execSQL("CREATE TABLE ZCDataRecord"
                + " (ID INTEGER PRIMARY KEY NOT NULL ,"
                + "PAGE_ID INTEGER,"
                + "CREATED_DATE real,"
                + "MODIFIED_DATE real,"
                + "NAME TEXT, "
                + "UPLOADSTATUS INTEGER, "
                + "IS_DRAFT INTEGER)");

        db.execSQL("CREATE TABLE ZCElement"
                + " (ID integer PRIMARY KEY ,"
                + "PAGE_ID integer,"
                + "NAME text,"
                + "DESCRIPTION text,"
                + "VERSION integer,"
                + "CREATED_DATE real,"
                + "CREATED_BY text,"
                + "MODIFIED_DATE real,"
                + "MODIFIED_BY text,"
                + "COLUMN_NAME text,"
                + "DATA_TYPE integer,"
                + "DATA_SIZE integer,"
                + "WIDGET_TYPE text,"
                + "LABEL text,"
                + "UNIT_OF_MEASUREMENT text,"
                + "SORT_ORDER integer,"
                + "OPTION_LIST_ID integer,"
                + "DEFAULT_VALUE text,"
                + "LOW_VALUE text,"
                + "HIGH_VALUE text,"
                + "IS_NOTABLE integer,"
                + "IS_REQUIRED integer,"
                + "IS_CONDITIONAL integer,"
                + "CONDITIONAL_ELEMENT_ID integer,"
                + "CONDITION_VALUE text,"
                + "IS_SERVER_VALIDATE integer,"

                + "CLIENT_VALIDATION text,"
                + "IS_DISABLED integer,"
                + "REFERENCE_ID_1 text,"
                + "REFERENCE_ID_2 text,"
                + "REFERENCE_ID_3 text,"
                + "REFERENCE_ID_4 text,"
                + "REFERENCE_ID_5 text)");

        // Quoted and backquoted column names are plain identifiers to SQLite, so the columns are
        // named OPTION_LIST_ID, NAME and so on.
        db.execSQL("CREATE TABLE ZCOptionList ( '"
                + "OPTION_LIST_ID' integer primary key, "
                + "`NAME` text, "
                + "`VERSION` integer, "
                + "'IS_LOCKED' integer, "
                + "`CREATED_DATE` real, "
                + "`CREATED_BY` text, "
                + "`MODIFIED_DATE` real, "
                + "`MODIFIED_BY` text, "
                + "'IS_DOWNLOADABLE' integer )");

        db.execSQL("CREATE TABLE ZCOptions ( '"
                + "OPTION_ID' integer primary key, "
                + "'OPTION_LIST_ID' integer, "
                + "`KEY_VALUE` text, "
                + "`LABEL` integer, "
                + "'SORT_ORDER' integer, "
                + "'IS_DISABLED' integer )");

        db.execSQL("CREATE TABLE ZCPage"
                + " (ID integer PRIMARY KEY ,"
                + "NAME text,"
                + "DESCRIPTION text,"
                + "VERSION integer,"
                + "CREATED_DATE real,"
                + "CREATED_BY text,"
                + "MODIFIED_DATE real,"
                + "MODIFIED_BY text,"
                + "IS_DISABLED integer,"
                + "REFERENCE_ID_1 text,"
                + "REFERENCE_ID_2 text,"
                + "REFERENCE_ID_3 text,"
                + "REFERENCE_ID_4 text,"
                + "REFERENCE_ID_5 text,"
                + "IS_LOCKED integer,"
                + "ICON BLOB)");

        // Replaying all upgrade steps from 0 gives a new install the same schema as an upgraded
        // one and also runs the version 1 indexing at the end.
        onUpgrade(db, 0, 16);

    }

    // This is needed so that we can run a "PRAGMA foreign_keys = ON" statement
    @Override
    public void onOpen(SQLiteDatabase db) {
        ZLog.i(LOG_TAG_UPDATE, "Opening database");
        super.onOpen(db);
        db.execSQL("PRAGMA foreign_keys=ON");
    }

    /**
     * IMPORTANT: When adding new _versions supply the appropriate upgrade scripts for lower versions.
     * This method gets called whenever the database gets upgraded.
     *
     * @param db         SQLiteDatabase
     * @param oldVersion The old database version
     * @param newVersion The new database version
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Each step below runs when oldVersion is below its number, in ascending order; newVersion
        // is not consulted. For example, upgrading from 13 runs the 14, 15 and 16 steps, and
        // onCreate's call with 0 runs every step.
        ZLog.d(LOG_TAG_UPDATE, "Upgrading database from version " + oldVersion + " to version " + newVersion);

        if (oldVersion < 1) {
            ZLog.i(LOG_TAG_UPDATE, "Running version 1 SQL statements");

            // This step covers the whole schema history up to version 1, so its statements depend
            // on each other's order, such as ADD COLUMN LABEL before the UPDATE that copies NAME
            // into it.
            db.execSQL("ALTER TABLE ZCPage ADD COLUMN SORT_ORDER INTEGER");
            db.execSQL("ALTER TABLE ZCElement ADD COLUMN DYNAMIC_VALUE TEXT");
            db.execSQL("CREATE TABLE ZCElementDependency (PARENT_ELEMENT_ID INTEGER NOT NULL , NOTIFY_ELEMENT_ID INTEGER NOT NULL )");
            db.execSQL("ALTER TABLE ZCElement ADD COLUMN ATTACHMENT_LINK TEXT");
            db.execSQL("ALTER TABLE ZCDataRecord ADD COLUMN CREATED_LOCATION TEXT");
            db.execSQL("ALTER TABLE ZCDataRecord ADD COLUMN MODIFIED_LOCATION TEXT");
            db.execSQL("ALTER TABLE ZCPage ADD COLUMN LABEL TEXT");
            db.execSQL("UPDATE ZCPage SET LABEL=NAME");
            // SQLite's ALTER TABLE cannot change a column type, so ZCOptions is copied to a
            // temporary table, dropped and recreated with LABEL as text, and then filled back.
            db.execSQL("CREATE TEMPORARY TABLE TMPTABLE ('OPTION_ID' integer primary key, 'OPTION_LIST_ID' integer, 'KEY_VALUE' text, 'LABEL' text, 'SORT_ORDER' integer, 'IS_DISABLED' integer)");
            // SELECT * copies by column position, which works because the temporary table lists
            // the columns in the same order as the original.
            db.execSQL("INSERT INTO TMPTABLE SELECT * FROM ZCOptions");
            db.execSQL("DROP TABLE ZCOptions");
            db.execSQL("CREATE TABLE ZCOptions ('OPTION_ID' integer primary key, 'OPTION_LIST_ID' integer, 'KEY_VALUE' text, 'LABEL' text, 'SORT_ORDER' integer, 'IS_DISABLED' integer)");
            db.execSQL("INSERT INTO ZCOptions SELECT * FROM TMPTABLE");
            db.execSQL("DROP TABLE TMPTABLE");
            db.execSQL("ALTER TABLE ZCDataRecord ADD COLUMN PARENT_ID INTEGER");
            db.execSQL("ALTER TABLE ZCDataRecord ADD COLUMN PARENT_SERVER_ID INTEGER");
            db.execSQL("ALTER TABLE ZCPage ADD COLUMN IS_SUB INTEGER");
            // ZCCompanyInfo begins with only a few columns; most of the ones loadCompanyInfo reads
            // are added further down and in the version 4 step.
            db.execSQL("CREATE TABLE ZCCompanyInfo ('ID' integer primary key, 'VERSION' integer, 'NAME' text, 'TITLE' text, 'FAQURL' text, 'HOMEMESSAGEURL' text, 'HOMEMESSAGEFILEPATH' text, 'BACKGROUND' blob)");
            db.execSQL("ALTER TABLE ZCDataRecord ADD COLUMN PARENT_ELEMENT_ID INTEGER");
            db.execSQL("ALTER TABLE ZCOptions ADD COLUMN CONDITION_VALUE text");
            db.execSQL("ALTER TABLE ZCDataRecord ADD COLUMN SERVER_ID INTEGER");
            db.execSQL("ALTER TABLE ZCDataRecord ADD COLUMN IS_FROM_SERVER INTEGER");
            db.execSQL("ALTER TABLE ZCOptionList ADD COLUMN REFERENCE_ID text");
            db.execSQL("ALTER TABLE ZCOptions ADD COLUMN JUMP_OPTION_LIST_ID INTEGER");
            db.execSQL("ALTER TABLE ZCOptions ADD COLUMN JUMP_OPTION_LIST_INDEX INTEGER");
            db.execSQL("ALTER TABLE ZCElement ADD COLUMN IS_READONLY INTEGER");
            db.execSQL("ALTER TABLE ZCCompanyInfo ADD COLUMN FAQFILEPATH text");
            db.execSQL("CREATE TABLE ZCRecordPostProcessing (RECORD_ID INTEGER NOT NULL , ACTION TEXT NOT NULL )");
            db.execSQL("ALTER TABLE ZCPage ADD COLUMN LAST_RECORD_DATE REAL");
            db.execSQL("ALTER TABLE ZCElement ADD COLUMN VALIDATION_MESSAGE TEXT");
            db.execSQL("ALTER TABLE ZCCompanyInfo ADD COLUMN BACKGROUNDLANDSCAPE BLOB");
            db.execSQL("CREATE TABLE ZCUser ('ID' integer primary key, 'USERNAME' text NOT NULL, 'PROFILE_ID' integer NOT NULL, 'IS_ACTIVE' integer NOT NULL )");
            db.execSQL("CREATE TABLE ZCUserPage ('ID' integer primary key, 'USERID' integer NOT NULL, 'PAGEID' integer NOT NULL, 'IS_COLLECT' integer NOT NULL, 'IS_VIEW' integer NOT NULL)");
            db.execSQL("ALTER TABLE ZCCompanyInfo ADD COLUMN APPBACKGROUND BLOB");
            db.execSQL("ALTER TABLE ZCCompanyInfo ADD COLUMN APPBACKGROUND2 BLOB");
            db.execSQL("ALTER TABLE ZCCompanyInfo ADD COLUMN DONEBUTTON BLOB");
            db.execSQL("ALTER TABLE ZCCompanyInfo ADD COLUMN SYNCBUTTON BLOB");
            db.execSQL("ALTER TABLE ZCCompanyInfo ADD COLUMN BASE_COLOR text");
            db.execSQL("ALTER TABLE ZCCompanyInfo ADD COLUMN TOP_TEXT_COLOR text");
            db.execSQL("ALTER TABLE ZCCompanyInfo ADD COLUMN TEXT_COLOR text");
            db.execSQL("ALTER TABLE ZCCompanyInfo ADD COLUMN TEXT_HL_COLOR text");
            db.execSQL("ALTER TABLE ZCDataRecord ADD COLUMN IS_LOOKUP INTEGER");
            // SQLite table names are case-insensitive, so ZCPAGE is the ZCPage table.
            db.execSQL("ALTER TABLE ZCPAGE ADD COLUMN IS_LOOKUP INTEGER");
            db.execSQL("ALTER TABLE ZCElement ADD COLUMN SMART_TBL_SEARCH text");
            db.execSQL("ALTER TABLE ZCElement ADD COLUMN SMART_TBL_SEARCH_COL text");
            db.execSQL("ALTER TABLE ZCPage ADD COLUMN PAGE_JAVASCRIPT text");
            db.execSQL("ALTER TABLE ZCDataRecord ADD COLUMN PAGE_JAVASCRIPT text");
            db.execSQL("ALTER TABLE ZCCompanyInfo ADD COLUMN APP_IDLE_TIMEOUT REAL");
            db.execSQL("ALTER TABLE ZCCompanyInfo ADD COLUMN LOGIN_FAIL_COUNT INTEGER");
            db.execSQL("ALTER TABLE ZCCompanyInfo ADD COLUMN RSA_PUB_KEY text");
            db.execSQL("ALTER TABLE ZCElement ADD COLUMN IS_ENCRYPT text");
            db.execSQL("ALTER TABLE ZCElement ADD COLUMN IS_HIDE_TYPING text");
            db.execSQL("ALTER TABLE ZCUser ADD COLUMN HEARTBEAT text");
            db.execSQL("ALTER TABLE ZCOptionList ADD COLUMN OPTION_ICONS_URL text");
            db.execSQL("ALTER TABLE ZCOptions ADD COLUMN ICON BLOB");
            db.execSQL("ALTER TABLE ZCElement ADD COLUMN LABEL_ICON BLOB");
            db.execSQL("ALTER TABLE ZCPage ADD COLUMN LABEL_ICONS_URL text");
            db.execSQL("ALTER TABLE ZCPage ADD COLUMN PAGE_TYPE integer");
            db.execSQL("ALTER TABLE ZCUserPage ADD COLUMN IS_CREATE_TICKET integer");
            db.execSQL("ALTER TABLE ZCUserPage ADD COLUMN IS_SERVICE_TICKET integer");
            db.execSQL("ALTER TABLE ZCCompanyInfo ADD COLUMN DROPBOX_ACCESS_TOKEN text");
            db.execSQL("ALTER TABLE ZCCompanyInfo ADD COLUMN DROPBOX_TOKEN_SECRET text");
            db.execSQL("ALTER TABLE ZCElement ADD COLUMN ON_CHANGE text");
            // Here the primary key is declared as a table constraint rather than on the column;
            // for an integer column SQLite treats both forms the same way.
            db.execSQL("CREATE TABLE ZCUserGroup ('ID' integer NOT NULL, 'GROUP_ID' integer NOT NULL, 'USER_ID' integer NOT NULL, PRIMARY KEY (ID) )");
            db.execSQL("CREATE TABLE ZCPageGroup ('ID' integer NOT NULL, 'GROUP_ID' integer NOT NULL, 'PAGE_ID' integer NOT NULL, PRIMARY KEY (ID) )");
            db.execSQL("ALTER TABLE ZCUser ADD COLUMN IS_GROUP INTEGER");
            db.execSQL("ALTER TABLE ZCCompanyInfo ADD COLUMN RECORDS_DOWNLOAD_SIZE INTEGER");
            db.execSQL("ALTER TABLE ZCCompanyInfo ADD COLUMN LOCATION_UPDATE_IN_METERS INTEGER");
            db.execSQL("ALTER TABLE ZCElement ADD COLUMN IS_ACTION integer");
            db.execSQL("ALTER TABLE ZCElement ADD COLUMN KEYBOARD_TYPE integer");
            db.execSQL("ALTER TABLE ZCElement ADD COLUMN DYNAMIC_LABEL text");
            db.execSQL("CREATE TABLE ZCPageLabel ('PAGE_ID' integer NOT NULL, 'LANG_CODE' text NOT NULL, 'LABEL' text, PRIMARY KEY (PAGE_ID, LANG_CODE) )");
            db.execSQL("CREATE TABLE ZCElementLabel ('PAGE_ID' integer NOT NULL, 'ELEMENT_ID' integer NOT NULL, " +
                    "'LANG_CODE' text NOT NULL, 'LABEL' text, 'CONDITION' text, PRIMARY KEY(PAGE_ID, ELEMENT_ID, LANG_CODE))");
            db.execSQL("CREATE TABLE ZCOptionsLabel ('OPTION_ID' integer NOT NULL, 'OPTION_LIST_ID' integer NOT NULL, " +
                    "'LANG_CODE' text NOT NULL, 'LABEL' text, PRIMARY KEY(OPTION_LIST_ID, OPTION_ID, LANG_CODE) )");
        }
        if (oldVersion < 2) {
            ZLog.d(LOG_TAG_UPDATE, "Running version 2 SQL statements");
            db.execSQL("ALTER TABLE ZCDataRecord ADD COLUMN JAVASCRIPT_STATE TEXT");
        }
        if (oldVersion < 3) {
            ZLog.d(LOG_TAG_UPDATE, "Running version 3 SQL statements");
            db.execSQL("ALTER TABLE ZCUser ADD COLUMN FIRSTNAME TEXT");
            db.execSQL("ALTER TABLE ZCUser ADD COLUMN LASTNAME TEXT");
            db.execSQL("ALTER TABLE ZCUser ADD COLUMN EMAIL TEXT");
        }
        if (oldVersion < 4) {
            ZLog.d(LOG_TAG_UPDATE, "Running version 4 SQL statements");
            db.execSQL("ALTER TABLE ZCCompanyInfo ADD COLUMN BUTTON_TEXT_COLOR TEXT");
            db.execSQL("ALTER TABLE ZCCompanyInfo ADD COLUMN SHOW_SUBMIT_BUTTON INTEGER");
            db.execSQL("ALTER TABLE ZCCompanyInfo ADD COLUMN ENABLE_BUTTON_TEXT_COLOR INTEGER");
            db.execSQL("ALTER TABLE ZCCompanyInfo ADD COLUMN DROPBOX_USER_ID TEXT");
            db.execSQL("ALTER TABLE ZCCompanyInfo ADD COLUMN PROFILE_ID INTEGER");
            db.execSQL("ALTER TABLE ZCCompanyInfo ADD COLUMN SERVER_ID TEXT");
            db.execSQL("ALTER TABLE ZCCompanyInfo ADD COLUMN OLD_SERVER_ID_LIST TEXT");

            // Every existing company row gets version 0 along with the new columns.
            db.execSQL("UPDATE ZCCompanyInfo SET VERSION = 0");
        }
        if (oldVersion < 5) {
            ZLog.d(LOG_TAG_UPDATE, "Running version 5 SQL statements");

            // Re-create the ZCVersion table with a PRIMARY KEY on TYPE
            db.execSQL("DROP TABLE IF EXISTS ZCVersion");
            db.execSQL("CREATE TABLE ZCVersion ("
                    + "'TYPE' TEXT PRIMARY KEY NOT NULL"
                    + ", 'VERSION' INTEGER NOT NULL)");
        }
        if (oldVersion < 6) {
            ZLog.d(LOG_TAG_UPDATE, "Running version 6 SQL statements");

            ZLog.d(LOG_TAG, "Update DB with STRUCTURE_STATUS status");

            // Update ZCPage Table
            db.execSQL("ALTER TABLE ZCPage ADD COLUMN STRUCTURE_STATUS INTEGER");
            // The format string has no placeholders, so the statement runs unchanged: every
            // existing page row gets 0.
            db.execSQL(String.format(Locale.US, "UPDATE ZCPage SET STRUCTURE_STATUS = 0"));

            // Update ZCOptionList Table
            db.execSQL("ALTER TABLE ZCOptionList ADD COLUMN STRUCTURE_STATUS INTEGER");
            // Existing option lists get 1, unlike pages, which get 0.
            db.execSQL(String.format(Locale.US, "UPDATE ZCOptionList SET STRUCTURE_STATUS = 1"));
        }
        if (oldVersion < 7) {
            ZLog.d(LOG_TAG_UPDATE, "Running version 7 SQL statements");
            ZLog.d(LOG_TAG, "Update existing DB to remove company info table");
            // The company values must be read and handed on before the drop on the next line;
            // reversing the order would lose them.
            ZCCompanyInfo.update(loadCompanyInfo(db));
            db.execSQL("DROP TABLE ZCCompanyInfo");
        }
        if (oldVersion < 8) {
            ZLog.d(LOG_TAG_UPDATE, "Running version 8 SQL statements");
            ZLog.d(LOG_TAG, "Update existing DB to remove and alter ZCDataRecordProcessing table to " +
                    "add foreign key");
            // The table is dropped without copying its rows, so any pending post-processing
            // entries are discarded by this step.
            db.execSQL("DROP TABLE ZCRecordPostProcessing");
            // The foreign key is enforced only on connections where onOpen has turned foreign_keys
            // on.
            db.execSQL("CREATE TABLE ZCRecordPostProcessing (RECORD_ID INTEGER NOT NULL, " +
                    "ACTION TEXT NOT NULL, " +
                    " FOREIGN KEY(RECORD_ID) REFERENCES ZCDataRecord(ID))");
        }
        if (oldVersion < 9) {
            ZLog.d("em2.Databasehelper", "Running version 9 SQL statements");
            ZLog.d(LOG_TAG, "Updating existing DB to add tables for ZCElementAttributes and " +
                    "ZCPageAttributes");
            // The composite key allows one attribute row per element within each page.
            db.execSQL("CREATE TABLE ZCElementAttribute (PAGE_ID INTEGER,"
                    + "ELEMENT_ID INTEGER,"
                    + "ATTRIBUTES TEXT,"
                    + "PRIMARY KEY (PAGE_ID, ELEMENT_ID))");
            db.execSQL("CREATE TABLE ZCPageAttribute (PAGE_ID INTEGER,"
                    + "ATTRIBUTES TEXT,"
                    + "PRIMARY KEY (PAGE_ID))");
        }
        if (oldVersion < 10) {
            // The version 14 step copies this column, so it has to exist before that step runs.
            db.execSQL("ALTER TABLE ZCDataFieldBlob ADD COLUMN DOWNLOAD_URL TEXT");
        }
        if (oldVersion < 11) {
            // Existing user rows get -1 for the new column through the default.
            db.execSQL("ALTER TABLE ZCUser ADD COLUMN VERSION INTEGER Default -1");
        }

        if(oldVersion < 12){
            // A single NULL LABEL value is reused for all three tables; empty-string labels are
            // turned into NULL.
            ContentValues values = new ContentValues(1);
            values.putNull("LABEL");
            db.update(
                    "ZCPageLabel",
                    values,
                    "LABEL = ''",
                    null);

            db.update(
                    "ZCOptionsLabel",
                    values,
                    "LABEL = ''",
                    null);

            db.update(
                    "ZCElementLabel",
                    values,
                    "LABEL = ''",
                    null);

        }
        if(oldVersion<13)
        {
            // NAME is UNIQUE, so inserting a second row with the same name fails.
            db.execSQL("CREATE TABLE ZCServerConfig (ID INTEGER ," +
                    "NAME text UNIQUE NOT NULL," +
                    "VALUE text NOT NULL)");
        }
        if(oldVersion < 14) {
            // recreating ZCDataFieldBlob table
            // dropping old ZCDataFieldBlob table
            db.execSQL("CREATE TABLE ZCDataFieldBlob1 (DATA_FIELD_ID INTEGER NOT NULL,"
                    + "VALUE_BLOB BLOB,"
                    + "DOWNLOAD_URL TEXT,"
                    +"MEDIA_FILE TEXT)");
            // The column list is named because the new table also has MEDIA_FILE, which copied
            // rows leave NULL.
            db.execSQL("INSERT INTO ZCDataFieldBlob1(DATA_FIELD_ID, VALUE_BLOB, DOWNLOAD_URL)" +
                    " SELECT DATA_FIELD_ID, VALUE_BLOB, DOWNLOAD_URL FROM ZCDataFieldBlob");
            db.execSQL("DROP TABLE ZCDataFieldBlob");
            // Renaming the copy gives it the old table name, so the rest of the code keeps using
            // ZCDataFieldBlob.
            db.execSQL("ALTER TABLE ZCDataFieldBlob1 RENAME TO ZCDataFieldBlob");
        }
        if(oldVersion < 15){
            db.execSQL("CREATE TABLE ZCNotificationCenter (ID INTEGER PRIMARY KEY NOT NULL, "
                    + "CONTENT_DATA text, "
                    + "NOTIFICATION_TYPE INTEGER, "
                    + "IS_READ INTEGER, "
                    + "CREATED_DATE real, "
                    + "MODIFIED_DATE real)");

        }
        if(oldVersion < 16){
            // These columns depend on the table created in the version 15 step, so they can only
            // run after it.
            db.execSQL("ALTER TABLE ZCNotificationCenter ADD COLUMN RECORD_ID INTEGER");
            db.execSQL("ALTER TABLE ZCNotificationCenter ADD COLUMN RECORD_STATUS INTEGER");

        }
        // Finally, index the database for performance
        if (oldVersion < 1) {
            // Only new databases, where oldVersion is 0, are indexed here, after the version 5
            // step has created the ZCVersion table that indexDatabase reads and writes; databases
            // upgraded from version 1 or later can be indexed through the public indexDatabase()
            // instead.
            indexDatabase(db);
        }
    }
}
