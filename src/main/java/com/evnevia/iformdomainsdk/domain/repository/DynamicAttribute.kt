/*
 * Holds one named attribute as Gson maps it from JSON. Each field is exposed and bound to a
 * snake_case key, and value stays a raw JsonElement so its shape can vary with type.
 */
package com.evnevia.iformdomainsdk.domain.repository

import com.google.gson.JsonElement
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DynamicAttribute(
    @Expose @SerializedName("attribute_name") val attributeName: String,
    @Expose @SerializedName("value") val value: JsonElement,
    @Expose @SerializedName("type") val type: String,
    @Expose @SerializedName("last_modified_date") val lastModifiedDate: String
) {
    /**
     * Attribute name constants in the same snake_case form as the attribute_name field.
     */
    companion object {
        const val MAP_PRIORITY = "map_priority"
        const val MAP_TOP_LOCATION_DISABLE = "map_top_location_disable"
        const val UPDATE_ASSIGNED_COMPLETED_RECORDS = "update_assigned_completed_records"
        const val DEFAULT_BACKGROUND_IMAGE = "default_background_image"
        const val DRAWING_CUSTOM_ICONS = "drawing_custom_icons"
        const val DISABLE_DELETE_RECORDS = "delete_records_button_disable"
    }
}
