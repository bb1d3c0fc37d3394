/*
 * Decides whether data must be fetched again by checking two SQLCipher databases. Company info is
 * compared with the stored row whose ID is 1. For other tables, a download is needed when no row
 * with the given id exists, or, in the versioned check, when no row at or above the requested
 * version exists.
 */
package com.evnevia.iformdomainsdk.data

import com.evnevia.iformdomainsdk.domain.repository.DownloadDecisionMaker
import net.sqlcipher.database.SQLiteDatabase

class DownloadDecisionMakerImpl(
    private val userDatabase: SQLiteDatabase,
    private val companyDb: SQLiteDatabase
) : DownloadDecisionMaker {

    override suspend fun downloadCompanyInfo(version: Int, profileId: Long): Boolean {
        val cursor = companyDb.query(
            "ZCCompanyInfo", arrayOf("PROFILE_ID", "VERSION"), "ID=?",
            arrayOf("1"), null, null, null
        )
        cursor.use {
            return if (it.moveToFirst()) {
                val localProfileId = it.getLong(it.getColumnIndex("PROFILE_ID"))
                val localVersion = it.getInt(it.getColumnIndex("VERSION"))
                // Example: stored version 3 and profile 7 against incoming version 4 and profile 7
                // gives true, because the versions differ.
                localVersion != version || localProfileId != profileId
            } else {
                // With no stored company row there is nothing local to reuse, so a download is
                // required.
                true
            }
        }
    }

    override suspend fun shouldDownload(id: Long, table: String): Boolean {
        // ZCOptionList rows are looked up by OPTION_LIST_ID; every other table is queried by ID.
        val idField = if (table == "ZCOptionList") "OPTION_LIST_ID" else "ID"
        // The table and column names are built into the SQL text, since only values can be bound;
        // the id is passed as a bound argument.
        val query = "SELECT $idField FROM $table where $idField=?"
        val cursor = userDatabase.rawQuery(query, arrayOf("$id"))

        cursor.use {
            return !cursor.moveToFirst()
        }
    }

    override suspend fun shouldDownload(version: Int, id: Long, table: String): Boolean {
        val idField = if (table == "ZCOptionList") "OPTION_LIST_ID" else "ID"
        // A row whose VERSION is at least the requested one counts as current: stored 5 with
        // requested 4 finds a row and returns false, while stored 3 returns true.
        val query = "SELECT $idField FROM $table where $idField=? and VERSION>=?"
        val cursor = userDatabase.rawQuery(query, arrayOf("$id", "$version"))

        cursor.use {
            return !cursor.moveToFirst()
        }
    }
}
