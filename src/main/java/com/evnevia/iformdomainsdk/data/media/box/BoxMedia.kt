/*
 * Downloads a Box file in four steps: parse the URL into a search query, search Box for the file
 * id, fetch a connector token, then GET the file's content endpoint with that token as a bearer.
 * Any failure along the way returns LocalResponse.Failure with an empty message, and success
 * returns the open response body source.
 */
package com.evnevia.iformdomainsdk.data.media.box

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.data.media.MediaUrlParser
import com.evnevia.iformdomainsdk.data.media.await
import com.evnevia.iformdomainsdk.domain.BoxParams
import com.evnevia.iformdomainsdk.domain.MediaConnectorParams
import com.evnevia.iformdomainsdk.domain.media.Media
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.UseCase
import com.evnevia.iformdomainsdk.domain.repository.media.connectortoken.genericmedia.MediaToken
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.BufferedSource

class BoxMedia(
    private val connectorTokenUseCase: ApiUseCase<MediaConnectorParams, MediaToken>,
    private val boxUseCase: UseCase<BoxParams, LocalResponse<JsonObject>>,
    private val requester: String,
    private val httpClient: OkHttpClient,
    private val url: String
) : Media {
    /**
     * URL parsing runs on the calling dispatcher; only the search, token and HTTP calls move to
     * ioDispatcher.
     */
    override suspend fun download(ioDispatcher: CoroutineDispatcher): LocalResponse<out BufferedSource> {
        // Search Box for the file named in the URL to get its id.
        val boxQuery =
            MediaUrlParser.parseBoxQueryFromUrl(url) ?: return LocalResponse.Failure("")
        return withContext(ioDispatcher) {

            // The two parts of the parsed pair go into BoxParams in order, and the id is then read
            // as a string from the top level of the search result's JSON.
            val boxResponse =
                boxUseCase.execute(BoxParams(boxQuery.first, boxQuery.second))
            when (boxResponse) {
                is LocalResponse.Success -> boxResponse.data
                is LocalResponse.Failure -> return@withContext LocalResponse.Failure("")
            }
                .get("id")
                .asString.let { fileId ->
                    return@withContext connectorTokenUseCase
                        .execute(
                            MediaConnectorParams(
                                requester = requester,
                                location = 3
                            )
                        )
                        .let { boxTokenResponse ->
                            val authToken = when (boxTokenResponse) {
                                is LocalResponse.Success -> boxTokenResponse.data.token
                                is LocalResponse.Failure -> return@withContext LocalResponse.Failure("")
                            }

                            // The token comes from a request with this requester and location 3 as
                            // given; it is sent as a Bearer header, and the call runs through the
                            // imported await extension.
                            httpClient.newCall(
                                Request.Builder()
                                    .url("https://api.box.com/2.0/files/$fileId/content")
                                    .header("Authorization", "Bearer $authToken")
                                    .build()
                            ).await().let { response ->
                                response.body?.let {
                                    // On success the body source is handed back open, so the
                                    // caller must read and close it to release the connection.
                                    if (response.isSuccessful) LocalResponse.Success(it.source())
                                    else {
                                        // Closing the unread body on an error status frees the
                                        // connection; a missing body also yields Failure.
                                        it.close()
                                        LocalResponse.Failure("")
                                    }
                                } ?: LocalResponse.Failure("")
                            }
                        }
                }
        }
    }
}
