/*
 * Gson wrapper for the fetch response, holding the token under the private_token key.
 */
package com.evnevia.iformdomainsdk.domain.repository.media.connectortoken.privatecloud

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PrivateCloudTokenResponse(@field:Expose @field:SerializedName("private_token") val privateCloudToken: PrivateCloudToken)
