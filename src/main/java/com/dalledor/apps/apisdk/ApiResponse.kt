/*
 * Three-way result: Success carries the body, Failure an exception, ApiError the server's error
 * body.
 */
package com.dalledor.apps.apisdk

import okhttp3.ResponseBody

sealed class ApiResponse<out T> {
    class Success<T>(val data: T) : ApiResponse<T>()
    class Failure(val exception: Exception): ApiResponse<Nothing>()
    class ApiError(val error: ResponseBody): ApiResponse<Nothing>()
}
