/*
 * Declares suspend operations on stored datafields. These cover reading a record's fields for
 * upload, either all of them or only non-media ones. They also cover image metadata as JSON, media
 * lookups by page, record and data type, inserts that also take a MediaLocalRepository, and
 * deletes by datafield, blob or whole record.
 */
package com.evnevia.iformdomainsdk.domain.repository.datafield

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.domain.repository.media.upload.MediaLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.record.UploadField
import com.evnevia.iformdomainsdk.domain.syncstep.UploadedMedia

interface DatafieldLocalRepository  {

    suspend fun getDatafieldsForRecordUpload(recordId: Long): List<UploadField>

    suspend fun getNonMediaDatafieldsForRecordUpload(recordId: Long): List<UploadField>

    suspend fun getImageMetaData(id: Long): JsonObject

    /**
     * Returns a JsonArray for one id, whereas getImageMetaData returns a single JsonObject.
     */
    suspend fun getImagesMetaData(id: Long): JsonArray

    suspend fun getBlobURLsFromDataFieldByDataTypeWithMedia(pageId: Long, recordId:Long, dataType:Int): List<UploadedMedia>

    /**
     * Separate from deleteDatafield, so a blob and its datafield are removed by different calls.
     */
    suspend fun deleteBlob(datafieldId: Long)

    suspend fun deleteDatafield(datafieldId: Long)

    suspend fun getDatafieldIdsForMediaTypes(recordId: Long): List<Triple<Long, Long, Int>>

    suspend fun getDatafieldIdsForRecord(recordId: Long): List<Long>

    suspend fun insertNewDataField(datafield: Datafield, mediaLocalRepository: MediaLocalRepository): Long

    /**
     * Unlike insertNewDataField, this returns no id.
     */
    suspend fun insertDatafields(datafields: List<Datafield>, mediaLocalRepository: MediaLocalRepository)

    suspend fun deleteDatafields(recordId: Long)

}
