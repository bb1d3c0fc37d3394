/*
 * Stores each page's dynamic attributes as a single JSON string in a PAGE_ID row of
 * ZCPageAttribute, and reads them back as a list through Gson. insertAttributes writes with
 * CONFLICT_REPLACE, so a conflicting existing row is replaced instead of failing the insert.
 * deleteAttributes removes every row for the page.
 */
package com.dalledor.apps.iform.core.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalledor.apps.apisdk.ResponseObjects.DynamicAttribute;
import com.dalledor.apps.iform.core.EMApplication;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class ZCPageAttribute {

    public static final String TABLE = "ZCPageAttribute";

    public static final String COLUMN_PAGE_ID = "PAGE_ID";
    public static final String COLUMN_ATTRIBUTES = "ATTRIBUTES";

    /**
     * Returns an empty list when the page has no row, and reads only the first row. A null or
     * JSON-null stored value makes Gson return null, which replaces the empty list.
     */
    public static List<DynamicAttribute> getAttributeListForPage(long pageId) {
        List<DynamicAttribute> attributes = new ArrayList<>();
        String filter = COLUMN_PAGE_ID + "=?";
        Cursor cursor = EMApplication.getInstance().getDatabase().query(TABLE, new String[]{COLUMN_ATTRIBUTES}, filter, new String[]{String.valueOf(pageId)}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(COLUMN_ATTRIBUTES);
                String attrStr = cursor.getString(index);
                Gson gson = new Gson();
                attributes = gson.fromJson(attrStr, new TypeToken<List<DynamicAttribute>>() {
                }.getType());

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return attributes;
    }

    /**
     * Returns the new row id, or -1 when the insert fails, as insertWithOnConflict reports.
     */
    public static long insertAttributes(long pageId, String json) {
        SQLiteDatabase database = EMApplication.getInstance().getDatabase();
        ContentValues values = new ContentValues(2);
        values.put(COLUMN_PAGE_ID, pageId);
        values.put(COLUMN_ATTRIBUTES, json);
        return database.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    //delete all the attributes of a page
    public static int deleteAttributes(long pageId) {
        SQLiteDatabase database = EMApplication.getInstance().getDatabase();
        // Returns the number of rows removed, which is 0 when the page had none.
        return database.delete(TABLE, COLUMN_PAGE_ID + "=?", new String[]{String.valueOf(pageId)});
    }
}
