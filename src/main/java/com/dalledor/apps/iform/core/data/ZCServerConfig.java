package com.dalledor.apps.iform.core.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.dalledor.apps.iform.core.EMApplication;

import net.sqlcipher.database.SQLiteDatabase;

import timber.log.Timber;

/**
 * Name/value settings kept in the ZCServerConfig table.
 */
public class ZCServerConfig {

    public static final String TABLE = "ZCServerConfig";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_VALUE = "VALUE";

    /**
     * Delete the configuration rows with the specified name.
     * @param name Configuration name.
     * @return Number of affected rows.
     */
    public static int deleteConfiguration(long name) {
        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        // The long is matched as its decimal text, e.g. 12 matches NAME '12'.
        return db.delete(TABLE, COLUMN_NAME + "=?", new String[]{String.valueOf(name)});
    }


    /**
     * Return the value of the specified configuration.
     * @param name Configuration name.
     * @return The value of the specified configuration, or null if there is none.
     */
    public static String getValueByName(String name) {
        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        Cursor c = db.query(TABLE, new String[]{COLUMN_VALUE},
                COLUMN_NAME + "=?", new String[]{String.valueOf(name)},
                null, null, null);
        try  {

            // Only the first matching row is read. With no ORDER BY, which duplicate comes first
            // is not fixed.
            if(c.moveToFirst()) {
                String value = c.getString(c.getColumnIndex(COLUMN_VALUE));
                return value;
            }
        } finally {
            c.close();
        }
        return null;
    }

    /**
     * Insert a server configuration.
     * @param name Configuration name.
     * @param value Configuration value.
     */
    public static void insertConfiguration(String name, String value) {
        Timber.e("insertConfiguration: "+name+" = "+value);
        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        ContentValues cv = new ContentValues(2);
        cv.put(COLUMN_NAME, name);
        cv.put(COLUMN_VALUE, value);
        // A stored NULL value reads as missing here, so that name takes the insert branch.
        // Otherwise the update rewrites every row carrying that name.
        if (getValueByName(name) == null) {
            long rowId = db.insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            Timber.e("INSERT raw_id: " + rowId);
        } else {
            int rowsUpdated = db.updateWithOnConflict(TABLE, cv, COLUMN_NAME + "=?", new String[]{String.valueOf(name)}, SQLiteDatabase.CONFLICT_REPLACE);
            Timber.e("UPDATE raw_id: " + rowsUpdated);
        }
    }
}
