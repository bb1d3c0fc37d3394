/*
 * Stores each element's attribute list as one JSON string in a SQLCipher table row keyed by page
 * and element ids, serializing with Gson on save and parsing it back on read. Each method fetches
 * the application's database on every call and runs its statement on the caller's coroutine
 * context.
 */
package com.dalledor.apps.iform.core.repositories.elementattributes

import android.content.ContentValues

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalledor.apps.apisdk.ResponseObjects.DynamicAttribute
import com.dalledor.apps.iform.core.EMApplication

import net.sqlcipher.database.SQLiteDatabase

class SqlElementAttributeDao: ElementAttributeDao {

    companion object {
        const val TABLE = "ZCElementAttribute"
        const val COLUMN_PAGE_ID = "PAGE_ID"
        const val COLUMN_ELEMENT_ID = "ELEMENT_ID"
        const val COLUMN_ATTRIBUTES = "ATTRIBUTES"
    }

    override suspend fun saveElementAttributes(pageId: Long, elementId: Long, attributes: List<DynamicAttribute>): Long {
        val db = EMApplication.getInstance().writeableDatabase
        val values = ContentValues(3)
        values.put(COLUMN_PAGE_ID, pageId)
        values.put(COLUMN_ELEMENT_ID, elementId)
        values.put(COLUMN_ATTRIBUTES, Gson().toJson(attributes))

        // CONFLICT_REPLACE deletes any row that violates a table constraint before inserting; the
        // result is the new row id, or -1 if the insert fails.
        return db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    override suspend fun getElementAttributes(pageId: Long, elementId: Long): List<DynamicAttribute> {
        // Stays an empty list when no row matches, so a missing entry yields empty rather than
        // null.
        var attributes: List<DynamicAttribute> = ArrayList()
        val db = EMApplication.getInstance().database
        val cursor = db.query(TABLE, arrayOf(COLUMN_ATTRIBUTES), "$COLUMN_PAGE_ID=? AND $COLUMN_ELEMENT_ID=?",
                arrayOf(pageId.toString(), elementId.toString()), null, null, null)

        cursor.use {
            // Only the first matching row is read, even if several share the same page and element
            // ids.
            if(cursor.moveToFirst()) {

                val jsonAttributes = cursor.getString(cursor.getColumnIndex(COLUMN_ATTRIBUTES))
                val type = object: TypeToken<List<DynamicAttribute>>() {

                }.type

                attributes = Gson().fromJson(jsonAttributes, type)
            }
        }

        return attributes
    }

    override suspend fun deleteElementAttributes(pageId: Long, elementId: Long): Int {
        val db = EMApplication.getInstance().writeableDatabase

        // Returns how many rows were removed, which is zero when nothing matched.
        return db.delete(TABLE, "$COLUMN_PAGE_ID=? AND $COLUMN_ELEMENT_ID=?", arrayOf(pageId.toString(), elementId.toString()))
    }
}
