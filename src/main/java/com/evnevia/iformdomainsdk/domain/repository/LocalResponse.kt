/*
 * Carries an operation's outcome as either Success with data or Failure with a message, error
 * code, URL, HTTP status and page detail. Failure extends LocalResponse<Nothing>, so covariance
 * lets one Failure stand in for any LocalResponse<T>.
 */
package com.evnevia.iformdomainsdk.domain.repository

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.net.URLDecoder

sealed class LocalResponse<out T> {
    data class Success<out T>(val data: T) : LocalResponse<T>()
    data class Failure(
        @Expose
        @SerializedName("message")
        val message: String = "",

        @Expose
        @SerializedName("error_code")
        val errorCode: Int = UNKNOWN,

        @Expose
        @SerializedName("url")
        val url: String = "",

        @Expose
        @SerializedName("http_code")
        val httpCode: Int = 400,

        @Expose
        @SerializedName("page_id")
        var pageId: Long = -1,
        var failureData: FailureData = FailureData.None
    ) : LocalResponse<Nothing>() {
        /**
         * Form-decodes as UTF-8, so '+' becomes a space; a malformed percent escape throws
         * IllegalArgumentException.
         */
        fun getDecodedUrl(): String = URLDecoder.decode(url, "UTF-8")

        companion object {
            const val SSO_AUTH_REQUIRED = -1000
            const val LOCKED_ACCOUNT = -1001
            const val INVALID_USERNAME_PASSWORD = -1002

            const val UNKNOWN = -2000
            const val NETWORK_ERROR = -3000
            const val TIMEOUT = -4000

            const val PERFORM_REMOTE_WIPE = -900
            const val REMOTE_WIPE_COMPLETED = -901

        }
    }
}
