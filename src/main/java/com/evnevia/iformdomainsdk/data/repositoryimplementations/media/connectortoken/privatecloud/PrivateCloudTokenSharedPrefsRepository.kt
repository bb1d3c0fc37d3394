/*
 * Caches a single private cloud token as Gson JSON in private SharedPreferences and returns it
 * only when the request's requester, country and region all match. There is one fixed key, so each
 * save replaces the stored token whatever its requester or region. The file is shared with the
 * media connector token cache.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.media.connectortoken.privatecloud

import android.content.Context
import com.google.gson.Gson
import com.evnevia.iformdomainsdk.domain.PrivateCloudParams
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.media.connectortoken.privatecloud.PrivateCloudToken
import com.evnevia.iformdomainsdk.domain.repository.media.connectortoken.privatecloud.PrivateCloudTokenLocalRepository

internal class PrivateCloudTokenSharedPrefsRepository(
        private val context: Context
): PrivateCloudTokenLocalRepository {
    companion object {
        const val FILE_NAME = "preference_file_current_user"
        const val PRIVATE_CLOUD_TOKEN = "private_cloud_token"
    }

    private val sharedPrefs = context
            .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    override suspend fun get(
            params: PrivateCloudParams
    ): LocalResponse<PrivateCloudToken> {
        // An absent key yields the empty default, which the check below treats as no token.
        val storedToken = sharedPrefs.getString(PRIVATE_CLOUD_TOKEN, "")

        if (!storedToken.isNullOrEmpty()) {
            val token = Gson().fromJson(storedToken, PrivateCloudToken::class.java)
            // If any field differs, for example the same requester but another region, get returns
            // Failure and leaves the stored token in place.
            if (
                    params.requester == token.requester &&
                    params.country == token.country &&
                    params.region == token.region
            ) {
                return LocalResponse.Success(token)
            }
        }
        return LocalResponse.Failure("No Stored Private Cloud Token")
    }

    override suspend fun save(
            data: PrivateCloudToken
    ): LocalResponse<PrivateCloudToken> {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a get right after save sees the new token.
        sharedPrefs.edit()
                .putString(PRIVATE_CLOUD_TOKEN, Gson().toJson(data))
                .apply()
        return LocalResponse.Success(data)
    }
}
