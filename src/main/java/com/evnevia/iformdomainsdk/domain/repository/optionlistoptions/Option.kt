/*
 * Gson model of one option in an option list, holding its key, label, sort order, condition value,
 * optional jump target and localizations.
 */
package com.evnevia.iformdomainsdk.domain.repository.optionlistoptions

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.evnevia.iformdomainsdk.domain.repository.Localization

data class Option(
    @Expose
    @SerializedName("id")
    val id: Long,
    @Expose
    @SerializedName("key_value")
    val key: String,
    @Expose
    @SerializedName("label")
    val label: String,
    @Expose
    @SerializedName("sort_order")
    val sortOrder: Int,
    @Expose
    @SerializedName("condition_value")
    val conditionValue: String,
    @Expose
    @SerializedName("jump_option_list_id")
    val jumpOptionListId: Long?,
    @Expose
    @SerializedName("jump_option_list_index", alternate = ["jump_optoin_list_index"])
    val jumpOptionListIndex: Int?,
    @Expose
    @SerializedName("localizations")
    val localizations : List<Localization>
)
