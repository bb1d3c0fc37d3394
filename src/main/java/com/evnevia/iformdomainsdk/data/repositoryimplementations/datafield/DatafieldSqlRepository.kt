/*
 * Stores form field values in an SQLCipher-encrypted SQLite table ZCDataField and reads them back
 * for uploads. The media rows linked to those fields live in ZCDataFieldBlob. On insert, each
 * field value variant is mapped to either the text column or the numeric column. After the row is
 * written, any temporary media files are handed to the media repository, keyed by the new row id.
 * Upload reads join field rows to ZCElement for one record and build each UploadField through
 * UploadFieldFactory, which receives this same database handle. Field types 3, 4, 10 and 12 form a
 * separate group: one upload query leaves them out, and getDatafieldIdsForMediaTypes returns only
 * them.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.datafield

import android.content.ContentValues
import android.database.Cursor

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.domain.repository.datafield.Datafield
import com.evnevia.iformdomainsdk.domain.repository.datafield.DatafieldLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.datafield.FieldValue
import com.evnevia.iformdomainsdk.domain.repository.element.ElementType
import com.evnevia.iformdomainsdk.domain.repository.media.upload.MediaLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.media.upload.SaveMediaParams
import com.evnevia.iformdomainsdk.domain.repository.record.UploadField
import com.evnevia.iformdomainsdk.domain.repository.record.UploadFieldFactory
import com.evnevia.iformdomainsdk.domain.syncstep.UploadedMedia

import net.sqlcipher.database.SQLiteDatabase

/**
 * Every method works on the single database handle passed in. Only insertDatafields opens a
 * transaction. All other calls run in whatever transaction state the caller has set up.
 */
class DatafieldSqlRepository(private val userDatabase: SQLiteDatabase): DatafieldLocalRepository {
    companion object {
        const val TABLE: String = "ZCDataField"
        const val TABLE_BLOB: String = "ZCDataFieldBlob"
    }

    /**
     * Returns the row id from insert. A NullValue returns -1 before anything is written, so
     * callers cannot tell it apart from an insert that failed. Media is saved only after the row
     * exists, because the media record needs this id.
     */
    override suspend fun insertNewDataField(datafield: Datafield, mediaLocalRepository: MediaLocalRepository): Long {
        var byteString: String? = null
        var number: Double? = null
        val value = datafield.value
        // Picks the columns to fill. A StringValue goes to VALUE_TXT and a NumberValue goes to
        // VALUE_NUM; for example, 4.5 is stored as VALUE_NUM 4.5 with VALUE_TXT NULL. IMAGE and
        // MULTI_PHOTO values store their exifData as text. Any other media type leaves both
        // columns NULL.
        when(value) {
            is FieldValue.StringValue -> {
                byteString = value.value
            }
            is FieldValue.NumberValue -> {
                number = value.value
            }
            is FieldValue.MediaValue -> {
                if (value.dataType == ElementType.IMAGE) {
                    byteString = value.exifData
                }
            }
            is FieldValue.MultiMediaValue -> {
                if (value.dataType == ElementType.MULTI_PHOTO) {
                    byteString = value.exifData
                }
            }
            is FieldValue.NullValue -> {
                return -1L
            }
        }
        val values = ContentValues()
        values.put("PAGE_ID", datafield.pageId)
        values.put("ELEMENT_ID", datafield.elementId)
        values.put("RECORD_ID", datafield.recordId)
        values.put("FIELD_TYPE", datafield.value.fieldType)
        // A null here is written as SQL NULL. The getImage(s)MetaData readers later parse this
        // same column as JSON.
        values.put("VALUE_TXT", byteString)
        values.put("VALUE_NUM", number)
        val id: Long = userDatabase.insert(TABLE, null, values)

        // Runs only when a temp file is present. A media value without a temp file inserts just
        // the field row.
        if (value is FieldValue.MediaValue) {
            value.tempFile?.let {
                mediaLocalRepository.save(SaveMediaParams(
                    datafieldId = id,
                    datafieldType = value.fieldType,
                    tempFile = it,
                    modifiedAssignedMedia = false))
            }
        }
        // Same as the single-media case, except the whole file list is passed in one save call.
        if (value is FieldValue.MultiMediaValue) {
            value.tempFileList?.let {
                mediaLocalRepository.save(SaveMediaParams(
                    datafieldId = id,
                    datafieldType = value.fieldType,
                    tempFileList = it,
                    modifiedAssignedMedia = false))
            }
        }
        return id
    }

