/*
 * Holds one form record's metadata and builds records from server JSON. toRecord reads the date,
 * location and javascript state fields, falling back when a key is missing or JSON null. It
 * requires numeric parent_record_id, parent_element_id and id, then returns a server record that
 * is a draft waiting for upload. The companion also holds upper-case key names and the upload
 * status codes that uploadStatus takes.
 */
package com.evnevia.iformdomainsdk.domain.repository.record

import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.data.TimeFormatter
import java.util.Date

/**
 * Only id and uploadStatus can change after construction; toRecord sets id to -1 and keeps the
 * server's id in serverId instead.
 */
data class Record (
    var id: Long,
    val pageId: Long,
    val createdDate: Date,
    val modifiedDate: Date,
    var uploadStatus: Int,
    val isDraft: Boolean,
    val createdLocation: String,
    val modifiedLocation: String,
    val parentId: Long,
    val parentServerId: Long,
    val parentElementId: Long,
    val serverId: Long,
    val isFromServer: Boolean,
    val isLookup: Boolean,
    val javascriptState: String
) {

    companion object {

        /**
         * These upper-case key strings are separate from the lower-case JSON keys in RECORD_KEYS
         * that toRecord reads.
         */
        const val ID = "ID"
        const val MODIFIED_DATE = "MODIFIED_DATE"
        const val UPLOADSTATUS = "UPLOADSTATUS"
        const val IS_DRAFT = "IS_DRAFT"
        const val CREATED_LOCATION = "CREATED_LOCATION"
        const val MODIFIED_LOCATION = "MODIFIED_LOCATION"
        const val PARENT_ID = "PARENT_ID"
        const val PARENT_SERVER_ID = "PARENT_SERVER_ID"
        const val PARENT_ELEMENT_ID = "PARENT_ELEMENT_ID"
        const val SERVER_ID = "SERVER_ID"
        const val IS_FROM_SERVER = "IS_FROM_SERVER"
        const val IS_LOOKUP = "IS_LOOKUP"
        const val JAVASCRIPT_STATE = "JAVASCRIPT_STATE"
        const val CREATED_DATE = "CREATED_DATE"
        /**
         * The status codes are not consecutive (0, 1, 100, 200), so a new status must not reuse
         * one of these values.
         */
        const val UPLOAD_STATUS_WAITING=0
        const val UPLOAD_STATUS_UPLOADING = 1
        const val UPLOAD_STATUS_COMPLETED = 100
        const val UPLOAD_STATUS_PARTIAL = 200
        const val PAGE_ID = "PAGE_ID"
        const val PAGE_JAVASCRIPT = "PAGE_JAVASCRIPT"

        /**
         * toRecord reads only id, parent_record_id, parent_element_id, the created and modified
         * date and location, and javascript_state from this list.
         */
        val RECORD_KEYS = listOf(
            "id",
            "parent_record_id",
            "parent_page_id",
            "parent_element_id",
            "created_date",
            "created_by",
            "created_location",
            "modified_date",
            "modified_by",
            "modified_location",
            "javascript_state",
            "created_device_id",
            "modified_device_id",
            "server_modified_date"
        )

        fun toRecord(jsonRecord: JsonObject, pageId: Long, isLookup:Boolean): Record {
            // Both checks are needed: Gson returns null for an absent key and JsonNull for an
            // explicit null, and asString throws on JsonNull; either case passes null to the date
            // parser.
            val createdDate =  if (jsonRecord.get("created_date") != JsonNull.INSTANCE && jsonRecord.get("created_date") != null) {
                TimeFormatter.parseServerDateString(jsonRecord.get("created_date").asString)
            } else {
                TimeFormatter.parseServerDateString(null)
            }

            val modifiedDate = if (jsonRecord.get("modified_date") != JsonNull.INSTANCE && jsonRecord.get("modified_date") != null) {
                TimeFormatter.parseServerDateString(jsonRecord.get("modified_date").asString)
            } else {
                TimeFormatter.parseServerDateString(null)
            }

            // A missing or null location becomes the empty string, as javascript_state does below.
            val createdLocation = if (jsonRecord.get("created_location") != JsonNull.INSTANCE && jsonRecord.get("created_location") != null) {
                jsonRecord.get("created_location").asString
            } else {
                ""
            }

            val modifiedLocation = if (jsonRecord.get("modified_location") != JsonNull.INSTANCE && jsonRecord.get("modified_location") != null) {
                jsonRecord.get("modified_location").asString
            } else {
                ""
            }

            // These keys have no fallback: a missing key gives null and the call throws, and
            // asLong also throws on JSON null.
            val parentServerId = jsonRecord.get("parent_record_id").asLong
            val parentElementId = jsonRecord.get("parent_element_id").asLong
            val recordId = jsonRecord.get("id").asLong

            val jsState = if (jsonRecord.get("javascript_state") != JsonNull.INSTANCE && jsonRecord.get("javascript_state") != null) {
                jsonRecord.get("javascript_state").asString
            } else {
                ""
            }

            // For example, JSON id 42 with parent_record_id 7 gives serverId 42, parentServerId 7,
            // local id -1 and parentId 0.
            return Record(
                id = -1,
                pageId = pageId,
                createdDate = createdDate,
                modifiedDate = modifiedDate,
                uploadStatus = UPLOAD_STATUS_WAITING,
                isDraft = true,
                createdLocation = createdLocation,
                modifiedLocation = modifiedLocation,
                parentId = 0,
                parentServerId = parentServerId,
                parentElementId = parentElementId,
                serverId = recordId,
                isFromServer = true,
                isLookup = isLookup,
                javascriptState = jsState
            )
        }
    }
}
