/*
 * Stores and reads typed key-value preferences in one private SharedPreferences file, named by the
 * constructor argument or Constants.PREFERENCE_FILE_DEFAULT. Reads return a fixed default when the
 * key is absent: false, 0, 0L, an empty string or an empty set. savePreference picks the typed put
 * call from the value's runtime type and throws UnsupportedOperationException for anything else.
 */
package com.dalledor.apps.iform.core.repositories.SharedPreferenceRepository

import android.content.Context
import android.content.SharedPreferences

import com.dalledor.apps.iform.core.Constants

class AndroidSharedPreferenceRepository(context: Context, file: String = Constants.PREFERENCE_FILE_DEFAULT): SharedPreferenceRepository {

    private val sharedPreferences: SharedPreferences = context.getSharedPreferences(file, Context.MODE_PRIVATE)

    override fun getBoolean(key: String): Boolean {
        return sharedPreferences.getBoolean(key, false)
    }

    override fun getFloat(key: String): Float {
        return sharedPreferences.getFloat(key, 0.0f)
    }

    override fun getInt(key: String): Int {
        return sharedPreferences.getInt(key, 0)
    }

    override fun getLong(key: String): Long {
        return sharedPreferences.getLong(key, 0L)
    }

    override fun getString(key: String): String? {
        // A missing key yields an empty string rather than null, so callers can't tell an unset
        // key from a saved empty string.
        return sharedPreferences.getString(key, "")
    }

    override fun getStringSet(key: String): Set<String>? {
        return sharedPreferences.getStringSet(key, emptySet())
    }

    override fun removePreference(key: String) {
        sharedPreferences.edit().remove(key).apply()
    }

    /**
     * Each storing branch opens its own editor and calls apply, which updates the in-memory values
     * at once and writes to disk in the background.
     */
    override fun savePreference(key: String, value: Any) {
        when (value) {
            is String -> {
                sharedPreferences.edit().putString(key, value).apply()
            }
            is Int -> {
                sharedPreferences.edit().putInt(key, value).apply()
            }
            is Boolean -> {
                sharedPreferences.edit().putBoolean(key, value).apply()
            }
            is Float -> {
                sharedPreferences.edit().putFloat(key, value).apply()
            }
            is Long -> {
                sharedPreferences.edit().putLong(key, value).apply()
            }
            is Set<*> -> {
                // only sets of strings can be stored
                if (value.all { item -> item is String }) {
                    // The unchecked cast holds because every element was just checked; an empty
                    // set passes all and is stored as an empty set.
                    val set: Set<String> = value as Set<String>
                    sharedPreferences.edit().putStringSet(key, set).apply()
                    return
                }
                throw UnsupportedOperationException("Cannot save ${value::class.java} to SharedPreferences")
            }
            else -> {
                throw UnsupportedOperationException("Cannot save ${value::class.java} to SharedPreferences")
            }
        }
    }
}
