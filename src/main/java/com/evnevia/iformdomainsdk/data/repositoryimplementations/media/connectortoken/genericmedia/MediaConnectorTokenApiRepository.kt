/*
 * Fetches a media connector token over the network by sending the caller's token and a JSON body
 * holding only the location to ApiEndpoints.getMediaConnectorToken, inside BaseApiRepository's
 * safeCall, which yields the ApiResponse.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.media.connectortoken.genericmedia

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.data.repositoryimplementations.BaseApiRepository
import com.evnevia.iformdomainsdk.data.retrofit.ApiEndpoints
import com.evnevia.iformdomainsdk.domain.MediaConnectorParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.media.connectortoken.genericmedia.MediaConnectorResponse
import com.evnevia.iformdomainsdk.domain.repository.media.connectortoken.genericmedia.MediaConnectorTokenOnlineRepository

class MediaConnectorTokenApiRepository(
        private val endpoints: ApiEndpoints
): BaseApiRepository(), MediaConnectorTokenOnlineRepository {
    override suspend fun get(
            params: MediaConnectorParams
    ): ApiResponse<MediaConnectorResponse> = safeCall {
        // The !! requires params.token to be non-null; a null throws NullPointerException inside
        // the safeCall block.
        endpoints.getMediaConnectorToken(params.token!!, JsonObject().also { obj ->
            obj.addProperty("location", params.location)
        })
    }
}
