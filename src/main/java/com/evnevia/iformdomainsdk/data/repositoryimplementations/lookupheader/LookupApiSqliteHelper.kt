/*
 * Reads a page's records from ZCDataRecord. Lookup rows (IS_LOOKUP=1) are grouped against the
 * page's newest MODIFIED_DATE: getClientIds returns the server ids at that maximum, the older ones
 * and all of them. getLookupHeaderParams returns the maximum as a UTC timestamp together with the
 * matching row counts. The two record id lookups map a page, optionally narrowed to given server
 * ids, to local row ids. Each cursor is opened with use, so it is closed after reading.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.lookupheader

import com.evnevia.iformdomainsdk.domain.LookupHeaderParams
import com.evnevia.iformdomainsdk.domain.repository.lookupheader.LocalLookupClientIds
import com.evnevia.iformdomainsdk.domain.repository.lookupheader.LookupHeaderHelperLocalRepository
import net.sqlcipher.database.SQLiteDatabase
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class LookupApiSqliteHelper(private val userDatabase: SQLiteDatabase) :
    LookupHeaderHelperLocalRepository {
    override suspend fun getClientIds(pageId: Long): LocalLookupClientIds {
        val maxModifiedIds = mutableListOf<Long>()
        val equalMaxModifiedIds = mutableListOf<Long>()
        val allIds = mutableListOf<Long>()
        // The subquery picks the newest MODIFIED_DATE among the page's lookup rows. Several rows
        // can share it, so this can yield more than one id, and it yields none if the page has no
        // lookup rows.
        val cursorForMaxLookup = userDatabase.rawQuery(
            "SELECT SERVER_ID FROM ZCDataRecord WHERE PAGE_ID=? AND IS_LOOKUP=1 AND MODIFIED_DATE = (SELECT MAX(MODIFIED_DATE) FROM ZCDataRecord WHERE PAGE_ID=? AND IS_LOOKUP=1)",
            arrayOf(pageId.toString(), pageId.toString())
        )

        cursorForMaxLookup.use {
            while (it.moveToNext()) {
                maxModifiedIds.add(cursorForMaxLookup.getLong(0))
            }
        }

        // Strictly older rows go into equalMaxModifiedIds, which is returned as
        // lookupServerIdsOlderThanMaxModifiedDate. Rows with a null MODIFIED_DATE match neither
        // this query nor the previous one.
        val cursorForLessThanMaxLookup = userDatabase.rawQuery(
            "SELECT SERVER_ID FROM ZCDataRecord WHERE PAGE_ID=? AND IS_LOOKUP=1 AND MODIFIED_DATE < (SELECT MAX(MODIFIED_DATE) FROM ZCDataRecord WHERE PAGE_ID=? AND IS_LOOKUP=1)",
            arrayOf(pageId.toString(), pageId.toString())
        )
        cursorForLessThanMaxLookup.use {
            while (it.moveToNext()) {
                equalMaxModifiedIds.add(cursorForLessThanMaxLookup.getLong(0))
            }
        }

        // This query has no date filter, so the list holds the ids from both lists above plus any
        // rows with a null date.
        val cursorForAllLookupData = userDatabase.query(
            "ZCDataRecord",
            arrayOf("SERVER_ID"),
            "PAGE_ID=? AND IS_LOOKUP=1",
            arrayOf(pageId.toString()),
            null,
            null,
            null
        )
        cursorForAllLookupData.use {
            while (cursorForAllLookupData.moveToNext()) {
                allIds.add(
                    cursorForAllLookupData.getLong(
                        cursorForAllLookupData.getColumnIndex(
                            "SERVER_ID"
                        )
                    )
                )
            }
        }
        return LocalLookupClientIds(
            lookupServerIdsEqualToMaxModifiedDate = maxModifiedIds,
            lookupServerIdsOlderThanMaxModifiedDate = equalMaxModifiedIds,
            allServerIds = allIds
        )
    }

    override suspend fun getLocalRecordIdsForPage(pageId: Long): List<Long> {
        val recordIds = mutableListOf<Long>()
        // Includes every record of the page, whether it is a lookup record or not.
        val cursor = userDatabase.query(
            "ZCDataRecord",
            arrayOf("ID"),
            "PAGE_ID=?",
            arrayOf(pageId.toString()),
            null,
            null,
            null
        )
        cursor.use {
            while (cursor.moveToNext()) {
                recordIds.add(cursor.getLong(cursor.getColumnIndex("ID")))
            }
        }

        return recordIds
    }

    override suspend fun getLocalRecordIdsForPageAndServerIds(
        pageId: Long,
        serverIds: List<Long>
    ): List<Long> {
        val recordIds = mutableListOf<Long>()
        // serverIds are joined with commas into the IN list, so [4, 9] gives SERVER_ID in (4, 9).
        // Only pageId is bound as an argument.
        val cursor = userDatabase.query(
            "ZCDataRecord",
            arrayOf("ID"),
            "PAGE_ID=? and SERVER_ID in (" + serverIds.joinToString() + ")",
            arrayOf(pageId.toString()),
            null,
            null,
            null
        )

        cursor.use {
            while (cursor.moveToNext()) {
                recordIds.add(cursor.getLong(cursor.getColumnIndex("ID")))
            }
        }

        return recordIds
    }

    override suspend fun getLookupHeaderParams(pageId: Long): LookupHeaderParams {
        val maxModifiedDate: String
        var equalMaxModifiedCount: Int
        var lessThanMaxModifiedCount: Int

        val cursorForMaxModifiedDate = userDatabase.rawQuery(
            "SELECT MAX(MODIFIED_DATE) FROM ZCDataRecord WHERE PAGE_ID=? AND IS_LOOKUP=1 ",
            arrayOf(pageId.toString())
        )
        // Date(0) is the default when the cursor has no row. Otherwise MODIFIED_DATE is read as
        // Unix seconds and multiplied by 1000 for Date, so 90 becomes 90000 ms.
        var lastSyncDate = Date(0)
        cursorForMaxModifiedDate.use {
            if (it.moveToFirst()) {
                lastSyncDate =
                    Date(cursorForMaxModifiedDate.getLong(0) * 1000)
            }
        }

        val cursorForEqualCount = userDatabase.rawQuery(
            "SELECT COUNT(ID) FROM ZCDataRecord WHERE PAGE_ID=? AND IS_LOOKUP=1 AND MODIFIED_DATE = (SELECT MAX(MODIFIED_DATE) FROM ZCDataRecord WHERE PAGE_ID=? AND IS_LOOKUP=1)",
            arrayOf(pageId.toString(), pageId.toString())
        )
        equalMaxModifiedCount = 0

        cursorForEqualCount.use {
            if (it.moveToFirst()) {
                equalMaxModifiedCount = cursorForEqualCount.getInt(0)
            }
        }

        val cursorForLessCount = userDatabase.rawQuery(
            "SELECT COUNT(ID) FROM ZCDataRecord WHERE PAGE_ID=? AND IS_LOOKUP=1 AND MODIFIED_DATE < (SELECT MAX(MODIFIED_DATE) FROM ZCDataRecord WHERE PAGE_ID=? AND IS_LOOKUP=1)",
            arrayOf(pageId.toString(), pageId.toString())
        )
        // Seeded with the equal count so that the sum counts rows at or below the maximum. For
        // example, 3 rows at the maximum and 5 older rows give countEqualMaxDate 3 and
        // countLessEqualMaxDate 8.
        lessThanMaxModifiedCount = equalMaxModifiedCount

        cursorForLessCount.use {
            if (it.moveToFirst()) {
                lessThanMaxModifiedCount += cursorForLessCount.getInt(0)
            }
        }

        // Formatted in UTC with a US locale, so the string does not depend on the device's time
        // zone or locale. Date(0) gives 1970-01-01 00:00:00.
        val formatter =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        maxModifiedDate = formatter.format(lastSyncDate)

        return LookupHeaderParams(
            maxModifiedDate = maxModifiedDate,
            countEqualMaxDate = equalMaxModifiedCount,
            countLessEqualMaxDate = lessThanMaxModifiedCount,
            pageId = pageId
        )
    }

}
