/*
 * Request body for uploading one record, in the shape Gson serializes it. It carries the parent
 * record, page and element ids, the server id, the creation and modification dates and locations,
 * the device and client ids, and the list of field bodies, each under the snake_case key in its
 * @SerializedName.
 */
package com.evnevia.iformdomainsdk.domain.repository.record

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * serverRecordId and javascriptState are nullable; with Gson's default settings a null property is
 * left out of the JSON rather than written as null.
 */
data class RecordUploadBody(
    @SerializedName("parent_record_id")
    @Expose
    val parentRecordId: Long,
    @SerializedName("parent_page_id")
    @Expose
    val parentPageId: Long,
    @SerializedName("parent_element_id")
    @Expose
    val parentElementId: Long,
    @SerializedName("id")
    @Expose
    val serverRecordId: Long?,
    @SerializedName("created_date")
    @Expose
    val createdDate: String,
    @SerializedName("modified_date")
    @Expose
    val modifiedDate: String,
    @SerializedName("created_location")
    @Expose
    val createdLocation: String,
    @SerializedName("modified_location")
    @Expose
    val modifiedLocation: String,
    @SerializedName("device_id")
    @Expose
    val deviceId: String,
    @SerializedName("javascript_state")
    @Expose
    val javascriptState: String?,
    @SerializedName("client_id")
    @Expose
    val clientId: Long,
    @SerializedName("client_parent_id")
    @Expose
    val clientParentId: Long,
    @SerializedName("fields")
    @Expose
    val fields: List<UploadFieldBody>
)
