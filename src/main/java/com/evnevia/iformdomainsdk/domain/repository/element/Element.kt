/*
 * Maps one form element's JSON record onto Kotlin properties, with each @SerializedName giving the
 * snake_case key that Gson reads and writes. Nearly every property is nullable, so a key missing
 * from the JSON leaves that property null. Two helpers turn nested JSON back into text. One
 * flattens the smart table search column to a plain string, and the other serializes the dynamic
 * attribute list. Neither helper changes the object.
 */
package com.evnevia.iformdomainsdk.domain.repository.element

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.evnevia.iformdomainsdk.domain.repository.DynamicAttribute
import com.evnevia.iformdomainsdk.domain.repository.Localization

/**
 * dataType is the only var among these properties, so it alone can be reassigned after Gson builds
 * the object. Data class equality, hashCode and copy cover every constructor property listed here.
 */
data class Element(
    @SerializedName("id")
    @Expose
    val id: Long,
    @SerializedName("name")
    @Expose
    val name: String,
    @SerializedName("version")
    @Expose
    val version: Int?,
    @SerializedName("label")
    @Expose
    val label: String?,
    @SerializedName("description")
    @Expose
    val description: String?,
    @SerializedName("data_type")
    @Expose
    var dataType: Int?,
    @SerializedName("data_size")
    @Expose
    val dataSize: Int?,
    @SerializedName("created_date")
    @Expose
    val createdDate: String?,
    @SerializedName("created_by")
    @Expose
    val createdBy: String?,
    @SerializedName("modified_date")
    @Expose
    val modifiedDate: String?,
    @SerializedName("modified_by")
    @Expose
    val modifiedBy: String?,
    @SerializedName("widget_type")
    @Expose
    val widgetType: String?,
    @SerializedName("sort_order")
    @Expose
    val sortOrder: Int?,
    @SerializedName("optionlist_id")
    @Expose
    val optionListId: Long?,
    @SerializedName("default_value")
    @Expose
    val defaultValue: String?,
    @SerializedName("low_value")
    @Expose
    val lowValue: Int?,
    @SerializedName("high_value")
    @Expose
    val highValue: Int?,
    @SerializedName("dynamic_value")
    @Expose
    val dynamicValue: String?,
    @SerializedName("is_required")
    @Expose
    val isRequired: Boolean?,
    @SerializedName("condition_value")
    @Expose
    val conditionValue: String?,
    @SerializedName("client_validation")
    @Expose
    val clientValidation: String?,
    @SerializedName("is_disabled")
    @Expose
    val isDisabled: Boolean?,
    @SerializedName("reference_id_1")
    @Expose
    val referenceId1: String?,
    @SerializedName("reference_id_2")
    @Expose
    val referenceId2: String?,
    @SerializedName("reference_id_3")
    @Expose
    val referenceId3: String?,
    @SerializedName("reference_id_4")
    @Expose
    val referenceId4: String?,
    @SerializedName("reference_id_5")
    @Expose
    val referenceId5: String?,
    @SerializedName("attachment_link")
    @Expose
    val attachmentLink: String?,
    @SerializedName("is_readonly")
    @Expose
    val isReadOnly: Boolean?,
    @SerializedName("validation_message")
    @Expose
    val validationMessage: String?,
    @SerializedName("is_action")
    @Expose
    val isAction: Boolean?,
    @SerializedName("smart_tbl_search")
    @Expose
    val smartTableSearch: String?,
    @SerializedName("smart_tbl_search_col")
    @Expose
    val smartTableSearchColumn: JsonElement?,
    @SerializedName("is_encrypt")
    @Expose
    val isEncrypt: Boolean?,
    @SerializedName("is_hide_typing")
    @Expose
    val hideTyping: Boolean?,
    @SerializedName("on_change")
    @Expose
    val onChange: String?,
    @SerializedName("keyboard_type")
    @Expose
    val keyboardType: Int?,
    @SerializedName("dynamic_label")
    @Expose
    val dynamicLabel: String?,
    @SerializedName("weighted_score")
    @Expose
    val weightedScore: Int?,
    @SerializedName("localizations")
    @Expose
    val localizations: List<Localization>?,
    @SerializedName("dynamic_attributes")
    @Expose
    val dynamicAttributes: List<DynamicAttribute>?,
) {
    // smartTableSearchColumn may arrive as a scalar, an array or an object, so it is read as a raw
    // JsonElement and turned into text here. The result is null when the key was absent or held
    // JSON null.
    fun getSmartTableSearchValue(): String? {
        val jsonElement = smartTableSearchColumn
        return if (jsonElement == null || jsonElement.isJsonNull) {
            null
        } else if (jsonElement.isJsonPrimitive) {
            // asString drops the JSON quoting, so the string "code" yields code and the number 3
            // yields "3".
            jsonElement.asString
        } else if (jsonElement.isJsonArray || jsonElement.isJsonObject) {
            // Compact JSON text is returned as is, so an array of "a" and "b" comes back as
            // ["a","b"].
            jsonElement.toString()
        } else {
            null
        }
    }

    // A new Gson is built on each call. A default Gson ignores @Expose and writes every field of
    // each attribute. A null list yields the four-character text "null" rather than a Kotlin null.
    fun getAttributesAsJsonString(): String {
        return Gson().toJson(dynamicAttributes)
    }
}
