/*
 * Saves sync failures in a private preferences file, with each id's errors kept as a Gson JSON
 * array under the id as a string key. setContext must be called before any other member, because
 * prefs is built lazily from that context.
 */
package com.dalledor.apps.iform.core.server

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse

object SyncErrorLogger {
    private lateinit var context: Context

    /**
     * Built on first use, and this throws if setContext has not been called yet.
     */
    val prefs: SharedPreferences by lazy {
        context.getSharedPreferences("sync_log", Context.MODE_PRIVATE)
    }

    /**
     * Keys that don't parse as Long are skipped.
     */
    fun getAllIds(): List<Long> =
        prefs.all.keys.mapNotNull { it.toLongOrNull() }

    fun getErrorsForId(id: Long): List<SyncError>? {
        val json = prefs.getString(id.toString(), null)
        return json?.let {
            val type = object : TypeToken<List<SyncError>>() {}.type
            Gson().fromJson(it, type)
        }
    }

    fun logErrors(map: Map<Long, List<LocalResponse.Failure>>) {
        val editor = prefs.edit()
        // Each id's saved list is replaced, not added to; if every message is blank, an empty
        // array is still written.
        map.forEach { (id, errors) ->
            val list = errors.filter { it.message.isNotBlank() }
                .map { SyncError(it.getDecodedUrl(), it.message) }

            val json = Gson().toJson(list)
            editor.putString(id.toString(), json)
        }
        editor.apply()
    }

    fun setContext(context: Context) {
        this.context = context
    }

    fun clear() {
        prefs.edit().clear().apply()
    }
}
