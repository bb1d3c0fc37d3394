/*
 * Narrows Get to take BoxParams and return an ApiResponse wrapping a JsonObject.
 */
package com.evnevia.iformdomainsdk.domain.media.box

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.domain.BoxParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.Get

interface BoxOnlineRepository : Get<BoxParams, ApiResponse<JsonObject>>
