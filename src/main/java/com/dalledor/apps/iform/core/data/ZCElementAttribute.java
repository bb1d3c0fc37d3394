/*
 * Reads, writes and deletes attribute lists for one element on one page in the ZCElementAttribute
 * table, matching rows on page ID and element ID. Writes store the attributes as a ready-made
 * string. Reads take the ATTRIBUTES column and parse it with Gson as a JSON list of
 * DynamicAttribute, so stored text must be in that form. Each method fetches the database from
 * EMApplication on every call.
 */
package com.dalledor.apps.iform.core.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalledor.apps.apisdk.ResponseObjects.DynamicAttribute;
import com.dalledor.apps.iform.core.EMApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Model for ZCElementAttribute class
 *
 */
public class ZCElementAttribute {
    public static final String TABLE = "ZCElementAttribute";

    public static final String COLUMN_PAGE_ID = "PAGE_ID";
    public static final String COLUMN_ELEMENT_ID = "ELEMENT_ID";
    public static final String COLUMN_ATTRIBUTES = "ATTRIBUTES";

    /**
     * Returns attributes of an element on a page
     *
     * @param pageId     page ID
     * @param elementId  element ID
     * @return list of attributes
     */
    public static List<DynamicAttribute> getAttributeArrayForElement(long pageId, long elementId) {
        // Stays the empty list when no row matches, so a missing element reads as having no
        // attributes.
        List<DynamicAttribute> rAttr = new ArrayList<>();

        SQLiteDatabase database = EMApplication.getInstance().getDatabase();
        // Both IDs are bound through placeholders as strings, e.g. pageId 7 and elementId 12 give
        // the arguments "7" and "12".
        String whereClause = COLUMN_PAGE_ID + "=? AND " + COLUMN_ELEMENT_ID + "=?";
        String[] whereArgs = new String[]{
                String.valueOf(pageId),
                String.valueOf(elementId)
        };
        Cursor cursor = database.query(TABLE, new String[]{COLUMN_ATTRIBUTES}, whereClause, whereArgs, null, null, null);

        try {
            // Only the first matching row is read; any further rows for the same pair are ignored.
            if(cursor.moveToFirst()) {
                String rAttrStr = cursor.getString(cursor.getColumnIndex(COLUMN_ATTRIBUTES));
                Gson gson = new Gson();
                Type collectionType = new TypeToken<List<DynamicAttribute>>() {}.getType();
                // Gson returns null for a null or empty string, so the caller can get null here
                // rather than an empty list.
                rAttr = gson.fromJson(rAttrStr, collectionType);
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return rAttr;
    }

    /**
     * attributeArray is stored unchanged and must be a JSON list of DynamicAttribute for
     * getAttributeArrayForElement to parse it back.
     */
    public static long insertAttribute(long pageId, long elementId, String attributeArray) {
        SQLiteDatabase database = EMApplication.getInstance().getDatabase();

        ContentValues values = new ContentValues();
        values.put(ZCElementAttribute.COLUMN_PAGE_ID, pageId);
        values.put(ZCElementAttribute.COLUMN_ELEMENT_ID, elementId);
        values.put(ZCElementAttribute.COLUMN_ATTRIBUTES, attributeArray);

        // If the row breaks a unique constraint, the clashing row is replaced; returns the new row
        // ID, or -1 on error.
        return database.insertWithOnConflict(ZCElementAttribute.TABLE,
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static int deleteAttributes(long pageId, long elementId) {
        SQLiteDatabase database = EMApplication.getInstance().getDatabase();
        String whereClause = ZCElementAttribute.COLUMN_PAGE_ID + "=? AND " + ZCElementAttribute.COLUMN_ELEMENT_ID + "=?";
        String[] whereArgs = new String[] { String.valueOf(pageId), String.valueOf(elementId) };

        // Returns the number of rows removed, 0 when nothing matched.
        return database.delete(ZCElementAttribute.TABLE, whereClause, whereArgs);
    }
}
