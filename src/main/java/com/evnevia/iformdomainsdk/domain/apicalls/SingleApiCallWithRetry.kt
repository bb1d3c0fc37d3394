/*
 * Repeats the token fetch and the request up to retryCount times. It returns at once on success or
 * on a failure that should not be retried. Timeouts, codes accepted by shouldRetry and token
 * failures are recorded, and the loop moves on. After the last attempt, the most recent recorded
 * failure is returned.
 */
package com.evnevia.iformdomainsdk.domain.apicalls

import com.evnevia.iformdomainsdk.domain.BaseParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.AccessTokenParams
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.StoredAccessToken

abstract class SingleApiCallWithRetry<in K : BaseParams, out T>(
    accessTokenUseCase: ApiUseCase<AccessTokenParams, StoredAccessToken>,
    accessTokenParams: AccessTokenParams
) : BaseApiCall(accessTokenUseCase, accessTokenParams) {

    suspend fun tokenAndApiCallWithRetry(params: K): LocalResponse<T> {
        // This is returned unchanged only when retryCount is below 1, because the range 1..0 is
        // empty and the loop never runs.
        var localResponse: LocalResponse<T> = LocalResponse.Failure("Unknown Error", httpCode = -1)

        for (retries in 1..retryCount) {
            when (val tokenResponse = tokenCall(accessTokenParams)) {
                is LocalResponse.Success -> {
                    userInfo = tokenResponse.data.userInfo
                    params.token = "Bearer ${tokenResponse.data.accessToken}"
                    when (val apiResponse = apiCall(params)) {
                        is ApiResponse.Failure -> {
                            when {
                                // The exception message is matched without regard to case, and a
                                // null message counts as not a timeout.
                                apiResponse.exception.message?.equals("timeout", true) == true -> {
                                    // Timeouts are retried with a dedicated error code
                                    localResponse = (apiResponse.toLocalResponse() as LocalResponse.Failure).let {
                                        // The failure keeps its message and url but gets -4000
                                        // second and -1 fourth; there is no return, so the next
                                        // pass tries again.
                                        LocalResponse.Failure(
                                            it.message,
                                            -4000,
                                            it.url,
                                            -1
                                        )
                                    }
                                }
                                else -> {
                                    return (apiResponse.toLocalResponse() as LocalResponse.Failure).let {
                                        LocalResponse.Failure(it.message, url = apiResponse.url, httpCode = -1)
                                    }
                                }
                            }
                        }
                        is ApiResponse.ApiError -> {
                            // For example, if shouldRetry(503) is true, a 503 is stored and the
                            // next attempt starts; otherwise it is returned at once.
                            if (shouldRetry(apiResponse.errorResponse.code())) {
                                localResponse = apiResponse.toLocalResponse() as LocalResponse.Failure
                                continue
                            } else {
                                return apiResponse.toLocalResponse() as LocalResponse.Failure
                            }
                        }
                        is ApiResponse.Success -> {
                            return apiResponse.toLocalResponse()
                        }
                    }
                }
                is LocalResponse.Failure -> {
                    // A token failure is retried too, since the next pass fetches the token again.
                    localResponse = tokenResponse
                }
            }
        }

        return localResponse
    }

    abstract suspend fun apiCall(params: K): ApiResponse<T>

    /**
     * This counts attempts, not extra retries: a value of 3 allows at most three token fetches and
     * requests.
     */
    abstract val retryCount: Int

    abstract fun shouldRetry(httpCode: Int): Boolean
}
