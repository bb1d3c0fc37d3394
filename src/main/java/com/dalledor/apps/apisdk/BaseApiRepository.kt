/*
 * Turns a Retrofit call into an ApiResponse: safeCall runs the request, and handleApiResponse
 * sorts the reply, so subclasses never handle thrown exceptions or raw Response objects.
 */
package com.dalledor.apps.apisdk

import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

abstract class BaseApiRepository {

    private fun <T> handleApiResponse(response: Response<T>): ApiResponse<T> {

        // An error body is checked first, so a non-2xx reply becomes ApiError, and a 2xx reply
        // with no body, such as a 204, falls through to Failure.
        val errorBody = response.errorBody()
        if (errorBody != null) {
            return ApiResponse.ApiError(errorBody)
        }
        val data = response.body()
        if (data != null) {
            return ApiResponse.Success(data)
        }
        return ApiResponse.Failure(Exception("No Response Body"))
    }

    /**
     * Exceptions thrown by block, other than cancellation, become Failure instead of propagating.
     */
    suspend fun <T> safeCall(block: suspend () -> Response<T>): ApiResponse<T> {
        return try {
            val response = block()
            handleApiResponse(response)
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation still propagates, since the generic Exception
            // catch below would otherwise swallow it.
            throw e
        } catch (e: Exception) {
            ApiResponse.Failure(e)
        }
    }
}
