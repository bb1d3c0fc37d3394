/*
 * Declares remote access to record assignments as a single delete operation that takes
 * RecordAssignmentParams and returns an API response of JSON objects.
 */
package com.evnevia.iformdomainsdk.domain.repository.recordassignment

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.domain.RecordAssignmentParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.Delete

interface RecordAssignmentOnlineRepository : Delete<RecordAssignmentParams, ApiResponse<List<JsonObject>>>
