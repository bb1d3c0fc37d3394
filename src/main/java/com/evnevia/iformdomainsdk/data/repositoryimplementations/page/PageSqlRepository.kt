/*
 * Keeps pages in the ZCPage table and clears rows in related element and label tables. save writes
 * a batch in one transaction and replaces any existing row. getAttribute reads a single column,
 * and getCreatedByProfileID builds on it to turn a creator username into a ZCUser profile ID.
 * deletePagesNotAssigned compares every stored ID against the assigned list and removes the page
 * and its elements.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.page

import android.content.ContentValues

import com.evnevia.iformdomainsdk.data.TimeFormatter
import com.evnevia.iformdomainsdk.domain.repository.page.Page
import com.evnevia.iformdomainsdk.domain.repository.page.PageLocalRepository

import net.sqlcipher.database.SQLiteDatabase

class PageSqlRepository(
    private val userDatabase: SQLiteDatabase
) : PageLocalRepository {
    override suspend fun updatePage(pageId: Long, values: ContentValues) {
        userDatabase.update(TABLE, values, "ID=?", arrayOf("$pageId"))
    }

    /**
     * Returns "" when no row has the ID or when the column is NULL.
     */
    override suspend fun getAttribute(pageId: Long, column: String): String {
        val cursor = userDatabase.query(
            TABLE, arrayOf(column), "ID=?", arrayOf("$pageId"), null, null, null
        )
        cursor.use {
            if (cursor.moveToFirst()) {
                val attribute = cursor.getString(cursor.getColumnIndex(column))
                if (attribute != null) {
                    return attribute
                }
            }
        }
        return ""
    }

    /**
     * When the page is missing, the username is "", and 0 is returned when no ZCUser row matches.
     */
    override suspend fun getCreatedByProfileID(pageId: Long): Long {
        val username = getAttribute(pageId, "CREATED_BY")
        val cursor = userDatabase.query(
            "ZCUser",
            arrayOf("PROFILE_ID"),
            "USERNAME=?",
            arrayOf(username),
            null,
            null,
            null
        )
        cursor.use {
            if (cursor.moveToFirst()) {
                return cursor.getLong(cursor.getColumnIndex("PROFILE_ID"))
            }
        }
        return 0
    }

    /**
     * With stored IDs [1, 2, 3] and assigned [2], pages 1 and 3 are deleted, and an empty assigned
     * list deletes every page.
     */
    override suspend fun deletePagesNotAssigned(assignedPageIds: List<Long>) {
        val toDelete = getAllPageIds().filter { it !in assignedPageIds }
        for (pageId in toDelete) {
            deletePage(pageId)
        }
    }

    /**
     * Clears five dependent tables for each page in one transaction but leaves the ZCPage row
     * itself in place.
     */
    override suspend fun deletePageDependencies(pages: List<Page>) {
        with(userDatabase) {
            beginTransaction()
            for (page in pages) {
                execSQL("DELETE FROM ZCPageLabel WHERE PAGE_ID=?", arrayOf("${page.id}"))
                execSQL("DELETE FROM ZCPageAttribute WHERE PAGE_ID=?", arrayOf("${page.id}"))
                execSQL("DELETE FROM ZCElementLabel WHERE PAGE_ID=?", arrayOf("${page.id}"))
                execSQL("DELETE FROM ZCElement WHERE PAGE_ID=?", arrayOf("${page.id}"))
                execSQL("DELETE FROM ZCElementAttribute WHERE PAGE_ID=?", arrayOf("${page.id}"))
            }
            setTransactionSuccessful()
            endTransaction()
        }
    }

    override suspend fun initializeAllPageStructureStatus() {
        // Resets STRUCTURE_STATUS to 0 on every page row.
        userDatabase.execSQL("UPDATE $TABLE SET STRUCTURE_STATUS = 0")
    }

    override suspend fun saveIconBlob(pageId: Long, byteArray: ByteArray) {
        val cv = ContentValues(1).apply {
            put("ICON", byteArray)
        }
        userDatabase.update(TABLE, cv, "ID=?", arrayOf("$pageId"))
    }

    /**
     * The finally block always ends the transaction, so an exception from any row skips
     * setTransactionSuccessful and rolls back the whole batch. The return value is the input
     * count, not a count of rows written.
     */
    override suspend fun save(data: List<Page>): Int {
        userDatabase.beginTransaction()
        try {
            for (item in data) {
                save(item)
            }
            userDatabase.setTransactionSuccessful()
        } finally {
            userDatabase.endTransaction()
        }
        return data.size
    }

    private fun getAllPageIds(): List<Long> {
        val output = mutableListOf<Long>()
        // The IDs are ordered by SORT_ORDER, which fixes the order in which deletePagesNotAssigned
        // processes pages.
        val cursor = userDatabase.query(TABLE, arrayOf("ID"), null, null, null, null, "SORT_ORDER")
        cursor.use {
            while (cursor.moveToNext()) {
                output.add(cursor.getLong(cursor.getColumnIndex("ID")))
            }
        }
        return output
    }

    private fun deletePage(pageId: Long) {
        // Dependencies must be deleted first, because their subquery reads ZCElement. If elements
        // went first, the subquery would find nothing and the dependency rows would remain.
        userDatabase.delete("ZCElementDependency", "PARENT_ELEMENT_ID in (SELECT ID FROM ZCElement where PAGE_ID=?)", arrayOf("$pageId"))
        userDatabase.delete("ZCElement", "PAGE_ID=?", arrayOf("$pageId"))
        userDatabase.delete(TABLE, "ID=?", arrayOf("$pageId"))
    }

    private fun save(obj: Page): Long {
        val contentValues = ContentValues().apply {
            put("ID", obj.id)
            put("NAME", obj.name)
            put("DESCRIPTION", obj.description)
            put("VERSION", obj.version)
            // The parsed time in milliseconds is stored as fractional seconds, so 1500 ms becomes
            // 1.5.
            put("CREATED_DATE", (TimeFormatter.parseServerDateString(obj.createdDate).time)/1000.0)
            put("CREATED_BY", obj.createdBy)
            put("MODIFIED_DATE", (TimeFormatter.parseServerDateString(obj.modifiedDate).time)/1000.0)
            put("MODIFIED_BY", obj.modifiedBy)
            put("IS_DISABLED", obj.isDisabled)
            put("REFERENCE_ID_1", obj.referenceId1)
            put("REFERENCE_ID_2", obj.referenceId2)
            put("REFERENCE_ID_3", obj.referenceId3)
            put("REFERENCE_ID_4", obj.referenceId4)
            put("REFERENCE_ID_5", obj.referenceId5)
            put("SORT_ORDER", obj.sortOrder)
            put("LABEL", obj.label)
            put("IS_SUB", obj.isSub)
            put("IS_LOOKUP", obj.isLookup)
            put("PAGE_JAVASCRIPT", obj.pageJavascript)
            put("LABEL_ICONS_URL", obj.labelIconsPrefix)
            put("STRUCTURE_STATUS", obj.structureStatus)
        }

        // Using insertWithOnConflict() with CONFLICT_REPLACE so an existing row is replaced.
        return userDatabase.insertWithOnConflict(TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE)
    }

    companion object {
        const val TABLE = "ZCPage"
    }
}
