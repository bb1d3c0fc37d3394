/*
 * Downloads a Dropbox file for the Media interface. download parses a Dropbox path from the url.
 * On the given dispatcher it then reads the access token from the locally stored company info and
 * requests the file from Dropbox's content download endpoint, with the path sent in a JSON header.
 * An unparsable path, unavailable company info or an unsuccessful response yields a Failure.
 */
package com.evnevia.iformdomainsdk.data.media.dropbox

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.data.media.MediaUrlParser
import com.evnevia.iformdomainsdk.data.media.await
import com.evnevia.iformdomainsdk.domain.media.Media
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.companyinfo.CompanyInfoLocalRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.BufferedSource

class DropboxMedia(
    private val companyInfoLocalRepository: CompanyInfoLocalRepository,
    private val httpClient: OkHttpClient,
    private val url: String
) : Media {

    override suspend fun download(
        ioDispatcher: CoroutineDispatcher
    ): LocalResponse<BufferedSource> {
        // A null path means the url isn't recognised as a Dropbox link, so this fails before any
        // dispatcher switch or I/O.
        val path = MediaUrlParser.parseDropboxPathFromUrl(url)

        if (path == null) {
            return LocalResponse.Failure("")
        }

        return withContext(ioDispatcher) {
            val companyInfoResponse = companyInfoLocalRepository.get(Unit)

            when (companyInfoResponse) {
                is LocalResponse.Success -> {
                    val request = Request.Builder()
                        .url("https://content.dropboxapi.com/2/files/download")
                        .header("Authorization", "Bearer ${companyInfoResponse.data.dropboxAccessToken}")
                        .header(
                            "Dropbox-API-Arg",
                            JsonObject().apply {
                                // Building the argument with Gson escapes any quotes and
                                // backslashes in the path, so the header value stays valid JSON.
                                addProperty("path", path)
                            }.toString()
                        )
                        .build()

                    val response = httpClient.newCall(request).await()
                    val responseBody = response.body

                    // On success the body's source is returned still open, so the caller owns it
                    // and must close it; otherwise closing the response here frees its connection.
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
        const val LOCATION = 2
    }
}
