/*
 * Downloads the lookup header for a page. execute passes the params to the inherited
 * tokenAndApiCall, which is built with the access-token use case and its params. apiCall forwards
 * the params unchanged to the online repository's get. Unlike the remote-wipe use case, the
 * repository result here is non-nullable, so no null fallback is needed.
 */
package com.evnevia.iformdomainsdk.domain.repository.lookupheader

import com.evnevia.iformdomainsdk.domain.LookupHeaderParams
import com.evnevia.iformdomainsdk.domain.apicalls.SingleApiCall
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.AccessTokenParams
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.StoredAccessToken

class DownloadLookupHeaderUseCase (
    private val lookupHeaderOnlineRepository: LookupHeaderOnlineRepository,
    accessTokenUseCase: ApiUseCase<AccessTokenParams, StoredAccessToken>,
    accessTokenParams: AccessTokenParams
) : SingleApiCall<LookupHeaderParams, LookupHeader>(accessTokenUseCase, accessTokenParams), ApiUseCase<LookupHeaderParams, LookupHeader> {

    override suspend fun apiCall(params: LookupHeaderParams): ApiResponse<LookupHeader> =
        lookupHeaderOnlineRepository.get(params)

    override suspend fun execute(params: LookupHeaderParams): LocalResponse<LookupHeader>  = tokenAndApiCall(params)
}
