package com.evnevia.iformdomainsdk.domain.repository.record

import android.content.ContentValues
import com.evnevia.iformdomainsdk.data.repositoryimplementations.record.ParentRecord
import com.evnevia.iformdomainsdk.domain.repository.Delete
import com.evnevia.iformdomainsdk.domain.repository.Get
import com.evnevia.iformdomainsdk.domain.repository.record.download.ProcessedRecord
import com.evnevia.iformdomainsdk.domain.repository.record.upload.UploadRecordParams

/**
 * Local storage for records; Delete and Get both take a Long record id.
 */
interface RecordLocalRepository: Delete<Long, Unit>, Get<Long, Record?> {

    /**
     * creates a new database copy of this record
     * to the database.
     */
    suspend fun insertNewRecord(record: Record): Long

    suspend fun updateRecord(recordId: Long, values: ContentValues)

    suspend fun getAllParentRecordsReadyOrPartialUpload(): List<ParentRecord>

    /**
     * returns true iff all child records of this parent record are either partial or complete.
     */
    suspend fun dataRecordHasReadyChildRecords(recordId: Long): Boolean

    /**
     * returns list of all ids associated with this parents child records.
     */
    suspend fun getAllChildRecordIds(recordId: Long): List<Long>

    /**
     * returns a list of ids of the records the user needs to upload.
     */
    suspend fun getRecordIdsReadyForUpload(): List<Long>


    /**
     * Gives the number of records ready for upload, for when the ids themselves are not needed.
     */
    suspend fun getCountRecordsReadyForUpload(): Int

    /**
     * get all data associated with this record.
     */
    suspend fun getRecordReadyForUpload(params: UploadRecordParams): UploadRecord?

    suspend fun setUploadStatus(recordId: Long, status: Int)

    /**
     * Takes the server id and page id, so it works on records known to the server.
     */
    suspend fun shouldUpdateAssignedRecord(serverId: Long, pageId: Long): Boolean

    /**
     * Checks the stored records for missing parent server ids.
     */
    suspend fun dataIntegrityCheckForMissingParentServerIds()

    /**
     * Reads a single stored value for a record and returns it as a String whatever its column
     * holds.
     */
    suspend fun getAttribute(recordId: Long, columnName: String): String?

    /**
     * Takes the local id of the parent record and the server id that its children are to record as
     * their parent's.
     */
    suspend fun updateChildrenServerParentId(parentRecordId: Long, serverId: Long)

    /**
     * Given the input from the user and returned output from the server,
     * insert the returned values from the server into our database.
     */
    suspend fun insertProcessedRecords(records: List<ProcessedRecord.Success>):List<ProcessedRecord.Success>

    /**
     * Maps a page id and server id pair to a local record id.
     */
    suspend fun getRecordIdFromPageIdServerId(pageId:Long, serverId:Long): Long?

    suspend fun getRecordIdsWithParentServerIds(parentServerIds: List<Long>): List<Long>

    /**
     * Updates the parentId of a child record.
     */
    suspend fun updateParentIdForChildRecord(childId: Long, parentServerId: Long, parentPageId: Long)

}
