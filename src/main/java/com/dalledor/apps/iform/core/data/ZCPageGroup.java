/*
 * Maps rows of the ZCPageGroup table, each linking a group ID to a page ID, and adds static
 * helpers that prune the table or check it by ID. An instance holds one row's primary key and its
 * two columns. insertIntoDatabase creates the row and keeps the key that SQLite returns, and load
 * reads the columns back for the current key. The setters mark the object dirty only when a value
 * changes, so save issues an UPDATE only when there is something to write. Writes use the
 * application's writable database; reads use getDatabase.
 */
package com.dalledor.apps.iform.core.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.dalledor.apps.iform.core.EMApplication;

import net.sqlcipher.database.SQLiteDatabase;

public class ZCPageGroup {

    private long _primaryKey;
    private long _groupId;
    private long _pageId;

    private boolean _loaded = false;
    private boolean _dirty = false;

    /**
     * Keeps only the rows whose ID appears in assignedIDs. Each element is appended in its string
     * form, so {3, 7} gives the clause "ID NOT IN (3,7)". A null or empty array deletes every row
     * in the table.
     */
    public static void deletePageGroupsNotAssigned(Object[] assignedIDs) {
        SQLiteDatabase db = EMApplication.getInstance().getWriteableDatabase();
        String whereClause;
        if (assignedIDs != null && assignedIDs.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (Object id : assignedIDs) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(id);
            }
            whereClause = "ID NOT IN (" + sb.toString() + ")";
            db.delete("ZCPageGroup", whereClause, null);
        } else {
            db.delete("ZCPageGroup", null, null);
        }
    }

    /**
     * Returns true when no row with this ID exists, and false once one is stored. The cursor is
     * closed in finally even if moveToFirst throws.
     */
    public static boolean shouldDownloadPageGroup(long id) {
        boolean stored = false;
        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        Cursor cursor = db.rawQuery("SELECT ID FROM ZCPageGroup where ID=?", new String[]{Long.toString(id)});
        try {
            stored = cursor.moveToFirst();
        } finally {
            cursor.close();
        }
        return !stored;
    }

    public void deleteFromDatabase() {
        SQLiteDatabase db = EMApplication.getInstance().getWriteableDatabase();
        db.delete("ZCPageGroup", "ID=?", new String[]{Long.toString(_primaryKey)});
    }

    public void insertIntoDatabase() {
        SQLiteDatabase db = EMApplication.getInstance().getWriteableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("GROUP_ID", _groupId);
        contentValues.put("PAGE_ID", _pageId);
        // SQLiteDatabase.insert returns the new row ID, or -1 when the insert fails, and that
        // value becomes this object's key.
        _primaryKey = db.insert("ZCPageGroup", null, contentValues);
        this._loaded = true;
    }

    public void load() {
        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        Cursor cursor = db.rawQuery("SELECT GROUP_ID, PAGE_ID FROM ZCPageGroup WHERE ID=?", new String[]{Long.toString(_primaryKey)});
        try {
            // When no row matches, the fields keep their previous values, yet the object is still
            // marked loaded and clean.
            if (cursor.moveToFirst()) {
                _groupId = cursor.getLong(0);
                _pageId = cursor.getLong(1);
            }
            _loaded = true;
            _dirty = false;
        } finally {
            cursor.close();
        }
    }

    public void save() {
        if (_dirty) {
            SQLiteDatabase db = EMApplication.getInstance().getWriteableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("GROUP_ID", _groupId);
            contentValues.put("PAGE_ID", _pageId);
            db.update("ZCPageGroup", contentValues, "ID=?", new String[]{Long.toString(_primaryKey)});
            _dirty = false;
        }
        // Cleared on every call, whether or not an UPDATE ran.
        _loaded = false;
    }

    public void setGroupId(long groupId) {
        // Returning early on an equal value means that setting the same ID leaves the object
        // clean, so save writes nothing.
        if (_groupId == groupId) return;
        this._dirty = true;
        this._groupId = groupId;
    }

    public void setPageId(long pageId) {
        if (_pageId == pageId) return;
        this._dirty = true;
        this._pageId = pageId;
    }

    public long getGroupId() {
        return this._groupId;
    }

    public long getPageId() {
        return this._pageId;
    }

    public long getPrimaryKey() {
        return this._primaryKey;
    }
}
