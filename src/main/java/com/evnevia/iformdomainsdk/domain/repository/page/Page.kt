/*
 * Holds one page definition that Gson reads from and writes to JSON, with each exposed field
 * mapped to a snake_case key. isSub, isLookup and structureStatus carry no annotations, so a Gson
 * built to require @Expose skips them. The companion keeps string keys and integer status codes,
 * and getAttributesAsJsonString turns the dynamic attribute list back into JSON text.
 */
package com.evnevia.iformdomainsdk.domain.repository.page

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.evnevia.iformdomainsdk.domain.repository.DynamicAttribute
import com.evnevia.iformdomainsdk.domain.repository.Localization

/**
 * iconLink, isSub, isLookup and structureStatus are var, so they can change after construction.
 * The five reference ids, icon, page_javascript and label_icons are the only nullable fields.
 */
data class Page(
    @Expose @SerializedName("id") val id: Long,
    @Expose @SerializedName("name") val name: String,
    @Expose @SerializedName("label") val label: String,
    @Expose @SerializedName("description") val description: String,
    @Expose @SerializedName("version") val version: Int,
    @Expose @SerializedName("created_date") val createdDate: String,
    @Expose @SerializedName("created_by") val createdBy: String,
    @Expose @SerializedName("modified_date") val modifiedDate: String,
    @Expose @SerializedName("modified_by") val modifiedBy: String,
    @Expose @SerializedName("is_disabled") val isDisabled: Boolean,
    @Expose @SerializedName("reference_id_1") val referenceId1: String?,
    @Expose @SerializedName("reference_id_2") val referenceId2: String?,
    @Expose @SerializedName("reference_id_3") val referenceId3: String?,
    @Expose @SerializedName("reference_id_4") val referenceId4: String?,
    @Expose @SerializedName("reference_id_5") val referenceId5: String?,
    @Expose @SerializedName("icon") var iconLink: String?,
    @Expose @SerializedName("sort_order") val sortOrder: Int,
    @Expose @SerializedName("page_javascript") val pageJavascript: String?,
    @Expose @SerializedName("label_icons") val labelIconsPrefix: String?,
    @Expose @SerializedName("localizations") val localizations : List<Localization>,
    @Expose @SerializedName("dynamic_attributes") val dynamicAttributes: List<DynamicAttribute>,
    var isSub: Boolean,
    var isLookup: Boolean,
    var structureStatus: Int
) {
    companion object {
        const val CREATED_BY = "CREATED_BY"
        const val CREATED_DATE = "CREATED_DATE"
        const val DESCRIPTION = "DESCRIPTION"
        const val ID = "ID"
        const val IS_DISABLED = "IS_DISABLED"
        const val LABEL = "LABEL"
        const val MODIFIED_BY = "MODIFIED_BY"
        const val MODIFIED_DATE = "MODIFIED_DATE"
        const val NAME = "NAME"
        const val REFERENCE_ID_1 = "REFERENCE_ID_1"
        const val REFERENCE_ID_4 = "REFERENCE_ID_4"
        const val STRUCTURE_STATUS = "STRUCTURE_STATUS"
        const val VERSION = "VERSION"

        const val SINGLESUBMISSION = "PAGETYPE_SINGLESUBMISSION"
        const val NEWFROMLASTRECORD = "PAGETYPE_NEWFROMLASTRECORD"

        const val RECORD_DELETE_ON_UPLOAD = "RECORD_DELETE_ON_UPLOAD"
        const val RECORD_NO_DELETE_ON_UPLOAD = "RECORD_NO_DELETE_ON_UPLOAD"

        /**
         * Structure status codes: the two negative values mark missing dependencies or an
         * incomplete structure, 0 is unknown and 1 is complete.
         */
        const val STRUCTURE_STATUS_MISSING_DEPENDENCIES = -1
        const val STRUCTURE_STATUS_INCOMPLETE = -2
        const val STRUCTURE_STATUS_UNKNOWN = 0
        const val STRUCTURE_STATUS_COMPLETE = 1
    }

    // A fresh default Gson does not filter on @Expose, so every non-transient field of each
    // DynamicAttribute is written; an empty list yields "[]".
    fun getAttributesAsJsonString(): String = Gson().toJson(dynamicAttributes)

}