    override suspend fun insertDatafields(datafields: List<Datafield>, mediaLocalRepository: MediaLocalRepository) {
        // Wraps every insert in one transaction. If any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back the rows written so far.
        userDatabase.beginTransaction()
        try {
            datafields.forEach{ insertNewDataField(it, mediaLocalRepository)}
            userDatabase.setTransactionSuccessful()
        } finally {
            userDatabase.endTransaction()
        }
    }

    override suspend fun getNonMediaDatafieldsForRecordUpload(recordId: Long): List<UploadField> {
        val list = mutableListOf<UploadField>()
        // The record filter and the type exclusion sit in the ON clause; for an inner join this
        // behaves like a WHERE clause. A field whose element row is missing is dropped. The
        // columns are read below by position 0 to 7, so reordering the select list breaks the
        // mapping.
        val c: Cursor = userDatabase.rawQuery(
            "select df.ID, df.ELEMENT_ID, df.VALUE_TXT, df.VALUE_NUM, " +
                    "e.DATA_TYPE, e.OPTION_LIST_ID, e.REFERENCE_ID_1, e.IS_ENCRYPT from ZCDataField AS df " +
                    "inner join ZCElement AS e on df.ELEMENT_ID = e.ID and df.RECORD_ID = ? " +
                    "and df.FIELD_TYPE not in (3, 4, 10, 12)",
            arrayOf(recordId.toString()))
        c.use {
            while (c.moveToNext()) {
                list.add(
                    UploadFieldFactory.createUploadField(
                        id = c.getLong(0),
                        elementType = c.getInt(4),
                        elementId = c.getLong(1),
                        optionListId = c.getLong(5),
                        valueTxt = c.getString(2),
                        valueNum = if (c.isNull(3)) null else c.getDouble(3),
                        referenceId = c.getString(6),
                        encrypt = c.getInt(7) == 1,
                        userDatabase = userDatabase
                    )
                )
            }
        }
        return list
    }

    override suspend fun getBlobURLsFromDataFieldByDataTypeWithMedia(
        pageId: Long,
        recordId: Long,
        dataType: Int): List<UploadedMedia> {
        val list = mutableListOf<UploadedMedia>()
        // Matches fields to elements on both element id and page id. It then keeps only one page,
        // one element data type and one record, and drops blobs whose MEDIA_FILE is -1.
        val cursor: Cursor = userDatabase.rawQuery(
            ("SELECT df.ID, df.ELEMENT_ID,df.FIELD_TYPE, dfb.DOWNLOAD_URL, dfb.MEDIA_FILE FROM ZCElement AS e inner join ZCDataField AS df " +
                    "ON e.ID = df.ELEMENT_ID AND e.PAGE_ID = df.PAGE_ID inner join ZCDataFieldBlob AS dfb " +
                    "ON df.ID = dfb.DATA_FIELD_ID WHERE e.PAGE_ID=? AND e.DATA_TYPE=? AND df.RECORD_ID=? AND dfb.MEDIA_FILE!=-1"),
            arrayOf(pageId.toString(), dataType.toString(), recordId.toString())
        )
        cursor.use {
            while (cursor.moveToNext()) {
                val id: Long = cursor.getLong(0)
                val elementId: Long = cursor.getLong(1)
                val fieldType: Int = cursor.getInt(2)
                val url = cursor.getString(3)
                // The MEDIA_FILE column is read as a string and passed on as the media path.
                val path = cursor.getString(4)
                // Only rows that already have a download URL
                if (url != null && url.length > 0) {
                    list.add(UploadedMedia(id, elementId, fieldType, url, path))
                }
            }
        }
        // Returns a read-only copy so callers cannot add to the internal list.
        return list.toList()
    }

