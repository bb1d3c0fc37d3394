/*
 * Describes one option list as received in JSON, with Gson mapping each snake_case key onto a
 * property through its SerializedName annotation.
 */
package com.evnevia.iformdomainsdk.domain.repository.optionlist

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * version and structureStatus are var, so they can be changed after creation. structureStatus has
 * no Expose or SerializedName annotation and starts at -2 when the object is built through the
 * Kotlin constructor with its default.
 */
data class OptionList(
        @Expose
        @SerializedName("id")
        val id: Long,
        @Expose
        @SerializedName("name")
        val name: String,
        @Expose
        @SerializedName("version")
        var version: Int,
        @Expose
        @SerializedName("created_date")
        val createdDate: String,
        @Expose
        @SerializedName("created_by")
        val createdBy: String,
        @Expose
        @SerializedName("modified_date")
        val modifiedDate: String,
        @Expose
        @SerializedName("modified_by")
        val modifiedBy: String,
        @Expose
        @SerializedName("reference_id")
        val referenceId: String,
        @Expose
        @SerializedName("option_icons")
        val optionIcons: String,
        var structureStatus: Int = - 2
)
