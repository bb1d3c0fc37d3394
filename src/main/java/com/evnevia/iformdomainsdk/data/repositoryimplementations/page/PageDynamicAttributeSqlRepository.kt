/*
 * Stores per-page dynamic-attribute JSON strings in the ZCPageAttribute table and reads them back
 * as DynamicAttribute lists through Gson. save inserts every pair inside one transaction, with the
 * Long as PAGE_ID and the string as ATTRIBUTES. get returns an empty list when no row matches the
 * page ID.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.page

import android.content.ContentValues

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evnevia.iformdomainsdk.domain.repository.DynamicAttribute
import com.evnevia.iformdomainsdk.domain.repository.page.PageDynamicAttributeRepository

import net.sqlcipher.database.SQLiteDatabase

class PageDynamicAttributeSqlRepository(
    private val userDatabase: SQLiteDatabase
) : PageDynamicAttributeRepository {

    /**
     * Each pair becomes a separate inserted row, so a repeated page ID in data produces several
     * rows.
     */
    override suspend fun save(data: List<Pair<Long, String>>) {
        with(userDatabase) {
            beginTransaction()
            for (item in data) {
                val contentValues = ContentValues(2).apply {
                    put("PAGE_ID", item.first)
                    put("ATTRIBUTES", item.second)
                }
                insert(TABLE, null, contentValues)
            }
            setTransactionSuccessful()
            endTransaction()
        }
    }

    override suspend fun get(params: Long): List<DynamicAttribute> {
        val cursor = userDatabase.query(
            TABLE,
            arrayOf("ATTRIBUTES"),
            "PAGE_ID=?",
            arrayOf("$params"),
            null, null, null
        )
        val output = ArrayList<DynamicAttribute>()
        return output.also {
            cursor.use {
                // Only the first matching row is read, so any further rows for the same PAGE_ID
                // are ignored.
                if (cursor.moveToFirst()) {
                    // The anonymous TypeToken subclass captures List<DynamicAttribute> despite
                    // erasure, which lets Gson build typed elements.
                    val listType = object: TypeToken<List<DynamicAttribute>>() {}.type
                    val attributesJsonString = cursor.getString(cursor.getColumnIndex("ATTRIBUTES"))
                    val attrList: List<DynamicAttribute> = Gson().fromJson(attributesJsonString, listType)
                    output.addAll(attrList)
                }
            }
        }
    }

    companion object {
        const val TABLE = "ZCPageAttribute"
    }
}
