/*
 * Runs caller-supplied SQL on the writable database to create a table, and drops a table by name.
 * It also reads RECORD_ID from a named table, but only when that table holds exactly one row.
 */
package com.dalledor.apps.iform.core.repositories.LookupDataRepository

import com.dalledor.apps.iform.core.EMApplication

class SqlTempTableDao : TempTableDao {
    override suspend fun createTempTable(sqlString: String) {
        EMApplication.getInstance().writeableDatabase.execSQL(sqlString)
    }

    override suspend fun dropTempTable(table: String) {
        EMApplication.getInstance().writeableDatabase.execSQL("DROP TABLE IF EXISTS $table")
    }
    override suspend fun getSingleFilteredRecordId(table: String): Long {
        // Stays -1 for zero or several rows, or when the query throws, since the exception is only
        // printed.
        var recordId: Long = -1

        try {
                EMApplication.getInstance().database.query(table, arrayOf("RECORD_ID"), null, null, null, null, null).use { cursor ->
                    if (cursor.count == 1 && cursor.moveToFirst()) {
                        recordId = cursor.getLong(cursor.getColumnIndex("RECORD_ID"))
                    }
                }
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        return recordId
    }
}
