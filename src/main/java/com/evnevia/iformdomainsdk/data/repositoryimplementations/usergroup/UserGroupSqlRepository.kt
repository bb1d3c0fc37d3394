/*
 * Stores user-to-group links in the local ZCUserGroup table and deletes links whose ids are not in
 * a given list.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.usergroup

import android.content.ContentValues
import com.evnevia.iformdomainsdk.domain.repository.usergroup.UserGroupLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.userheader.UserGroupDetail
import net.sqlcipher.database.SQLiteDatabase

class UserGroupSqlRepository(
        private val userDatabase: SQLiteDatabase
) : UserGroupLocalRepository {

    companion object {
        const val TABLE = "ZCUserGroup"
    }

    override suspend fun deleteUserGroupsNotAssigned(assignedUserGroupIds: List<Long>) {
        // An empty list deletes every row; otherwise the ids are joined into ID NOT IN ( 1, 2 ).
        if (assignedUserGroupIds.isEmpty())
            userDatabase.delete(TABLE,null,null)
        else
            userDatabase.delete(TABLE,"ID NOT IN ( ${assignedUserGroupIds.joinToString()} )",null)
    }

    override suspend fun save(data: List<UserGroupDetail>): Int {
        var saved = 0
        userDatabase.beginTransaction()

        // One ContentValues is cleared and refilled for each link, and all inserts share one
        // transaction.
        ContentValues().apply {
            data.forEach { userGroup ->
                clear()
                put("ID", userGroup.id)
                put("GROUP_ID", userGroup.groupId)
                put("USER_ID", userGroup.userId)
                // CONFLICT_IGNORE skips a row whose key already exists and keeps the stored row;
                // saved counts only calls that return a value above -1.
                if (userDatabase.insertWithOnConflict(TABLE, null, this, SQLiteDatabase.CONFLICT_IGNORE) > -1)
                    saved++
            }
        }

        userDatabase.setTransactionSuccessful()
        userDatabase.endTransaction()
        return saved
    }

}
