/*
 * Collects pages the same way as PagingApiCall, but each page's token fetch and request run in a
 * loop of up to retryCount attempts set by the subclass. A success, a failure whose exception
 * message is not "timeout", or an API error that shouldRetry rejects returns at once. A timeout, a
 * token failure, or an API error that shouldRetry accepts replaces toReturn and starts the next
 * attempt. Each page gets its own full set of attempts.
 */
package com.evnevia.iformdomainsdk.domain.apicalls

import com.evnevia.iformdomainsdk.domain.PagingParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.AccessTokenParams
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.StoredAccessToken

abstract class PagingApiCallWithRetry<K: PagingParams, T>(accessTokenUseCase: ApiUseCase<in AccessTokenParams, StoredAccessToken>, accessTokenParams: AccessTokenParams):
    BaseApiCall(accessTokenUseCase, accessTokenParams) {

    private suspend fun tokenAndApiCallWithRetry(params: K): PagingResponse<T> {
        // This placeholder is returned only when no attempt runs, which happens when retryCount is
        // zero or negative.
        var toReturn: PagingResponse<T> = PagingResponse.Error( LocalResponse.Failure("Unknown Error"))
        // Timeouts, token failures and retryable HTTP errors try again; the last error is returned
        repeat(retryCount){
            when(val tokenResponse = tokenCall(accessTokenParams)){
                is LocalResponse.Success -> {
                    userInfo = tokenResponse.data.userInfo
                    // The token is fetched again on every attempt, so an attempt that follows a
                    // token failure tries to get the token again.
                    params.token = "Bearer ${tokenResponse.data.accessToken}"
                    when (val response = apiCall(params)) {
                        is ApiResponse.Failure -> {
                            // A timeout is detected only by the exception message being exactly
                            // "timeout", ignoring case. It is saved with code -4000 and httpCode
                            // -1, and keeps the message and url.
                            if (response.exception.message?.equals("timeout", ignoreCase = true) == true){
                                val failure = response.toLocalResponse() as LocalResponse.Failure
                                toReturn = PagingResponse.Error(LocalResponse.Failure(failure.message, -4000, failure.url, -1))
                            } else {
                                // Any other exception stops retrying at once and returns the
                                // failure with the response's url and httpCode -1.
                                val failure = response.toLocalResponse() as LocalResponse.Failure
                                toReturn = PagingResponse.Error(LocalResponse.Failure(failure.message, url = response.url, httpCode = -1))
                                return toReturn
                            }
                        }
                        is ApiResponse.ApiError -> {
                            // shouldRetry decides from the HTTP status. For example, with
                            // retryCount 3 and shouldRetry(503) true, three 503 responses in a row
                            // return the failure from the third response.
                            if (!shouldRetry(response.errorResponse.code())) return PagingResponse.Error(response.toLocalResponse() as LocalResponse.Failure)
                            toReturn = PagingResponse.Error(response.toLocalResponse() as LocalResponse.Failure)
                        }
                        is ApiResponse.Success -> {
                            // The server reports the full result size in this header
                            val totalCount = response.data.headers().get("Total-Count")?.toIntOrNull()
                            ?: return PagingResponse.Error(LocalResponse.Failure("Missing Total-Count", url = response.data.raw().request.url.toString(), httpCode = response.data.code()))
                            val data = response.data.body()!!
                            return PagingResponse.Success(totalCount, data)
                        }
                    }
                }
                is LocalResponse.Failure -> {
                    toReturn = PagingResponse.Error(tokenResponse)
                }
            }
        }
        return toReturn
    }

    // Keeps requesting pages from the current offset until all items are collected
    suspend fun pagingCallWithRetry(all: MutableList<T>, params: K): LocalResponse<List<T>>{
        when (val response = tokenAndApiCallWithRetry(params)){
            is PagingResponse.Success -> {
                all.addAll(response.data)
                // After any retries, a page is added and the offset moves forward exactly as in
                // PagingApiCall, and an empty page ends the collection.
                if (response.data.isNotEmpty() && response.totalCount > all.size){
                    params.offset = all.size
                    return pagingCallWithRetry(all, params)
                } else {
                    return LocalResponse.Success(all)
                }
            }
            is PagingResponse.Error -> return response.error
        }
    }

    abstract suspend fun apiCall(params: K): ApiResponse<List<T>>

    /**
     * This is checked only for ApiError responses. A false result returns that error without
     * further attempts.
     */
    abstract fun shouldRetry(httpCode: Int): Boolean

    /**
     * This counts the attempts per page, including the first one. A value of zero or less makes
     * every page return the Unknown Error failure.
     */
    abstract val retryCount: Int
}
