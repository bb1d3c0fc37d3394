/*
 * Reads and writes user rows of the ZCUser table, mapping each column to a ZCUser field. Both
 * lookups use the readable database and return a default-filled ZCUser instead of null when no row
 * matches. Saving uses the writeable database as an insert that falls back to an update by ID.
 */
package com.dalledor.apps.iform.core.repositories.user

import android.content.ContentValues
import com.dalledor.apps.iform.core.EMApplication
import com.dalledor.apps.iform.core.data.ZCUser
import net.sqlcipher.database.SQLiteDatabase

class SqlUserDao : UserDao {
    /**
     * When no row matches, the returned user keeps primary key -1, so callers can test primaryKey
     * for a miss; the username on the result always comes from the argument, never from the stored
     * row.
     */
    override suspend fun getUser(username: String): ZCUser {
        val db = EMApplication.getInstance().database
        // COLLATE NOCASE makes the username match ignore ASCII case, and only the first matching
        // row is read.
        return db.query(TABLE, null, "USERNAME = ? COLLATE NOCASE", arrayOf(username), null, null, null).use {
            val user = ZCUser(-1, username)
            if (it.moveToFirst()) {
                user.primaryKey = it.getLong(it.getColumnIndex("ID"))
                user.profileId = it.getLong(it.getColumnIndex("PROFILE_ID"))
                // Flags are stored as integers and only 1 reads as true, so 0 or any other number
                // gives false.
                user.isActive = it.getInt(it.getColumnIndex("IS_ACTIVE")) == 1
                user.isGroup = it.getInt(it.getColumnIndex("IS_GROUP")) == 1
                user.firstName = it.getString(it.getColumnIndex("FIRSTNAME"))
                user.lastName = it.getString(it.getColumnIndex("LASTNAME"))
                user.email = it.getString(it.getColumnIndex("EMAIL"))
                user.version = it.getInt(it.getColumnIndex("VERSION"))

            }
            user
        }
    }

    override suspend fun saveUser(user: ZCUser) {
        val db = EMApplication.getInstance().writeableDatabase
        val values = ContentValues().apply {
            put("ID", user.primaryKey)
            put("PROFILE_ID", user.profileId)
            put("IS_ACTIVE", user.isActive)
            put("IS_GROUP", user.isGroup)
            put("USERNAME", user.userName)
            put("FIRSTNAME", user.firstName)
            put("LASTNAME", user.lastName)
            put("EMAIL", user.email)
            put("VERSION", user.version)
        }
        // With CONFLICT_IGNORE the insert returns -1 instead of failing when the row clashes with
        // an existing one, for example a user whose ID is already stored; that case then goes to
        // the update below.
        val res = db.insertWithOnConflict(
            TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE
        )
        if (res == -1L) {
            val queryWhere = "ID=?"
            val queryWhereArgs = arrayOf(user.primaryKey.toString())
            // The update rewrites every column on the row whose ID equals the user's primary key;
            // if no such row exists, nothing is written.
            db.update(TABLE, values, queryWhere, queryWhereArgs)
        }
    }

    /**
     * A missing row yields a user with the requested ID and the username "no name", so unlike the
     * username lookup, the ID alone does not reveal a miss.
     */
    override suspend fun getUser(id: Long): ZCUser {
        val db = EMApplication.getInstance().database
        // The use block closes the cursor once the user is built, even if reading a column throws.
        return db.query(TABLE, null, "ID = ?", arrayOf(id.toString()), null, null, null).use {
            val user = ZCUser(id, "no name")
            if (it.moveToFirst()) {
                user.userName = it.getString(it.getColumnIndex("USERNAME"))
                user.profileId = it.getLong(it.getColumnIndex("PROFILE_ID"))
                user.isActive = it.getInt(it.getColumnIndex("IS_ACTIVE")) == 1
                user.isGroup = it.getInt(it.getColumnIndex("IS_GROUP")) == 1
                user.firstName = it.getString(it.getColumnIndex("FIRSTNAME"))
                user.lastName = it.getString(it.getColumnIndex("LASTNAME"))
                user.email = it.getString(it.getColumnIndex("EMAIL"))
                user.version = it.getInt(it.getColumnIndex("VERSION"))

            }
            user
        }
    }

    companion object {
        const val TABLE = "ZCUser"
    }
}
