/*
 * Keeps user-page permission rows in a SQLCipher database table. save inserts a batch inside one
 * transaction, skips rows that conflict with existing ones and reports how many were newly
 * inserted. deleteUserPagesNotAssigned prunes every row whose ID is absent from the given list.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.userpage

import android.content.ContentValues

import com.evnevia.iformdomainsdk.domain.repository.userheader.UserPageDetail
import com.evnevia.iformdomainsdk.domain.repository.userpage.UserPageLocalRepository

import net.sqlcipher.database.SQLiteDatabase

internal class UserPageSqlRepository(private val userDatabase: SQLiteDatabase) : UserPageLocalRepository {
    override suspend fun deleteUserPagesNotAssigned(assignedUserPageIds: List<Long>) {
        // An empty list means no page is assigned, so every row is removed.
        if (assignedUserPageIds.isEmpty()) {
            userDatabase.delete(TABLE, null, null)
        } else {
            // The ids are joined into the SQL text, e.g. [4, 9] gives "ID NOT IN ( 4, 9 )".
            userDatabase.delete(
                    TABLE,
                    "ID NOT IN ( ${assignedUserPageIds.joinToString()} )",
                    null
            )
        }
    }

    override suspend fun save(data: List<UserPageDetail>): Int {
        var count = 0
        userDatabase.beginTransaction()

        // One ContentValues is reused and cleared on each pass.
        val contentValues = ContentValues()

        for (userPageDetail in data) {
            contentValues.clear()
            contentValues.put("ID", userPageDetail.id)
            contentValues.put("USERID", userPageDetail.userId)
            contentValues.put("PAGEID", userPageDetail.pageId)
            contentValues.put("IS_COLLECT", userPageDetail.isCollect)
            contentValues.put("IS_VIEW", userPageDetail.isView)
            contentValues.put("IS_CREATE_TICKET", userPageDetail.isCreateTicket)
            contentValues.put("IS_SERVICE_TICKET", userPageDetail.isServiceTicket)

            // With CONFLICT_IGNORE a skipped row returns -1, so three details where one conflicts
            // give a count of 2.
            val sqlId = userDatabase.insertWithOnConflict(TABLE, null, contentValues, SQLiteDatabase.CONFLICT_IGNORE)
            if (sqlId > -1) {
                count++
            }
        }

        userDatabase.setTransactionSuccessful()
        userDatabase.endTransaction()

        return count
    }

    companion object {
        const val TABLE = "ZCUserPage"

    }
}
