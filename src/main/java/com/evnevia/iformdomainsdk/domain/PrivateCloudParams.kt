/*
 * Request parameters for a private cloud call, with an optional token passed to BaseParams.
 */
package com.evnevia.iformdomainsdk.domain

import com.evnevia.iformdomainsdk.domain.repository.media.connectortoken.privatecloud.PrivateCloudRequestBody

data class PrivateCloudParams(
    val requester: String,
    val country: String,
    val region: String,
    val retry: Boolean = false,
    override var token: String? = null,
) : BaseParams(token) {
    fun toRequestParams(): PrivateCloudRequestBody {
        // Only country, region and retry go into the body; requester and token are left out.
        return PrivateCloudRequestBody(country, region, retry)
    }
}
