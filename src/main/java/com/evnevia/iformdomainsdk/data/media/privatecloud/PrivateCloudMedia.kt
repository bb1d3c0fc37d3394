/*
 * Downloads one media file from a private-cloud object store. The stored URL is parsed into its
 * parts. Its country and region go with the requester to the token use case, and the returned
 * storage URL and token then build an authenticated GET for
 * container/serverId/profileId/mediaFile. Each failed step gives the same Failure result: a URL
 * that doesn't parse, a failed token lookup, a missing body or an unsuccessful status.
 */
package com.evnevia.iformdomainsdk.data.media.privatecloud

import com.evnevia.iformdomainsdk.data.media.MediaUrlParser
import com.evnevia.iformdomainsdk.data.media.await
import com.evnevia.iformdomainsdk.domain.PrivateCloudParams
import com.evnevia.iformdomainsdk.domain.media.Media
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.media.connectortoken.privatecloud.PrivateCloudToken
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.BufferedSource

class PrivateCloudMedia(
    private val privateCloudTokenUseCase: ApiUseCase<PrivateCloudParams, PrivateCloudToken>,
    private val requester: String,
    private val httpClient: OkHttpClient,
    private val url: String
): Media {
    override suspend fun download(ioDispatcher: CoroutineDispatcher): LocalResponse<BufferedSource> {
        return MediaUrlParser.parsePrivateCloudFileUrl(url)?.let { fileUrl ->
            withContext(ioDispatcher) {
                // The token lookup runs inside the IO dispatcher, so both it and the HTTP call
                // happen off the caller's context.
                when (val localResponse = privateCloudTokenUseCase.execute(PrivateCloudParams(requester,
                    fileUrl.country,
                    fileUrl.region))) {
                    is LocalResponse.Failure -> LocalResponse.Failure("")
                    is LocalResponse.Success -> {
                        val privateCloudToken = localResponse.data
                        // The token is sent in an X-Auth-Token header rather than as a bearer
                        // Authorization header.
                        val request = Request.Builder()
                            .url("${privateCloudToken.storageUrl}/${fileUrl.container}/${fileUrl.serverId}/${fileUrl.profileId}/${fileUrl.mediaFile}")
                            .header("X-Auth-Token", privateCloudToken.token)
                            .build()
                        val response = httpClient.newCall(request).await()
                        // On success the open source is handed back unread, so the caller owns it
                        // and must close it to release the connection.
                        response.body?.let {
                            if (response.isSuccessful) {
                                LocalResponse.Success(it.source())
                            } else {
                                // Closing the response here releases the connection, since no
                                // source is returned for an error status.
                                response.close()
                                LocalResponse.Failure("")
                            }
                        } ?: LocalResponse.Failure("")
                    }
                }
            }
        } ?: LocalResponse.Failure("")
    }
}
