/*
 * Narrows Get to take PrivateCloudParams and return an ApiResponse holding a
 * PrivateCloudTokenResponse.
 */
package com.evnevia.iformdomainsdk.domain.repository.media.connectortoken.privatecloud

import com.evnevia.iformdomainsdk.domain.PrivateCloudParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.Get

interface PrivateCloudTokenOnlineRepository : Get<PrivateCloudParams, ApiResponse<PrivateCloudTokenResponse>>
