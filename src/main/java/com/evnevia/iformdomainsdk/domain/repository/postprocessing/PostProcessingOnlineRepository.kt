package com.evnevia.iformdomainsdk.domain.repository.postprocessing

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.domain.PostProcessingParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse

interface PostProcessingOnlineRepository {

    suspend fun sendRecordToPostProcessing(params: PostProcessingParams): ApiResponse<JsonObject>

}
