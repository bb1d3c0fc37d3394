/*
 * Keeps one access token as Gson JSON under a single key in a private SharedPreferences file. save
 * overwrites any stored token. get returns the token only for a matching user name. delete removes
 * the token whatever its argument is.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.accesstoken

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.AccessTokenLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.AccessTokenParams
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.StoredAccessToken
import java.util.Locale

class AccessTokenSharedPrefsRepository(context: Context) : AccessTokenLocalRepository {
    private val sharedPrefs: SharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    override suspend fun delete(data: String?) {
        sharedPrefs.edit().remove(IFORM_ACCESS_TOKEN).apply()
    }

    override suspend fun get(params: AccessTokenParams): LocalResponse<StoredAccessToken> {
        val tokenString = sharedPrefs.getString(IFORM_ACCESS_TOKEN, "")

        // A missing key yields the empty default, so get returns Failure without parsing anything.
        if (tokenString.isNullOrEmpty().not()) {
            val iformToken = Gson().fromJson(tokenString, StoredAccessToken::class.java)

            // Both names are lowercased with the default locale, so a token saved for "Alice" is
            // returned for "alice". A token stored for a different user counts as absent.
            if (params.username.lowercase(Locale.getDefault()) == iformToken.userInfo.username.lowercase(Locale.getDefault())) return LocalResponse.Success(iformToken)
        }

        return LocalResponse.Failure("No Stored Access Token")
    }

    override suspend fun save(data: StoredAccessToken): LocalResponse<Boolean> {
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so
        // Success is returned before the write is persisted.
        sharedPrefs.edit().putString(IFORM_ACCESS_TOKEN, Gson().toJson(data)).apply()
        return LocalResponse.Success(true)
    }

    companion object {
        const val FILE_NAME = "preference_file_current_user"
        const val IFORM_ACCESS_TOKEN = "iform_access_token"
    }
}
