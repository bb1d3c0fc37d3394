/*
 * Keeps users in the local encrypted ZCUser table. It writes fetched users as whole rows, reads
 * one username by id, and deletes rows whose ids are missing from a given list. The list save
 * wraps all row writes in one transaction and counts the writes that succeed.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.user

import android.content.ContentValues
import com.evnevia.iformdomainsdk.domain.repository.user.User
import com.evnevia.iformdomainsdk.domain.repository.user.UserLocalRepository
import net.sqlcipher.database.SQLiteDatabase

class UserSqlRepository(
    private val userDatabase: SQLiteDatabase
) : UserLocalRepository {

    companion object {
        const val TABLE = "ZCUser"
    }

    override suspend fun deleteUsersNotAssigned(assignedUserIds: List<Long>) {
        // An empty list clears the whole table; otherwise ids 1 and 2 give the clause ID NOT IN (
        // 1, 2 ).
        if (assignedUserIds.isEmpty())
            userDatabase.delete(TABLE, null, null)
        else
            userDatabase.delete(
                TABLE,
                "ID NOT IN ( ${assignedUserIds.joinToString()} )",
                null
            )
    }

    override suspend fun getUserName(userId: Long): String {
        return userDatabase.query(
            TABLE,
            arrayOf("USERNAME"),
            "ID=?",
            arrayOf(userId.toString()),
            null, null, null
        ).use { cursor ->
            if(cursor.moveToFirst())
                // This reads USERNAME from the first matching row; with no row for the id, the
                // result is an empty string.
                cursor.getString(cursor.getColumnIndex("USERNAME"))
            else
                ""
        }
    }

    override suspend fun save(data: List<User>): Int {
        userDatabase.beginTransaction()

        // The private save returns -1 when replace fails, so only rows actually written raise the
        // count.
        val saved = data.fold(0) { fold, user ->
            if (save(user) > -1)
                fold + 1
            else
                fold
        }

        userDatabase.setTransactionSuccessful()
        userDatabase.endTransaction()

        return saved
    }

    private fun save(user: User): Long {
        val contentValues = ContentValues().apply {
            put("ID", user.id)
            put("USERNAME", user.username)
            put("PROFILE_ID", user.profileId)
            put("IS_ACTIVE", user.isActive)
            put("IS_GROUP", user.isGroup)
            put("FIRSTNAME", user.firstName)
            put("LASTNAME", user.lastName)
            put("EMAIL", user.email)
            put("VERSION", user.version)
        }

        // replace inserts the row, or on a conflicting key removes the old row first, so saving
        // the same user twice leaves one row.
        return userDatabase.replace(
            TABLE,
            null,
            contentValues
        )
    }

}
