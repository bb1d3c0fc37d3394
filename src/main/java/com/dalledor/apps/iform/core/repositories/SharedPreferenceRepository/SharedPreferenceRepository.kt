/*
 * Declares typed reads by key, removal by key, and one save taking any value, whose accepted types
 * each implementation decides.
 */
package com.dalledor.apps.iform.core.repositories.SharedPreferenceRepository

interface SharedPreferenceRepository {

    fun getBoolean(key: String) : Boolean

    fun getFloat(key: String) : Float

    fun getInt(key: String) : Int

    fun getLong(key: String) : Long

    fun getString(key: String) : String?

    fun getStringSet(key: String) : Set<String>?

    fun removePreference(key: String)

    fun savePreference(key: String, value : Any)
}
