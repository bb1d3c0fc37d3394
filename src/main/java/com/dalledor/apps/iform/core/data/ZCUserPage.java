/*
 * Mirrors one ZCUserPage row linking a page id to a user id with two flags, collect and view, and
 * syncs it with the database through load, insertIntoDatabase, save and deleteFromDatabase. The
 * constructor fixes the primary key, so load can fetch that row; setters mark the object dirty
 * only on a real change, and save writes all four columns back only then. Static helpers prune
 * rows whose ID is outside a given list and report whether an ID is missing locally. Columns here
 * are USERID and PAGEID, without the underscore used in ZCUserGroup.
 */
package com.dalledor.apps.iform.core.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.dalledor.apps.iform.core.EMApplication;

import net.sqlcipher.database.SQLiteDatabase;

public class ZCUserPage {

    /**
     * Key for load, save and deleteFromDatabase; insertIntoDatabase replaces it with the returned
     * row ID, or -1 on failure.
     */
    private long _primaryKey;
    private long _pageId;
    private long _userId;
    private boolean _isView;
    private boolean _isCollect;

    /**
     * Set by load and insertIntoDatabase, cleared by save.
     */
    private boolean _loaded = false;
    /**
     * True after a setter changes a value; load and a successful save reset it.
     */
    private boolean _dirty = false;

    /**
     * Null or empty input wipes the table. Otherwise the elements' string forms become a comma
     * list, e.g. {4, 9, 12} gives "ID NOT IN (4,9,12)", which keeps just those three rows.
     */
    public static void deleteUserPagesNotAssigned(Object[] assignedPages) {

        SQLiteDatabase database = EMApplication.getInstance().getWriteableDatabase();
        if (assignedPages == null || assignedPages.length == 0) {
            database.delete("ZCUserPage", null, null);
        } else {

            StringBuilder ids = new StringBuilder();
            for (Object objectId : assignedPages) {
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(objectId);
            }

            database.delete("ZCUserPage", "ID NOT IN (" + ids.toString() + ")", null);
        }
    }

    public static boolean shouldDownloadUserPage(long userPageId)
    {
        SQLiteDatabase database = EMApplication.getInstance().getDatabase();

        Cursor cursor = database.rawQuery("SELECT ID FROM ZCUserPage where ID=?",
                                          new String[] { Long.toString(userPageId)});
        try {
            // An empty result makes moveToFirst false, so true means no row with this ID exists.
            return !cursor.moveToFirst();
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
    }

    /**
     * Constructor
     * @param primaryKey - the primary key
     */
    public ZCUserPage(long primaryKey)
    {
        _primaryKey = primaryKey;
    }

    public void deleteFromDatabase() {
        SQLiteDatabase database = EMApplication.getInstance().getWriteableDatabase();
        database.delete("ZCUserPage", "ID=?", new String[]{Long.toString(_primaryKey)});
    }

    public void insertIntoDatabase() {

        SQLiteDatabase database = EMApplication.getInstance().getWriteableDatabase();

        ContentValues values = new ContentValues();
        values.put("USERID", _userId);
        values.put("PAGEID", _pageId);
        // Booleans are stored as 1 or 0, which load reads back by comparing with 1.
        values.put("IS_COLLECT", _isCollect);
        values.put("IS_VIEW", _isView);

        // ID is omitted, so the database picks the new key.
        _primaryKey = database.insert("ZCUserPage", null, values);
        _loaded = true;
    }

    public void load() {

        SQLiteDatabase database = EMApplication.getInstance().getDatabase();

        Cursor cursor = database.rawQuery("SELECT USERID, PAGEID, IS_COLLECT, IS_VIEW FROM ZCUserPage WHERE ID=?",
                                          new String[]{Long.toString(_primaryKey)});

        try {
            if (cursor.moveToFirst()) {

                _userId = cursor.getLong(0);
                _pageId = cursor.getLong(1);
                // Any stored value other than 1, including 0 or NULL, reads as false.
                _isCollect = cursor.getInt(2) == 1;
                _isView = cursor.getInt(3) == 1;
            }

            // Even when no row matched, the object ends loaded and clean with its old field
            // values.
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

        // Unchanged objects skip the UPDATE entirely.
        if(_dirty) {

            SQLiteDatabase database = EMApplication.getInstance().getWriteableDatabase();

            ContentValues values = new ContentValues();
            values.put("USERID", _userId);
            values.put("PAGEID", _pageId);
            values.put("IS_COLLECT", _isCollect);
            values.put("IS_VIEW", _isView);

            database.update("ZCUserPage", values, "ID=?", new String[]{Long.toString(_primaryKey)});
            _dirty = false;
        }

        _loaded = false;
    }

    public void setIsCollect(boolean isCollect)
    {
        // Repeating the current value keeps _dirty unchanged; the same pattern holds for every
        // setter below.
        if(_isCollect == isCollect)
            return;

        _dirty = true;
        _isCollect = isCollect;
    }

    public void setIsView(boolean isView)
    {
        if(_isView == isView)
            return;

        _dirty = true;
        _isView = isView;
    }

    public void setPageId(long pageId)
    {
        if(_pageId == pageId)
            return;

        _dirty = true;
        _pageId = pageId;
    }

    public void setUserId(long userId)
    {
        if(_userId == userId)
            return;

        _dirty = true;
        _userId = userId;
    }

    public long getPageId() {
        return _pageId;
    }

    public long getPrimaryKey() {
        return _primaryKey;
    }

    public long getUserId() {
        return _userId;
    }

    public boolean isCollect() {
        return _isCollect;
    }

    public boolean isView() {
        return _isView;
    }
}
