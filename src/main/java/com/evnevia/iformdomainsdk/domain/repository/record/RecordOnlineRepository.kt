/*
 * Declares the network side of records: update and create send RecordUploadParams and get back a
 * list of JSON objects, while get fetches one JSON object.
 */
package com.evnevia.iformdomainsdk.domain.repository.record

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.domain.GetRecordParams
import com.evnevia.iformdomainsdk.domain.RecordUploadParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.Get
import com.evnevia.iformdomainsdk.domain.repository.Update

/**
 * Update and create share parameter and result types, so the caller picks the call by method.
 */
interface RecordOnlineRepository: Update<RecordUploadParams, ApiResponse<List<JsonObject>>>, Get<GetRecordParams, ApiResponse<JsonObject>> {

    /**
     * creates a new record of the requested page(s).
     */
    suspend fun create(params: RecordUploadParams): ApiResponse<List<JsonObject>>

}
