/*
 * Forwards media deletion and record-media upload to the remote endpoints. Each call passes the
 * params' token, page id and payload through the base class's safeCall, so results come back as
 * ApiResponse.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.media

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.data.repositoryimplementations.BaseApiRepository
import com.evnevia.iformdomainsdk.data.retrofit.ApiEndpoints
import com.evnevia.iformdomainsdk.domain.DeleteMediaParams
import com.evnevia.iformdomainsdk.domain.MediaUploadParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.media.upload.MediaOnlineRepository

internal class MediaApiRepository(
    private val endpoints: ApiEndpoints
) : BaseApiRepository(), MediaOnlineRepository {

    override suspend fun delete(data: DeleteMediaParams): ApiResponse<List<JsonObject>> {
        return safeCall {
            // The token must be non-null here and in update, since the !! operator throws on null.
            endpoints.deleteMedia(data.token!!, data.pageId, data.urls)
        }
    }

    override suspend fun update(params: MediaUploadParams): ApiResponse<JsonObject> {
        return safeCall {
            endpoints.postRecordMedia(params.token!!, params.pageId, params.data)
        }
    }
}
