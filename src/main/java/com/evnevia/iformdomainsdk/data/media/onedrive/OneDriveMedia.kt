/*
 * Downloads a OneDrive file for the Media interface. download parses a file id from the url. On
 * the given dispatcher it asks the connector token use case for a token, passing the requester and
 * LOCATION, and fetches the item's content from Microsoft Graph with that bearer token. A bad url,
 * a token failure or an unsuccessful response gives a Failure; on success the open body source is
 * returned.
 */
package com.evnevia.iformdomainsdk.data.media.onedrive

import com.evnevia.iformdomainsdk.data.media.MediaUrlParser
import com.evnevia.iformdomainsdk.data.media.await
import com.evnevia.iformdomainsdk.domain.MediaConnectorParams
import com.evnevia.iformdomainsdk.domain.media.Media
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.media.connectortoken.genericmedia.MediaToken
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.BufferedSource

class OneDriveMedia(
    private val connectorTokenUseCase: ApiUseCase<MediaConnectorParams, MediaToken>,
    private val requester: String,
    private val httpClient: OkHttpClient,
    private val url: String
) : Media {

    override suspend fun download(
        ioDispatcher: CoroutineDispatcher
    ): LocalResponse<BufferedSource> {
        // A null id fails fast, before the dispatcher switch and before any token request.
        val fileId = MediaUrlParser.parseFileIdFromOneDriveUrl(url)

        if (fileId == null) {
            return LocalResponse.Failure("")
        }

        return withContext(ioDispatcher) {
            val connectorTokenResponse = connectorTokenUseCase.execute(
                MediaConnectorParams(requester, LOCATION)
            )

            when (connectorTokenResponse) {
                is LocalResponse.Success -> {
                    val request = Request.Builder()
                        .url("https://graph.microsoft.com/v1.0/me/drive/items/$fileId/content")
                        .header("Authorization", "Bearer ${connectorTokenResponse.data.token}")
                        .build()
                    val response = httpClient.newCall(request).await()
                    val responseBody = response.body

                    // Only a 2xx response with a body is returned, still open and owned by the
                    // caller; any other response is closed so its connection is released.
                    if (responseBody != null && response.isSuccessful) {
                        return@withContext LocalResponse.Success(responseBody.source())
                    } else {
                        response.close()
                        return@withContext LocalResponse.Failure("")
                    }
                }
                is LocalResponse.Failure -> {
                    return@withContext LocalResponse.Failure("")
                }
            }
        }
    }

    companion object {
        const val LOCATION = 6
    }
}
