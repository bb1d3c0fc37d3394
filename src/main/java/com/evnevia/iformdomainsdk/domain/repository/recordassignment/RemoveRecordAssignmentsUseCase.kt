/*
 * Removes record assignments on the server for the signed-in user. The class builds on
 * SingleApiCall, which it hands the access-token use case and its parameters. apiCall fills in the
 * user id and calls the online repository's delete. execute passes the work to the inherited
 * tokenAndApiCall.
 */
package com.evnevia.iformdomainsdk.domain.repository.recordassignment

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.domain.RecordAssignmentParams
import com.evnevia.iformdomainsdk.domain.apicalls.SingleApiCall
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.AccessTokenParams
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.StoredAccessToken

class RemoveRecordAssignmentsUseCase(
    private val recordAssignmentOnlineRepository: RecordAssignmentOnlineRepository,
    accessTokenUseCase: ApiUseCase<AccessTokenParams, StoredAccessToken>,
    accessTokenParams: AccessTokenParams
) : SingleApiCall<RecordAssignmentParams, List<JsonObject>>(accessTokenUseCase, accessTokenParams),
    ApiUseCase<RecordAssignmentParams, List<JsonObject>> {
    override suspend fun apiCall(params: RecordAssignmentParams): ApiResponse<List<JsonObject>> {
        // This writes to the caller's params object in place, so reusing that instance afterwards
        // keeps this user id; userInfo comes from the base class.
        params.userId = userInfo.id
        return recordAssignmentOnlineRepository.delete(params)
    }

    /**
     * execute does not call apiCall itself; it returns whatever tokenAndApiCall yields, as a
     * LocalResponse.
     */
    override suspend fun execute(params: RecordAssignmentParams):
            LocalResponse<List<JsonObject>> = tokenAndApiCall(params)
}
