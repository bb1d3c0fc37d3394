/*
 * Downloads a SharePoint file through the Microsoft Graph API. The URL is parsed into a pair of
 * path values. A connector token is then fetched for the requester at LOCATION and sent as a
 * bearer header to the drive item's content endpoint on the root site. Each failed step gives an
 * empty Failure.
 */
package com.evnevia.iformdomainsdk.data.media.sharepoint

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

class SharePointMedia(
    private val connectorTokenUseCase: ApiUseCase<MediaConnectorParams, MediaToken>,
    private val requester: String,
    private val httpClient: OkHttpClient,
    private val url: String
): Media {
    override suspend fun download(ioDispatcher: CoroutineDispatcher): LocalResponse<BufferedSource> {
        return MediaUrlParser.parsePathFileIdFromSharePointUrl(url)?.let { fileUrl ->
            withContext(ioDispatcher) {
                // Both the token fetch and the Graph request run on the IO dispatcher.
                when(val mediaConnectorTokenResponse = connectorTokenUseCase.execute(MediaConnectorParams(requester, LOCATION))) {
                    is LocalResponse.Failure -> LocalResponse.Failure("")
                    is LocalResponse.Success -> {
                        val mediaConnectorToken = mediaConnectorTokenResponse.data
                        // The pair's first element fills the lists segment and its second fills
                        // the items segment of the Graph path.
                        val request = Request.Builder()
                            .url("https://graph.microsoft.com/v1.0/sites/root/lists/${fileUrl.first}/drive/items/${fileUrl.second}/content")
                            .header("Authorization", "Bearer ${mediaConnectorToken.token}")
                            .build()
                        val response = httpClient.newCall(request).await()
                        // A successful body's source is returned open and unread, so the caller
                        // must close it.
                        response.body?.let {
                            if (response.isSuccessful) {
                                LocalResponse.Success(it.source())
                            } else {
                                response.close()
                                LocalResponse.Failure("")
                            }
                        } ?: LocalResponse.Failure("")
                    }
                }
            }
        } ?: kotlin.run {
            // Reached only when the URL does not parse into a pair.
            LocalResponse.Failure("")
        }
    }

    companion object {
        /**
         * A fixed location sent with every connector-token request from this class.
         */
        const val LOCATION = 7
    }
}
