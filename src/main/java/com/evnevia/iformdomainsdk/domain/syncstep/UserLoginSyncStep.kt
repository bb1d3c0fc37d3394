/*
 * Runs the login use case and reduces its JSON reply to a yes/no result: Success(true) only when
 * the reply's "id" equals loginParams.userId, otherwise a Failure holding the reply's JSON text,
 * while use-case failures pass through unchanged.
 */
package com.evnevia.iformdomainsdk.domain.syncstep

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.domain.LoginParams
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse

class UserLoginSyncStep(
    private val userLoginUseCase: ApiUseCase<LoginParams, JsonObject>,
    private val loginParams: LoginParams
) : SyncStep<LocalResponse<Boolean>> {
    override suspend fun perform(): LocalResponse<Boolean> {
        val user = userLoginUseCase.execute(loginParams)
        return when (user) {
            is LocalResponse.Success -> {
                // For example, a reply with id 7 for userId 5, or a reply with no id, becomes a
                // Failure.
                if (user.data.has("id") && user.data.getAsJsonPrimitive("id").asLong == loginParams.userId) {
                    LocalResponse.Success(true)
                } else {
                    LocalResponse.Failure(user.data.toString())
                }
            }
            is LocalResponse.Failure -> {
                user
            }
        }
    }
}
