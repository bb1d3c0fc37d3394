/*
 * JSON shape of one uploaded field: the element id as a string and the value, plus extension and
 * encoding, which default to null and are not set by UploadField.toUploadFieldBody.
 */
package com.evnevia.iformdomainsdk.domain.repository.record

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class UploadFieldBody(
    @SerializedName("element_id")
    @Expose
    val elementId: String,
    @SerializedName("value")
    @Expose
    val value: String,
    @SerializedName("extension")
    @Expose
    val extension: String? = null,
    @SerializedName("encoding")
    @Expose
    val encoding: String? = null
)