    override suspend fun getDatafieldsForRecordUpload(recordId: Long): List<UploadField> {
        val list = mutableListOf<UploadField>()
        // Same join and column order as getNonMediaDatafieldsForRecordUpload, but with no filter
        // on FIELD_TYPE, so media fields are included as well.
        val c: Cursor = userDatabase.rawQuery(
            "select df.ID, df.ELEMENT_ID, df.VALUE_TXT, df.VALUE_NUM, " +
                    "e.DATA_TYPE, e.OPTION_LIST_ID, e.REFERENCE_ID_1, e.IS_ENCRYPT from ZCDataField AS df " +
                    "inner join ZCElement AS e on df.ELEMENT_ID = e.ID and df.RECORD_ID = ?",
            arrayOf(recordId.toString()))
        c.use {
            while (c.moveToNext()) {
                list.add(
                    UploadFieldFactory.createUploadField(
                        id = c.getLong(0),
                        elementType = c.getInt(4),
                        elementId = c.getLong(1),
                        optionListId = c.getLong(5),
                        valueTxt = c.getString(2),
                        valueNum = if (c.isNull(3)) null else c.getDouble(3),
                        referenceId = c.getString(6),
                        encrypt = c.getInt(7) == 1,
                        userDatabase = userDatabase
                    )
                )
            }
        }

        return list
    }

    override suspend fun deleteDatafield(dataFieldId: Long) {
        // Removes only the field row. Its blob rows stay in place until deleteBlob is called with
        // the same id.
        userDatabase.delete(TABLE, "ID=?", arrayOf(dataFieldId.toString()))
    }

    override suspend fun deleteDatafields(recordId: Long) {
        // Deletes every field of the record in one statement. Blob rows are not touched.
        userDatabase.delete(TABLE, "RECORD_ID=?", arrayOf(recordId.toString()))
    }

    override suspend fun getDatafieldIdsForMediaTypes(recordId: Long): List<Triple<Long, Long, Int>> {
        val list = mutableListOf<Triple<Long, Long, Int>>()
        val cursor = userDatabase.query(
            TABLE,
            arrayOf("ID, ELEMENT_ID, FIELD_TYPE"),
            "RECORD_ID=? and FIELD_TYPE in (3,4,10,12)",
            arrayOf(recordId.toString()),
            null,
            null,
            null
        )
        cursor.use {
            while (cursor.moveToNext()) {
                val id = cursor.getLong(cursor.getColumnIndex("ID"))
                val elementID = cursor.getLong(cursor.getColumnIndex("ELEMENT_ID"))
                val fieldType = cursor.getInt(cursor.getColumnIndex("FIELD_TYPE"))
                // The triple is ordered as row id, element id, field type.
                list.add(Triple(id, elementID, fieldType))
            }
        }
        return list
    }

    override suspend fun getDatafieldIdsForRecord(recordId: Long): List<Long> {
        val list = mutableListOf<Long>()
        val cursor = userDatabase.query(
            TABLE,
            arrayOf("ID"),
            "RECORD_ID=?",
            arrayOf(recordId.toString()),
            null,
            null,
            null
        )
        cursor.use {
            while (cursor.moveToNext()) {
                list.add(cursor.getLong(cursor.getColumnIndex("ID")))
            }
        }
        return list
    }

    override suspend fun getImagesMetaData(id: Long): JsonArray {
        val cursor = userDatabase.query(
            TABLE,
            arrayOf("VALUE_TXT"),
            "ID=?",
            arrayOf(id.toString()),
            null,
            null,
            null
        )
        // Expects VALUE_TXT to be a JSON object whose "json" member is an array. When no row has
        // this id, an empty array is returned.
        return cursor.use {
            if(cursor.moveToFirst()) {
                val text = cursor.getString(cursor.getColumnIndex("VALUE_TXT"))
                val obj = Gson().fromJson(text, JsonObject::class.java)
                obj["json"].asJsonArray
            } else {
                JsonArray()
            }
        }
    }

    override suspend fun getImageMetaData(id: Long): JsonObject {
        val cursor = userDatabase.query(
            TABLE,
            arrayOf("VALUE_TXT"),
            "ID=?",
            arrayOf(id.toString()),
            null,
            null,
            null
        )
        // Same lookup as getImagesMetaData, but the "json" member is read as an object. An empty
        // object is returned when the id has no row.
        return cursor.use {
            if(cursor.moveToFirst()) {
                val text = cursor.getString(cursor.getColumnIndex("VALUE_TXT"))
                val obj = Gson().fromJson(text, JsonObject::class.java)
                obj["json"].asJsonObject
            } else {
                JsonObject()
            }
        }
    }

    override suspend fun deleteBlob(dataFieldId: Long) {
        // Removes every blob row that points at the field, which may be several for a multi-photo
        // field.
        userDatabase.delete(TABLE_BLOB, "DATA_FIELD_ID=?", arrayOf(dataFieldId.toString()))
    }

}
