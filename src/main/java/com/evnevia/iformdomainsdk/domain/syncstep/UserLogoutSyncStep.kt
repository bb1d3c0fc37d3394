/*
 * Runs the logout use case and succeeds only when the reply's "id" matches logoutParams.userId;
 * otherwise it reports the reply's JSON text or passes on the use case's own failure.
 */
package com.evnevia.iformdomainsdk.domain.syncstep

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.domain.LogoutParams
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse

class UserLogoutSyncStep(
    private val useCase: ApiUseCase<LogoutParams, JsonObject>,
    private val logoutParams: LogoutParams
) : SyncStep<LocalResponse<Boolean>> {
    override suspend fun perform(): LocalResponse<Boolean> {
        val response = useCase.execute(logoutParams)
        return when (response) {
            is LocalResponse.Success -> {
                // The has check comes first, so a reply without "id" becomes a Failure instead of
                // reading a missing member.
                if (response.data.has("id") && response.data.getAsJsonPrimitive("id").asLong == logoutParams.userId) {
                    LocalResponse.Success(true)
                } else {
                    LocalResponse.Failure(response.data.toString())
                }
            }
            is LocalResponse.Failure -> {
                response
            }
        }
    }
}
