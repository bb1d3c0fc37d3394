/*
 * Keeps pending post-processing work as (RECORD_ID, ACTION) rows in the ZCRecordPostProcessing
 * table. Inserting a row marks a record for an action. The queries list record ids for one action
 * or check whether a record has any row at all, and removal deletes one exact pair. Records built
 * by the action query carry the action that was asked for, not a value read back from the row.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.postprocessing

import android.content.ContentValues
import com.evnevia.iformdomainsdk.domain.repository.postprocessing.PostProcessingLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.postprocessing.PostProcessingRecord
import net.sqlcipher.database.SQLiteDatabase

class PostProcessingSqlRepository(private val userDatabase: SQLiteDatabase) : PostProcessingLocalRepository {
    override suspend fun getPostProcessingRecordsForAction(action: String): List<PostProcessingRecord> {
        // pull any records with the given action
        val projection = arrayOf("RECORD_ID")
        val where = "ACTION=?"
        val args = arrayOf(action)
        val cursor = userDatabase.query(TABLE, projection, where, args, null, null, null)
        val records = mutableListOf<PostProcessingRecord>()
        cursor.use {
            while (it.moveToNext()) {
                // The column index is looked up by name, and it resolves because RECORD_ID is the
                // only column in the projection.
                val recordId = it.getLong(it.getColumnIndex("RECORD_ID"))
                records.add(PostProcessingRecord(recordId, action))
            }
        }
        return records
    }

    override suspend fun insertPostProcessingRecord(postProcessingRecord: PostProcessingRecord) {
        val values = ContentValues(2)
        values.put("RECORD_ID", postProcessingRecord.dataRecordId)
        values.put("ACTION", postProcessingRecord.action)
        userDatabase.insert(TABLE, null, values)
    }

    override suspend fun recordHasPostProcessingRecord(recordId: Long): Boolean {
        // look for any rows with the given record id
        val projection = arrayOf("ACTION")
        val where = "RECORD_ID=?"
        // The id is bound as a string argument, not concatenated into the SQL.
        val args = arrayOf(recordId.toString())
        val cursor = userDatabase.query(TABLE, projection, where, args, null, null, null)
        cursor.use {
            // Any matching row, whatever its action, counts as a hit. use closes the cursor even
            // on this early return.
            if (it.moveToFirst()) {
                return true
            }
        }
        return false
    }

    override suspend fun removePostProcessingRecord(postProcessingRecord: PostProcessingRecord) {
        // Both columns must match, so other actions queued for the same record stay in place.
        userDatabase.delete(TABLE, "RECORD_ID=? AND ACTION=?", arrayOf(postProcessingRecord.dataRecordId.toString(), postProcessingRecord.action))
    }

    companion object {
        const val TABLE = "ZCRecordPostProcessing"
    }
}
