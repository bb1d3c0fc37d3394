/*
 * Gson model of a media connector token reply, whose media_token field holds the MediaToken.
 */
package com.evnevia.iformdomainsdk.domain.repository.media.connectortoken.genericmedia

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MediaConnectorResponse(
    @SerializedName("media_token")
    @Expose
    val mediaToken: MediaToken
)
