/*
 * Removes one member from a JSON object kept in private SharedPreferences, where each entry is
 * keyed by a page ID.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.page

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.domain.repository.page.PageAttributeUserPrefsRepository

class PageAttributeUserPrefsSharedPrefRepository(
    context: Context,
    packageName: String
) : PageAttributeUserPrefsRepository {

    /**
     * The file name is the package name with FILE_NAME appended.
     */
    private val sharedPrefs: SharedPreferences = context.getSharedPreferences(packageName + FILE_NAME, Context.MODE_PRIVATE)
    /**
     * data.first is the page ID, used as the string key, and data.second is the JSON member to
     * drop. A missing entry, an empty entry or an absent member leaves the preferences unchanged.
     */
    override suspend fun delete(data: Pair<Long, String>) {
        val prefsKey = (data.first).toString()
        sharedPrefs.getString(prefsKey, null)?.let {
            if (it.isNotEmpty()) {
                val jo = Gson().fromJson(it, JsonObject::class.java)
                if (jo.has(data.second)) {
                    jo.remove(data.second)
                    // The whole object is written back without the member, and apply() makes the
                    // write asynchronous.
                    sharedPrefs.edit().putString(prefsKey, jo.toString()).apply()
                }
            }
        }
    }

    companion object {
        const val FILE_NAME = ".preference_saved_page_attributes"
    }
}
