/*
 * Maps ZCDataRecord objects to and from rows of the ZCDataRecord table. getRecord reads one row by
 * ID, turning stored epoch seconds into Date and 0/1 integers into flags. saveRecord does the
 * reverse inside one transaction. A record without a positive key first gets MAX(ID)+1; the row is
 * then inserted, or updated by ID if the insert is ignored.
 */
package com.dalledor.apps.iform.core.repositories

import android.content.ContentValues
import com.dalledor.apps.iform.core.EMApplication
import com.dalledor.apps.iform.core.data.ZCDataRecord
import com.dalledor.apps.iform.core.data.ZCLocation
import net.sqlcipher.database.SQLiteDatabase
import java.util.Date

class SqlRecordDao : RecordDao {
    companion object {
        const val TABLE = "ZCDataRecord"
    }

    override suspend fun getRecord(recordId: Long): ZCDataRecord {

        val db = EMApplication.getInstance().database

        // Every column read below must be listed here, since values are fetched by name through
        // getColumnIndex.
        val cols = arrayOf("ID", "PAGE_ID", "CREATED_DATE", "MODIFIED_DATE", "NAME", "UPLOADSTATUS",
                "IS_DRAFT", "CREATED_LOCATION", "MODIFIED_LOCATION", "PARENT_ID","PARENT_SERVER_ID", "PARENT_ELEMENT_ID",
                "SERVER_ID", "IS_FROM_SERVER", "IS_LOOKUP", "JAVASCRIPT_STATE")

        val cursor = db.query(TABLE, cols, "ID=?", arrayOf(recordId.toString()),
                null, null, null)

        // Created before the query, so an unknown ID still returns a record with the requested ID
        // and constructor defaults rather than null.
        val dataRecord = ZCDataRecord(recordId, "")

        cursor.use {
            if (cursor.moveToFirst()) {
                dataRecord.pageId = cursor.getLong(cursor.getColumnIndex("PAGE_ID"))
                // Stored values are whole seconds; for example, 90 becomes 90000 ms here.
                dataRecord.createdDate = Date(cursor.getLong(cursor.getColumnIndex("CREATED_DATE")) * 1000)
                dataRecord.modifiedDate = Date(cursor.getLong(cursor.getColumnIndex("MODIFIED_DATE")) * 1000L)
                dataRecord.name = cursor.getString(cursor.getColumnIndex("NAME"))
                dataRecord.uploadStatus = cursor.getInt(cursor.getColumnIndex("UPLOADSTATUS"))
                dataRecord.setIsDraft(cursor.getInt((cursor.getColumnIndex("IS_DRAFT"))) == 1)
                dataRecord.createdLocation = ZCLocation(cursor.getString(cursor.getColumnIndex("CREATED_LOCATION")))
                dataRecord.modifiedLocation = ZCLocation(cursor.getString(cursor.getColumnIndex("MODIFIED_LOCATION")))
                dataRecord.parentId = cursor.getLong(cursor.getColumnIndex("PARENT_ID"))
                dataRecord.parentServerId = cursor.getLong(cursor.getColumnIndex("PARENT_SERVER_ID"))
                dataRecord.parentElementId = cursor.getLong(cursor.getColumnIndex("PARENT_ELEMENT_ID"))
                dataRecord.serverId = cursor.getLong(cursor.getColumnIndex("SERVER_ID"))
                dataRecord.setIsDownloadedFromServer(cursor.getInt(cursor.getColumnIndex("IS_FROM_SERVER")) == 1)
                dataRecord.setIsLookup(cursor.getInt(cursor.getColumnIndex("IS_LOOKUP")) == 1)
                dataRecord.javascriptState = cursor.getString(cursor.getColumnIndex("JAVASCRIPT_STATE"))
            }
        }

        return dataRecord
    }

    override suspend fun saveRecord(record: ZCDataRecord, updateModifiedDate: Boolean) {
        val db = EMApplication.getInstance().writeableDatabase
        val values = ContentValues()

        val now = Date()

        // When the flag is false, MODIFIED_DATE keeps the value the record already holds.
        if (updateModifiedDate)
            record.modifiedDate = now

        db.beginTransaction()
        try {
        if (record.primaryKey <= 0) {
            db.rawQuery("SELECT MAX(ID) from $TABLE", null).use {
                if (it.moveToFirst())
                    // For example, if the highest stored ID is 41, the record gets 42, and that
                    // key is written back onto the caller's object.
                    record.primaryKey = it.getLong(0) + 1
            }
        }

        values.put("ID", record.primaryKey)
        values.put("PAGE_ID", record.pageId)
        // Integer division drops milliseconds; for example, 90500 ms is saved as 90 and read back
        // as 90000.
        values.put("CREATED_DATE", record.createdDate.time / 1000)
        values.put("MODIFIED_DATE", record.modifiedDate.time / 1000)
        values.put("NAME", record.name)
        values.put("UPLOADSTATUS", record.uploadStatus)
        // getRecord restores these flags by comparing the stored integer to 1.
        values.put("IS_DRAFT", record.isDraft)

        // A missing location or location string is stored as an empty string instead of NULL.
        if (record.createdLocation?.locationStr != null) {
            values.put("CREATED_LOCATION", record.createdLocation?.locationStr)
        } else {
            values.put("CREATED_LOCATION", "")
        }

        if (record.modifiedLocation?.locationStr != null) {
            values.put("MODIFIED_LOCATION", record.modifiedLocation?.locationStr)
        } else {
            values.put("MODIFIED_LOCATION", "")
        }

        values.put("PARENT_ID", record.parentId)
        values.put("PARENT_SERVER_ID", record.parentServerId)
        values.put("PARENT_ELEMENT_ID", record.parentElementId)
        values.put("SERVER_ID", record.serverId)
        values.put("IS_FROM_SERVER", record.isDownloadedFromServer)
        values.put("IS_LOOKUP", record.isLookup)

        values.put("JAVASCRIPT_STATE", record.javascriptState)

        // trying to insert the record first. otherwise update the record.
        val res = db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE)

        // -1 means the insert was ignored, typically because a row with this ID exists. That row
        // is then overwritten with the same values.
        if (res == -1L) {
            db.update(TABLE, values, "ID=?", arrayOf(record.primaryKey.toString()))
        }
        db.setTransactionSuccessful()
        } finally {
            // Runs on every path; a thrown exception skips setTransactionSuccessful, so the write
            // and the key lookup roll back together.
            db.endTransaction()
        }
    }
}
