/*
 * Downloads one media item for a MediaType. The URL is resolved from the type, then bundled with
 * the credentials, server and company database into MediaDownloadParams for the factory, whose
 * Media object performs the download. Failures other than cancellation come back as a Failure
 * value instead of being thrown.
 */
package com.evnevia.iformdomainsdk.domain.media

import android.content.Context

import com.evnevia.iformdomainsdk.data.media.MediaFactoryImpl
import com.evnevia.iformdomainsdk.data.media.MediaUrlParser
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.UseCase

import net.sqlcipher.database.SQLiteDatabase

import okio.BufferedSource

import kotlin.coroutines.cancellation.CancellationException

class DownloadMediaUseCase(
    private val context: Context,
    private val username: String,
    private val password: String,
    private val server: String,
    private val companyDatabase: SQLiteDatabase,
    private val mediaFactory: MediaFactory = MediaFactoryImpl
) : UseCase<MediaType, LocalResponse<BufferedSource>> {

    override suspend fun execute(params: MediaType): LocalResponse<BufferedSource>{
        // This runs outside the try, so an exception while resolving the URL reaches the caller
        // instead of becoming a Failure.
        val url = MediaUrlParser.getUrlFromMediaType(params)
        return try {
            mediaFactory.getMedia(
                MediaDownloadParams(
                    context,
                    username,
                    password,
                    server,
                    url,
                    params,
                    companyDatabase
                )
            ).download()
        } catch (exception: CancellationException) {
            // Cancellation is rethrown so the calling coroutine still stops; the generic handler
            // below would otherwise swallow it.
            throw exception
        } catch (exception: Exception) {
            // Every other exception from the factory or the download maps to the same Failure with
            // an empty message.
            return LocalResponse.Failure("")
        }
    }
}
