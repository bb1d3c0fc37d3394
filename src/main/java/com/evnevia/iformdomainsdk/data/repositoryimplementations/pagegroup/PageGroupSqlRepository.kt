/*
 * Stores page-group rows (ID, GROUP_ID, PAGE_ID) in the ZCPageGroup table of an SQLCipher database
 * and deletes rows whose IDs are not in a given assigned list. save inserts a batch inside one
 * transaction and returns how many inserts reported a row id.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.pagegroup

import android.content.ContentValues
import com.evnevia.iformdomainsdk.domain.repository.pagegroup.PageGroupLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.userheader.PageGroupDetail
import net.sqlcipher.database.SQLiteDatabase

class PageGroupSqlRepository(private val userDatabase: SQLiteDatabase) : PageGroupLocalRepository {

    override suspend fun deletePageGroupsNotAssigned(assignedPageGroupIds: List<Long>) {
        // An empty list means nothing is assigned, so every row in the table is deleted.
        if (assignedPageGroupIds.isEmpty()) {
            userDatabase.delete(TABLE, null, null)
        } else {
            // joinToString separates with ", ", so ids [3, 7] become "3, 7" and the clause becomes
            // ID NOT IN ( 3, 7 ); the Long values are written straight into the SQL text.
            val arg = assignedPageGroupIds.joinToString()
            userDatabase.delete(TABLE, "ID NOT IN ( $arg )", null)
        }
    }

    override suspend fun save(data: List<PageGroupDetail>): Int {
        var count = 0

        // insert all rows in a single transaction
        userDatabase.beginTransaction()
        val values = ContentValues()
        data.forEach {
            values.clear()
            values.put("ID", it.id)
            values.put("GROUP_ID", it.groupId)
            values.put("PAGE_ID", it.pageId)
            // Conflicting rows are ignored rather than replaced, and only inserts that return a
            // value above -1 are counted.
            if (userDatabase.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE) > -1) count++
        }
        userDatabase.setTransactionSuccessful()
        userDatabase.endTransaction()
        return count
    }


    companion object {
        const val TABLE = "ZCPageGroup"
    }
}
