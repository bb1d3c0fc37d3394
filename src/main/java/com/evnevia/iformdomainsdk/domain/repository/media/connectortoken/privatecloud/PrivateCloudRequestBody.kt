/*
 * Gson request body carrying country and region for a private-cloud token request; isRefetch is
 * false unless a caller sets it.
 */
package com.evnevia.iformdomainsdk.domain.repository.media.connectortoken.privatecloud

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PrivateCloudRequestBody(@field:Expose @field:SerializedName("country") val country: String,
                                   @field:Expose @field:SerializedName("region") val region: String,
                                   @field:Expose @field:SerializedName("isRefetch") val isRefetch: Boolean = false)
