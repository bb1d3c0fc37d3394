/*
 * Keeps form data records in the encrypted ZCDataRecord table and maps its rows to and from the
 * domain Record and UploadRecord types. Rows form a tree through PARENT_ID, which holds the local
 * ID of the parent row, 0 for a top-level row; PARENT_SERVER_ID holds that parent's server id.
 * Several methods walk that tree recursively to collect descendants or find ready children. A
 * record counts as ready for upload when its UPLOADSTATUS is below 100 or NULL and IS_DRAFT is 0.
 * Dates are stored as whole seconds and turned back into milliseconds on read.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.record

import android.content.ContentValues
import com.evnevia.iformdomainsdk.domain.repository.record.Record
import com.evnevia.iformdomainsdk.domain.repository.record.RecordLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.record.UploadRecord
import com.evnevia.iformdomainsdk.domain.repository.record.download.ProcessedRecord
import com.evnevia.iformdomainsdk.domain.repository.record.upload.UploadRecordParams
import java.util.Date
import net.sqlcipher.database.SQLiteDatabase

class RecordSqlRepository(
    private val userDatabase: SQLiteDatabase
): RecordLocalRepository {

    companion object {
        const val TABLE = "ZCDataRecord"
    }

    /**
     * Looks up one row by local ID and returns null when none matches. The id passed in is reused
     * as the Record id rather than read back from the row.
     */
    override suspend fun get(params: Long): Record? {
        return userDatabase.query(
            TABLE,
            null,
            "ID=?",
            arrayOf(params.toString()),
            null,
            null,
            null
        ).use {
            if (it.moveToFirst()) {
                val pageId = it.getLong(it.getColumnIndex("PAGE_ID"))
                // The stored seconds are scaled back to milliseconds, so a stored 5 becomes
                // Date(5000); any sub-second part lost on insert stays lost.
                val createdDate = Date(it.getLong(it.getColumnIndex("CREATED_DATE")) * 1000)
                val modifiedDate = Date(it.getLong(it.getColumnIndex("MODIFIED_DATE")) * 1000)
                val uploadStatus = it.getInt(it.getColumnIndex("UPLOADSTATUS"))
                // Flags are stored as integers, and only the value 1 reads as true.
                val isDraft = it.getInt(it.getColumnIndex("IS_DRAFT")) == 1
                val createdLocation = it.getString(it.getColumnIndex("CREATED_LOCATION"))
                val modifiedLocation = it.getString(it.getColumnIndex("MODIFIED_LOCATION"))
                val parentId = it.getLong(it.getColumnIndex("PARENT_ID"))
                val parentServerId = it.getLong(it.getColumnIndex("PARENT_SERVER_ID"))
                val parentElementId = it.getLong(it.getColumnIndex("PARENT_ELEMENT_ID"))
                val serverId = it.getLong(it.getColumnIndex("SERVER_ID"))
                val isFromServer = it.getInt(it.getColumnIndex("IS_FROM_SERVER")) == 1
                val isLookup = it.getInt(it.getColumnIndex("IS_LOOKUP")) == 1
                val javascriptState = it.getString(it.getColumnIndex("JAVASCRIPT_STATE"))

                Record(
                    id = params,
                    pageId = pageId,
                    createdDate = createdDate,
                    modifiedDate = modifiedDate,
                    uploadStatus = uploadStatus,
                    isDraft = isDraft,
                    createdLocation = createdLocation,
                    modifiedLocation = modifiedLocation,
                    parentId = parentId,
                    parentServerId = parentServerId,
                    parentElementId = parentElementId,
                    serverId = serverId,
                    isFromServer = isFromServer,
                    isLookup = isLookup,
                    javascriptState = javascriptState
                )
            } else null
        }
    }

    /**
     * Returns the local IDs of ready, non-draft rows whose parent has one of the given server ids.
     * The ids are joined into the SQL text, so [7, 9] becomes "in (7,9)".
     */
    override suspend fun getRecordIdsWithParentServerIds(parentServerIds: List<Long>): List<Long> {
        val query = "select ID from $TABLE where PARENT_SERVER_ID in (${parentServerIds.joinToString(",")}) and (UPLOADSTATUS < 100 or UPLOADSTATUS is NULL) and IS_DRAFT=0"
        val queriedRecords = userDatabase.rawQuery(query, null)
        val recordIds = ArrayList<Long>()
        queriedRecords.use {
            while (queriedRecords.moveToNext()) {
                recordIds.add(it.getLong(it.getColumnIndex("ID")))
            }
        }
        return recordIds
    }

    /**
     * Counts ready, non-draft rows of any depth, children included. Returns 0 if the cursor yields
     * no row.
     */
    override suspend fun getCountRecordsReadyForUpload(): Int {
        userDatabase.rawQuery(
            "select count(*) from $TABLE where ($TABLE.UPLOADSTATUS < 100 or UPLOADSTATUS IS NULL) and IS_DRAFT=0",
            null
        ).use {
            if (it.moveToFirst()) return it.getInt(0)
        }
        return 0
    }

    /**
     * Writes one row and returns the id reported by insert. NAME is always set to "No Name", and
     * the record's own id is not written.
     */
    override suspend fun insertNewRecord(record: Record): Long {
        val contentValues = ContentValues()
        contentValues.put("PAGE_ID", record.pageId)
        // Milliseconds are divided down to whole seconds, so 5999 ms is stored as 5.
        contentValues.put("CREATED_DATE", record.createdDate.time / 1000)
        // A null modifiedDate puts a null value into the column.
        contentValues.put("MODIFIED_DATE", record.modifiedDate?.let { it.time / 1000 })
        contentValues.put("NAME", "No Name")
        contentValues.put("UPLOADSTATUS", record.uploadStatus)
        contentValues.put("IS_DRAFT", record.isDraft)
        contentValues.put("CREATED_LOCATION", record.createdLocation)
        contentValues.put("MODIFIED_LOCATION", record.modifiedLocation)
        contentValues.put("PARENT_ID", record.parentId)
        contentValues.put("PARENT_SERVER_ID", record.parentServerId)
        contentValues.put("PARENT_ELEMENT_ID", record.parentElementId)
        contentValues.put("SERVER_ID", record.serverId)
        contentValues.put("IS_FROM_SERVER", record.isFromServer)
        contentValues.put("IS_LOOKUP", record.isLookup)
        contentValues.put("JAVASCRIPT_STATE", record.javascriptState)
        return userDatabase.insert(TABLE, null, contentValues)
    }

    /**
     * Inserts a batch inside one transaction in two passes. The first pass inserts every record,
     * so that parents from the same batch already exist when the second pass looks them up by page
     * id and server id.
     */
    override suspend fun insertProcessedRecords(records: List<ProcessedRecord.Success>): List<ProcessedRecord.Success> {
        userDatabase.beginTransaction()
        var insertedCount = 0
        records.forEach {
            val recordId = insertNewRecord(it.record)
            if (recordId > 0L) {
                insertedCount++
            }
            // The new row id is copied onto the record and onto each of its datafields, so the
            // returned list carries the new ids.
            it.record.id = recordId
            it.datafields.forEach { datafield ->
                datafield.recordId = recordId
            }
        }
        records.forEach {
            // Only records with a positive parentPageId get their PARENT_ID resolved; the rest
            // keep the value written at insert.
            if(it.parentPageId > 0){
                updateParentIdForChildRecord(it.record.id,it.record.parentServerId,it.parentPageId)
            }
        }
        userDatabase.setTransactionSuccessful()
        userDatabase.endTransaction()
        return records
    }

    /**
     * Sets the given server id on every direct child whose PARENT_ID is the local parent id.
     * Deeper descendants are not touched.
     */
    override suspend fun updateChildrenServerParentId(
        parentRecordId: Long,
        serverId: Long
    ) {
        val contentValue = ContentValues(1).apply {
            put("PARENT_SERVER_ID", serverId)
        }
        userDatabase.update(TABLE, contentValue, "PARENT_ID=?", arrayOf(parentRecordId.toString()))
    }

    /**
     * Finds a row's local ID from its page id and server id. If several rows match, the first row
     * the cursor returns is used; if none match, the result is null.
     */
    override suspend fun getRecordIdFromPageIdServerId(
        pageId: Long,
        serverId: Long
    ): Long? = userDatabase.query(
        TABLE,
        arrayOf("ID"),
        "PAGE_ID=? and SERVER_ID=?",
        arrayOf(pageId.toString(), serverId.toString()),
        null,
        null,
        null
    ).use {
        if (it.moveToFirst()) {
            it.getLong(it.getColumnIndex("ID"))
        } else {
            null
        }
    }

    /**
     * Lists top-level, non-draft rows whose status is 200, below 100, or NULL, each with its ID,
     * SERVER_ID and UPLOADSTATUS.
     */
    override suspend fun getAllParentRecordsReadyOrPartialUpload(): List<ParentRecord> {
        val query = "select ID, SERVER_ID, UPLOADSTATUS from $TABLE where PARENT_ID = 0 AND (UPLOADSTATUS = 200 or UPLOADSTATUS < 100 or UPLOADSTATUS is NULL) AND IS_DRAFT=0"
        val cursor = userDatabase.rawQuery(query, null)
        val parentRecords = ArrayList<ParentRecord>()
        cursor.use {
            while (it.moveToNext()) {
                parentRecords.add(
                    ParentRecord(
                        id = it.getLong(it.getColumnIndex("ID")),
                        serverId = it.getLong(it.getColumnIndex("SERVER_ID")),
                        uploadStatus = it.getInt(it.getColumnIndex("UPLOADSTATUS"))
                    )
                )
            }
        }
        return parentRecords
    }

    /**
     * Builds the upload list from two queries and returns it without duplicates. Ids from the
     * first query come first.
     */
    override suspend fun getRecordIdsReadyForUpload(): List<Long> {
        val recordIds = ArrayList<Long>()
        // Top-level records ready for upload, with all their children
        userDatabase.rawQuery(
            "SELECT ID, PARENT_ID FROM $TABLE WHERE PARENT_ID=0 AND (UPLOADSTATUS < 100 OR UPLOADSTATUS IS NULL) AND IS_DRAFT=0",
            null
        ).use {
            while (it.moveToNext()) {
                val id = it.getLong(it.getColumnIndex("ID"))
                recordIds.add(id)
                // Descendants are added whatever their own status or draft flag, because
                // getAllChildRecordIds does not filter on either.
                recordIds.addAll(getAllChildRecordIds(id))
            }
        }
        // Ready child records whose parent is already uploaded (100) or partially uploaded (200)
        val queriedRecords = userDatabase.rawQuery(
            "SELECT ID, PARENT_ID FROM $TABLE WHERE PARENT_ID IN (SELECT ID FROM $TABLE WHERE UPLOADSTATUS in (100, 200)) AND (UPLOADSTATUS < 100 OR UPLOADSTATUS IS NULL) AND IS_DRAFT=0",
            null
        )
        queriedRecords.use {
            while (queriedRecords.moveToNext()) {
                val id = it.getLong(it.getColumnIndex("ID"))
                recordIds.add(id)
                recordIds.addAll(getAllChildRecordIds(id))
            }
        }
        // A row can be reached through both queries. For example, [1, 2, 2, 3] becomes [1, 2, 3]:
        // each id stays at its first position.
        return recordIds.distinct()
    }

    /**
     * Returns every descendant of a row in depth-first pre-order: each child is followed by its
     * own descendants before its next sibling. A row with no children gives an empty list.
     */
    override suspend fun getAllChildRecordIds(recordId: Long): List<Long> {
        val queriedRecords = userDatabase.query(TABLE,
            arrayOf("ID"),
            "PARENT_ID=?",
            arrayOf(recordId.toString()),
            null, null, null
        )
        val recordIds = ArrayList<Long>()
        queriedRecords.use {
            while (queriedRecords.moveToNext()) {
                val id = it.getLong(it.getColumnIndex("ID"))
                recordIds.add(id)
                recordIds.addAll(getAllChildRecordIds(id))
            }
        }
        return recordIds
    }

    /**
     * Fills PARENT_SERVER_ID on non-lookup child rows that have a parent but a stored 0, taking it
     * from the parent row's SERVER_ID.
     */
    override suspend fun dataIntegrityCheckForMissingParentServerIds() {
        // Child records that have a parent but are missing its parentServerId
        data class OrphanedRecord(val id: Long, val parentId: Long)

        val nullParentServerIdRecords = ArrayList<OrphanedRecord>()
        userDatabase.query(
            TABLE,
            arrayOf("ID", "PARENT_ID"), "PARENT_ID>0 AND PARENT_SERVER_ID=0 AND IS_LOOKUP=0", null, null, null, null
        ).use {
            while (it.moveToNext()) {
                nullParentServerIdRecords.add(
                    OrphanedRecord(
                        it.getLong(it.getColumnIndex("ID")),
                        it.getLong(it.getColumnIndex("PARENT_ID")),
                    )
                )
            }
        }

        // Grouping by parent means each parent's server id is read only once. For example,
        // children 5 and 6 of parent 3 share a single lookup.
        val recordIds = nullParentServerIdRecords.groupBy {
            it.parentId //create list with parent id as key and child record list
        }

        // repair children -> parent server id
        recordIds.entries.forEach {
            var parentServerId = 0L

            userDatabase.query(
                TABLE, arrayOf("SERVER_ID"), "ID=?", arrayOf(it.key.toString()), null, null, null
            ).use { cursor ->
                if (cursor.moveToFirst()) {
                    parentServerId = cursor.getLong(cursor.getColumnIndex("SERVER_ID"))
                }
            }

            // A parent without a positive server id is skipped, so its children keep 0 until a
            // later run finds one.
            if (parentServerId > 0L) {
                it.value.forEach { childRecord ->
                    updateRecord(childRecord.id, ContentValues(1).apply {
                        put("PARENT_SERVER_ID", parentServerId)
                    })
                }
            }
        }
    }

    /**
     * Returns true as soon as any non-draft descendant has status 0 or 1, searching depth-first.
     * Draft children are excluded by the query, so their subtrees are never searched.
     */
    override suspend fun dataRecordHasReadyChildRecords(
        recordId: Long,
    ): Boolean {
        userDatabase.query(
            TABLE, arrayOf("ID", "UPLOADSTATUS"), "PARENT_ID=? and IS_DRAFT=0", arrayOf(recordId.toString()), null, null , null
        ).use {
            while (it.moveToNext()) {
                val childRecordId = it.getLong(it.getColumnIndex("ID"))
                val childUploadStatus = it.getInt(it.getColumnIndex("UPLOADSTATUS"))

                if(childUploadStatus == 0  || childUploadStatus == 1) {
                    return true
                }
                else if(dataRecordHasReadyChildRecords(childRecordId)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Returns true when the row matching the page and server id came from the server or has status
     * 100. Returns false when no row matches.
     */
    override suspend fun shouldUpdateAssignedRecord(serverId: Long, pageId: Long): Boolean {
        val cursor = userDatabase.query(
            TABLE,
            arrayOf("IS_FROM_SERVER", "UPLOADSTATUS"),
            "PAGE_ID=? AND SERVER_ID=?",
            arrayOf(pageId.toString(), serverId.toString()),
            null,
            null,
            null
        )
        cursor.use {
            if (cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex("IS_FROM_SERVER")) == 1 || cursor.getInt(
                    cursor.getColumnIndex("UPLOADSTATUS")
                ) == 100
            }
        }
        return false
    }

    /**
     * Reads the row by ID alone; no status or draft filter is applied here. Returns null when the
     * ID is absent. The arguments are passed by position, so their order must follow the
     * UploadRecord constructor.
     */
    override suspend fun getRecordReadyForUpload(params: UploadRecordParams): UploadRecord? {
        userDatabase.query(
            TABLE,
            arrayOf(
                "PAGE_ID", "CREATED_DATE", "MODIFIED_DATE", "UPLOADSTATUS", "CREATED_LOCATION", "MODIFIED_LOCATION",
                "PARENT_ID", "PARENT_SERVER_ID", "PARENT_ELEMENT_ID", "SERVER_ID", "JAVASCRIPT_STATE"
            ),
            "ID=?",
            arrayOf(params.recordId.toString()),
            null,
            null,
            null
        ).use {
            if (it.moveToFirst()) {
                val recordId = params.recordId
                // No parent page id is read from the row, so every record built here carries -1.
                val parentPageId = -1L
                val pageId = it.getLong(it.getColumnIndex("PAGE_ID"))
                val createdDate = Date(it.getLong(it.getColumnIndex("CREATED_DATE")) * 1000)
                // Scaled from seconds to milliseconds, as in get.
                val modifiedDate = Date(it.getLong(it.getColumnIndex("MODIFIED_DATE")) * 1000)
                val uploadStatus = it.getInt(it.getColumnIndex("UPLOADSTATUS"))
                val createdLocation = it.getString(it.getColumnIndex("CREATED_LOCATION"))
                val modifiedLocation = it.getString(it.getColumnIndex("MODIFIED_LOCATION"))
                val parentRecordId = it.getLong(it.getColumnIndex("PARENT_ID"))
                val parentServerId = it.getLong(it.getColumnIndex("PARENT_SERVER_ID"))
                val parentElementId = it.getLong(it.getColumnIndex("PARENT_ELEMENT_ID"))
                val serverId = it.getLong(it.getColumnIndex("SERVER_ID"))
                val javascriptState = it.getString(it.getColumnIndex("JAVASCRIPT_STATE"))
                // The device id comes from the caller's params, not from the table.
                val deviceId = params.deviceId

                return UploadRecord(
                    recordId,
                    pageId,
                    createdDate,
                    modifiedDate,
                    uploadStatus,
                    createdLocation,
                    modifiedLocation,
                    parentRecordId,
                    parentServerId,
                    parentElementId,
                    parentPageId,
                    serverId,
                    javascriptState,
                    deviceId
                )
            }
        }
        return null
    }

    /**
     * Overwrites UPLOADSTATUS on a single row; no other column changes.
     */
    override suspend fun setUploadStatus(recordId: Long, status: Int) {
        val values = ContentValues(1)
        values.put("UPLOADSTATUS", status)
        userDatabase.update(TABLE, values, "ID=?", arrayOf(recordId.toString()))
    }

    /**
     * Links a child row to its parent's local ID. The parent is found by page id and server id, so
     * it must already be stored; if no row matches, the child is left unchanged.
     */
    override suspend fun updateParentIdForChildRecord(childId: Long, parentServerId: Long, parentPageId: Long) {
        val parentRecordId = getRecordIdFromPageIdServerId(parentPageId, parentServerId)
        if(parentRecordId != null){
            updateRecord(
                childId,
                ContentValues().apply { put("PARENT_ID", parentRecordId) }
            )
        }
    }

    /**
     * Applies any set of column values to a single row by ID. Several repair and linking steps
     * route their writes through here.
     */
    override suspend fun updateRecord(recordId: Long, values: ContentValues) {
        userDatabase.update(TABLE, values, "ID=?", arrayOf(recordId.toString()))
    }

    /**
     * Deletes only the row with this ID; rows that point to it through PARENT_ID are not removed
     * by this call.
     */
    override suspend fun delete(data: Long) {
        userDatabase.delete(TABLE, "ID=?", arrayOf(data.toString()))
    }

    /**
     * Reads one column, named by the caller, as a string for a single row. Returns null when the
     * ID is absent.
     */
    override suspend fun getAttribute(recordId: Long, columnName: String): String? {
        return userDatabase.query(
            TABLE,
            arrayOf(columnName),
            "ID=?",
            arrayOf(recordId.toString()),
            null,
            null,
            null
        ).use {
            if (it.moveToFirst()) it.getString(it.getColumnIndex(columnName))
            else null
        }
    }

}
