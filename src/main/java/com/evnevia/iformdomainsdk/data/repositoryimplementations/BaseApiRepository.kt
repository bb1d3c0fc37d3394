/*
 * Turns a Retrofit Response, or an exception thrown while producing one, into an ApiResponse for
 * subclasses to return. safeCall runs the suspend block and hands its Response to handleApiCall,
 * which picks ApiError, Success or Failure. Cancellation is rethrown, so coroutine cancellation
 * still propagates.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations

import com.evnevia.iformdomainsdk.data.retrofit.IformApiException
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

abstract class BaseApiRepository {
    private fun <T> handleApiCall(response: Response<T>): ApiResponse<T> {
        val url = response.raw().request.url.toString()

        return when {
            // The error body is checked first; a response with neither body becomes a Failure
            // carrying the request URL.
            response.errorBody() != null -> ApiResponse.ApiError(response)
            response.body() != null -> ApiResponse.Success(response)
            else -> ApiResponse.Failure(Exception("No Response Body"), url)
        }
    }

    suspend fun <T> safeCall(
        block: suspend () -> Response<T>
    ): ApiResponse<T> {
        return try {
            // Any exception from the call or from mapping, other than cancellation, becomes a
            // Failure, and an IformApiException also carries its request URL.
            handleApiCall(block())
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            when (exception) {
                is IformApiException -> ApiResponse.Failure(exception, exception.url)
                else -> ApiResponse.Failure(exception)
            }
        }
    }
}
