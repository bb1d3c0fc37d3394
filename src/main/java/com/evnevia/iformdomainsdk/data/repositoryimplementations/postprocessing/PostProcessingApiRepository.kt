/*
 * Sends a record to the server's post-processing endpoint for its page and returns the reply as an
 * ApiResponse of JsonObject through the base class's safeCall. The request body is a JSON object
 * with a single "id" property holding the server record id.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.postprocessing

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.data.repositoryimplementations.BaseApiRepository
import com.evnevia.iformdomainsdk.data.retrofit.ApiEndpoints
import com.evnevia.iformdomainsdk.domain.PostProcessingParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.postprocessing.PostProcessingOnlineRepository

class PostProcessingApiRepository(private val endpoints: ApiEndpoints) :
    BaseApiRepository(), PostProcessingOnlineRepository {

    override suspend fun sendRecordToPostProcessing(params: PostProcessingParams): ApiResponse<JsonObject> {
        return safeCall {
            // The token is forced non-null with !!, so a null token throws NullPointerException
            // when the lambda runs.
            endpoints.postProcessRecord(
                params.token!!,
                params.pageId,
                JsonObject().apply {
                    this.addProperty("id", params.serverRecordId)
                }
            )
        }
    }
}
