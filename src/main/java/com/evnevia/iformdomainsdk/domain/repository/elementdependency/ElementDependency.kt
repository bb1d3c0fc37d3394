/*
 * Gson-mapped link from a parent element id to a notify element id, with a type string, read from
 * uppercase JSON keys.
 */
package com.evnevia.iformdomainsdk.domain.repository.elementdependency

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ElementDependency(@SerializedName("PARENT_ELEMENT_ID") @Expose val parentElementId: Long,
                             @SerializedName("NOTIFY_ELEMENT_ID") @Expose val notifyElementId: Long,
                             @SerializedName("TYPE") @Expose val type: String)
