/*
 * Narrows Get to take LookupRecordParams and return an ApiResponse holding a list of JsonObject
 * records.
 */
package com.evnevia.iformdomainsdk.domain.repository.lookuprecord

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.domain.LookupRecordParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.Get

interface LookupRecordOnlineRepository : Get<LookupRecordParams, ApiResponse<List<JsonObject>>>
