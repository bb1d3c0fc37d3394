/*
 * Narrows Get to take MediaConnectorParams and return an ApiResponse holding a
 * MediaConnectorResponse.
 */
package com.evnevia.iformdomainsdk.domain.repository.media.connectortoken.genericmedia

import com.evnevia.iformdomainsdk.domain.MediaConnectorParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.Get

interface MediaConnectorTokenOnlineRepository : Get<MediaConnectorParams, ApiResponse<MediaConnectorResponse>>
