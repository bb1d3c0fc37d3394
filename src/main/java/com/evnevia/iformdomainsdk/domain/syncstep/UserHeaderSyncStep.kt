/*
 * Fetches the user header through the API use case on the IO dispatcher and passes a successful
 * result to the processing use case. A success is returned with the processed data wrapped in it.
 * A failure is copied into a new Failure, so callers always get a response about processed header
 * data.
 */
package com.evnevia.iformdomainsdk.domain.syncstep

import com.evnevia.iformdomainsdk.domain.UserHeaderParams
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.UseCase
import com.evnevia.iformdomainsdk.domain.repository.userheader.ProcessedHeaderData
import com.evnevia.iformdomainsdk.domain.repository.userheader.UserHeader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class UserHeaderSyncStep(
    private val userHeaderUseCase: ApiUseCase<UserHeaderParams, UserHeader>,
    private val dataProcessUseCase: UseCase<UserHeader, ProcessedHeaderData>,
) : SyncStep<LocalResponse<ProcessedHeaderData>> {
    override suspend fun perform(): LocalResponse<ProcessedHeaderData> {
        return withContext(Dispatchers.IO) {
            when (val userHeaderResponse = userHeaderUseCase.execute(UserHeaderParams())) {
                is LocalResponse.Success -> {
                    // Processing runs only after a successful fetch. Anything it throws is not
                    // caught here and propagates out of perform.
                    LocalResponse.Success(dataProcessUseCase.execute(userHeaderResponse.data))
                }

                is LocalResponse.Failure -> LocalResponse.Failure(
                    userHeaderResponse.message,
                    userHeaderResponse.errorCode,
                    userHeaderResponse.url,
                    userHeaderResponse.httpCode,
                    userHeaderResponse.pageId
                )
            }
        }
    }
}
