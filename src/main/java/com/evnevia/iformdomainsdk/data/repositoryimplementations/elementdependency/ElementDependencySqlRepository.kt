/*
 * Stores element dependencies in the ZCElementDependency table of the encrypted user database,
 * with one row for each parent and notified element pair. Deletion reaches a page through a join
 * with ZCElement, while save writes a ready list inside one transaction.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.elementdependency

import android.content.ContentValues
import com.evnevia.iformdomainsdk.domain.repository.elementdependency.ElementDependency
import com.evnevia.iformdomainsdk.domain.repository.elementdependency.ElementDependencyLocalRepository
import net.sqlcipher.database.SQLiteDatabase

class ElementDependencySqlRepository(private val userDatabase: SQLiteDatabase) :
    ElementDependencyLocalRepository {
    companion object {
        const val TABLE = "ZCElementDependency"
    }

    override suspend fun deleteExistingDependenciesForPage(pageId: Long) {
        // Removes every dependency whose parent element has a ZCElement row with PAGE_ID equal to
        // pageId. Rows whose parent has no ZCElement row are kept.
        userDatabase.execSQL(
            "DELETE from $TABLE where PARENT_ELEMENT_ID in (select $TABLE.PARENT_ELEMENT_ID from ZCElement, $TABLE where ZCElement.ID = PARENT_ELEMENT_ID and ZCElement.PAGE_ID=?)",
            arrayOf(pageId.toString())
        )
    }

    override suspend fun save(data: List<ElementDependency>) {
        userDatabase.beginTransaction()
        data.forEach {
            val cv = ContentValues(2)
            cv.put("PARENT_ELEMENT_ID", it.parentElementId)
            cv.put("NOTIFY_ELEMENT_ID", it.notifyElementId)
            userDatabase.insert(TABLE, null, cv)
        }
        userDatabase.setTransactionSuccessful()
        userDatabase.endTransaction()
    }
}
