/*
 * Models an upload's outcome as either the server's JSON reply or a list of local failures, one or
 * the other.
 */
package com.evnevia.iformdomainsdk.domain.repository.record.upload

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse

sealed class UploadRecordResponse {
    data class Success(val jsonResponse: JsonObject) : UploadRecordResponse()
    data class Error(val errors: List<LocalResponse.Failure>) : UploadRecordResponse()
}
