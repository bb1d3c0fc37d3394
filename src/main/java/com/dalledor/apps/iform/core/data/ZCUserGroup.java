/*
 * Keeps one ZCUserGroup row, which links a group id to a user id, in step with an object whose
 * fields load reads, insertIntoDatabase writes and save pushes back. Setters mark the object dirty
 * only when a value really changes, and save runs an UPDATE keyed by the primary key only in that
 * case. Two static helpers act on the whole table: one deletes rows whose ID is outside a given
 * list, the other reports whether an ID is absent. Reads use getDatabase and writes use
 * getWriteableDatabase on the shared application instance.
 */
package com.dalledor.apps.iform.core.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.dalledor.apps.iform.core.EMApplication;

import net.sqlcipher.database.SQLiteDatabase;

public class ZCUserGroup {

    /**
     * Row ID used as the key by load, save and deleteFromDatabase; insertIntoDatabase replaces it
     * with the value insert returns, which is the new row ID or -1 if the insert fails.
     */
    private long _primaryKey;
    private long _groupId;
    private long _userId;

    /**
     * Set by load and insertIntoDatabase, cleared again by save.
     */
    private boolean _loaded = false;
    /**
     * Raised by a setter that changes a value; load and a successful save reset it.
     */
    private boolean _dirty = false;

    /**
     * A null or empty array deletes every row. Otherwise each element's string form is joined with
     * commas into an IN list, so {3, 7} gives "ID NOT IN (3,7)" and only rows 3 and 7 remain.
     */
    public static void deleteUserGroupsNotAssigned(Object[] assignedGroups) {

        SQLiteDatabase database = EMApplication.getInstance().getWriteableDatabase();
        if (assignedGroups == null || assignedGroups.length == 0) {
            database.delete("ZCUserGroup", null, null);
        } else {

            StringBuilder ids = new StringBuilder();
            for (Object objectId : assignedGroups) {
                // A comma goes before every id except the first.
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(objectId);
            }

            database.delete("ZCUserGroup", "ID NOT IN (" + ids.toString() + ")", null);
        }
    }

    public static boolean shouldDownloadUserGroup(long userGroupId)
    {
        SQLiteDatabase database = EMApplication.getInstance().getDatabase();

        Cursor cursor = database.rawQuery("SELECT ID FROM ZCUserGroup where ID=?", new String[] { Long.toString(userGroupId)});
        try {
             // moveToFirst is false on an empty result, so this returns true exactly when no row
             // has this ID.
             return !cursor.moveToFirst();
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
    }

    public void deleteFromDatabase() {
        SQLiteDatabase database = EMApplication.getInstance().getWriteableDatabase();
        database.delete("ZCUserGroup", "ID=?", new String[]{Long.toString(_primaryKey)});
    }

    public void insertIntoDatabase() {

        SQLiteDatabase database = EMApplication.getInstance().getWriteableDatabase();

        ContentValues values = new ContentValues();
        values.put("GROUP_ID", _groupId);
        values.put("USER_ID", _userId);

        // ID is left out of the values, so the database assigns it.
        _primaryKey = database.insert("ZCUserGroup", null, values);
        _loaded = true;
    }

    public void load() {

        SQLiteDatabase database = EMApplication.getInstance().getDatabase();

        Cursor cursor = database.rawQuery("SELECT GROUP_ID, USER_ID FROM ZCUSerGroup WHERE ID=?", new String[]{Long.toString(_primaryKey)});

        try {
            // With no matching row the fields keep their earlier values, yet the object is still
            // marked loaded and clean.
            if (cursor.moveToFirst()) {

                _groupId = cursor.getLong(0);
                _userId = cursor.getLong(1);
            }

            _loaded = true;
            _dirty = false;
        }
        finally {

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void save()
    {

        // A clean object skips the write, so setters called with unchanged values cost no query.
        if(_dirty) {

            SQLiteDatabase database = EMApplication.getInstance().getWriteableDatabase();

            ContentValues values = new ContentValues();
            values.put("GROUP_ID", _groupId);
            values.put("USER_ID", _userId);

            database.update("ZCUserGroup", values, "ID=?", new String[]{Long.toString(_primaryKey)});
            _dirty = false;
        }

        _loaded = false;
    }

    public void setGroupId(long groupId)
    {
        // Setting the same value leaves _dirty as it was.
        if(_groupId == groupId)
            return;

        _dirty = true;
        _groupId = groupId;
    }

    public void setUserId(long userId)
    {
        if(_userId == userId)
            return;

        _dirty = true;
        _userId = userId;
    }


    public long getGroupId() {
        return _groupId;
    }

    public long getPrimaryKey() {
        return _primaryKey;
    }

    public long getUserId() {
        return _userId;
    }
}
