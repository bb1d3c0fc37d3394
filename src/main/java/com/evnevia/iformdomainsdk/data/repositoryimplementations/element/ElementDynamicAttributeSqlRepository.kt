/*
 * Writes an element's dynamic attributes into ZCElementAttribute in the user database. Each triple
 * becomes one row of page id, element id and attribute text, and the whole list is inserted in a
 * single transaction.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.element

import android.content.ContentValues
import com.evnevia.iformdomainsdk.domain.repository.element.ElementDynamicAttributeRepository
import net.sqlcipher.database.SQLiteDatabase

internal class ElementDynamicAttributeSqlRepository(
    private val userDatabase: SQLiteDatabase
) : ElementDynamicAttributeRepository {

    companion object {

        const val TABLE = "ZCElementAttribute"
    }

    override suspend fun save(data: List<Triple<Long, Long, String>>) {
        userDatabase.beginTransaction()
        data.forEach {
            val contentValues = ContentValues(3).apply {
                put("PAGE_ID", it.first)
                put("ELEMENT_ID", it.second)
                put("ATTRIBUTES", it.third)
            }
            userDatabase.insert(TABLE, null, contentValues)
        }
        // The transaction is committed once, after the loop, so the rows of one call are stored
        // together; an empty list opens and closes a transaction with no rows.
        userDatabase.setTransactionSuccessful()
        userDatabase.endTransaction()
    }
}
