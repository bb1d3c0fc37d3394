/*
 * Caches media connector tokens as Gson JSON in private SharedPreferences, one entry per location,
 * and returns a cached token only to the requester stored with it. save builds its key from the
 * token's location and get rebuilds it from the request's location, so the two must match. The
 * preferences file is also used by the private cloud token cache, and the two are kept apart only
 * by key.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.media.connectortoken.genericmedia

import android.content.Context
import com.google.gson.Gson
import com.evnevia.iformdomainsdk.domain.MediaConnectorParams
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.media.connectortoken.genericmedia.MediaConnectorTokenLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.media.connectortoken.genericmedia.MediaToken

internal class MediaConnectorTokenSharedPrefsRepository(
        private val context: Context
): MediaConnectorTokenLocalRepository {
    companion object {
        const val FILE_NAME = "preference_file_current_user"
        const val MEDIA_CONNECTOR_TOKEN_AT_LOCATION = "media_connector_token"
    }

    private val sharedPrefs = context
            .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    override suspend fun get(params: MediaConnectorParams): LocalResponse<MediaToken> {
        val storedToken = sharedPrefs
                .getString("${MEDIA_CONNECTOR_TOKEN_AT_LOCATION}_${params.location}", "")
        if (!storedToken.isNullOrEmpty()) {
            val token = Gson().fromJson(storedToken, MediaToken::class.java)
            // A token stored for another requester counts as absent but stays stored until the
            // next save for that location overwrites it.
            if (params.requester == token.requester) {
                return LocalResponse.Success(token)
            }
        }
        return LocalResponse.Failure("No Stored Media Connector Token for Location ${params.location}")
    }

    override suspend fun save(data: MediaToken): LocalResponse<MediaToken> {
        sharedPrefs.edit()
                .putString("${MEDIA_CONNECTOR_TOKEN_AT_LOCATION}_${data.location}", Gson().toJson(data))
                .apply()
        return LocalResponse.Success(data)
    }
}
