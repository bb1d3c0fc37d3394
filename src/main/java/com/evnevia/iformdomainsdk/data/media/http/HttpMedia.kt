/*
 * Downloads media from a plain URL. On the given dispatcher it checks the url with URLUtil, sends
 * a GET through the shared client, and returns the open body source or a Failure.
 */
package com.evnevia.iformdomainsdk.data.media.http

import android.webkit.URLUtil
import com.evnevia.iformdomainsdk.data.media.await
import com.evnevia.iformdomainsdk.domain.media.Media
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.BufferedSource

class HttpMedia(
    private val httpClient: OkHttpClient,
    private val url: String
) : Media {

    override suspend fun download(
        ioDispatcher: CoroutineDispatcher
    ): LocalResponse<BufferedSource> = withContext(ioDispatcher) {
        if (!URLUtil.isValidUrl(url)) {
            return@withContext LocalResponse.Failure("")
        } else {
            val request = Request.Builder().url(url).build()
            val response = httpClient.newCall(request).await()
            val responseBody = response.body

            // A null body or a non-2xx status closes the response to free its connection; a
            // returned source stays open and must be closed by the caller.
            if (responseBody != null && response.isSuccessful) {
                return@withContext LocalResponse.Success(responseBody.source())
            } else {
                response.close()
                return@withContext LocalResponse.Failure("")
            }
        }
    }
}
