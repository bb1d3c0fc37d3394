/*
 * Reads and writes rows of the ZCElementDependency table, each pairing a parent element id with
 * the id of an element to notify. Queries use the application's readable database handle and
 * inserts use its writeable one. The batch insert puts all rows in one transaction, so either
 * every row is committed or none is.
 */
package com.dalledor.apps.iform.core.repositories

import android.content.ContentValues
import com.dalledor.apps.iform.core.EMApplication
import com.dalledor.apps.iform.core.data.ZCElementDependency
import java.util.ArrayList

class SqlElementDependencyDao : ElementDependencyDao {

    companion object {
        const val TABLE = "ZCElementDependency"
    }

    /**
     * Returns one dependency per row whose PARENT_ELEMENT_ID matches, each built with the given
     * parentId. A parent with no rows yields an empty list.
     */
    override suspend fun getDependencies(parentId: Long): List<ZCElementDependency> {
        val cursor = EMApplication.getInstance().database.query(
            TABLE,
            arrayOf("NOTIFY_ELEMENT_ID"),
            "PARENT_ELEMENT_ID=?",
            arrayOf(parentId.toString()),
            null,
            null,
            null
        )

        val dependencies = ArrayList<ZCElementDependency>()

        cursor.apply {
            try {
                while (moveToNext()) {
                    dependencies.add(
                        ZCElementDependency(
                            parentId,
                            getLong(getColumnIndex("NOTIFY_ELEMENT_ID"))
                        )
                    )
                }
            } finally {
                // Closing in finally releases the cursor even when reading a row throws.
                close()
            }
        }

        return dependencies
    }

    override suspend fun insertDependency(dependency: ZCElementDependency) {
        val db = EMApplication.getInstance().writeableDatabase
        db.insert(TABLE, null, valuesOf(dependency))
    }

    private fun valuesOf(dependency: ZCElementDependency) = ContentValues().apply {
        put("PARENT_ELEMENT_ID", dependency.parentId)
        put("NOTIFY_ELEMENT_ID", dependency.notifyId)
    }

    /**
     * Returns true only when every row was inserted and committed. An empty list commits nothing
     * and still returns true, because 0 equals the size.
     */
    override suspend fun insertDependencies(dependencies: List<ZCElementDependency>): Boolean {
        val db = EMApplication.getInstance().writeableDatabase
        var count = 0

        try {
            db.beginTransaction()
            for (d in dependencies) {
                // Unlike insert, insertOrThrow throws on a failed row, so the loop stops with
                // count below the size. The transaction is then never marked successful, and
                // endTransaction rolls back the rows already inserted.
                db.insertOrThrow(TABLE, null, valuesOf(d))
                count++
            }

            if (count == dependencies.size) {
                db.setTransactionSuccessful()
            }
        } catch (e: Throwable) {
            // A failed insert is reported through the returned result
        } finally {
            db.endTransaction()
        }

        return count == dependencies.size
    }
}
