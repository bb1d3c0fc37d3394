/*
 * Stores option lists in the ZCOptionList table of a SQLCipher encrypted database. The public save
 * wraps the per-list inserts in one transaction, so the batch commits as a whole or not at all.
 * Each row replaces any row it conflicts with, and server date strings are stored as epoch
 * seconds.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.optionlist

import android.content.ContentValues

import com.evnevia.iformdomainsdk.data.TimeFormatter
import com.evnevia.iformdomainsdk.domain.repository.optionlist.OptionList
import com.evnevia.iformdomainsdk.domain.repository.optionlist.OptionListLocalRepository

import net.sqlcipher.database.SQLiteDatabase

class OptionListSqlRepository(private val userDatabase: SQLiteDatabase) : OptionListLocalRepository {
    override suspend fun save(data: List<OptionList>) {
        with(userDatabase) {
            beginTransaction()
            try {
                data.forEach { optionList ->
                    save(optionList)
                }
                setTransactionSuccessful()
            } finally {
                endTransaction()
            }
        }
    }

    private fun save(optionList: OptionList) {
        with(optionList) {
            val contentValues = ContentValues()
            contentValues.put("OPTION_LIST_ID", id)
            contentValues.put("NAME", name)
            contentValues.put("VERSION", version)
            // getTime is in milliseconds since the epoch, and dividing by 1000 keeps whole
            // seconds: 1500 ms becomes 1.
            contentValues.put("CREATED_DATE", TimeFormatter.parseServerDateString(createdDate).time / 1000L)
            contentValues.put("CREATED_BY", createdBy)
            contentValues.put("MODIFIED_DATE", TimeFormatter.parseServerDateString(modifiedDate).time / 1000L)
            contentValues.put("MODIFIED_BY", modifiedBy)
            // This is the constant 1 for every saved list, whatever the input holds.
            contentValues.put("IS_DOWNLOADABLE", 1)
            contentValues.put("REFERENCE_ID", referenceId)
            contentValues.put("OPTION_ICONS_URL", optionIcons)
            contentValues.put("STRUCTURE_STATUS", structureStatus)
            // CONFLICT_REPLACE removes any row that clashes on a unique or primary key before
            // inserting, so saving a list again overwrites it.
            userDatabase.insertWithOnConflict(TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    companion object {
        const val TABLE = "ZCOptionList"
    }
}
