/*
 * Keeps a user's Location list in a private SharedPreferences file named from userId, as Gson JSON
 * under keys "1" to "count" plus an int "count". saveLocation appends, getAll rebuilds the list in
 * key order, and deleteAll wipes the file and resets count to 0.
 */
package com.evnevia.heartbeatsdk

import android.content.Context
import com.google.gson.Gson

class HeartbeatLocalStoredLocations(private val userId: Long):LocalLocationRepository {
    private val FILE_NAME = "heartbeat_locations"
    /**
     * Lazy, so the file opens on first use and throws if Heartbeat.init has not run.
     */
    private val localStorage by lazy {
        Heartbeat.application?.getSharedPreferences("${userId}_$FILE_NAME", Context.MODE_PRIVATE)?:
        throw IllegalArgumentException(Heartbeat.SDK_NOT_INITIALIZED)
    }

    override suspend fun deleteAll() {
        localStorage.edit().clear().putInt("count", 0).apply()
    }

    override suspend fun getAll(): MutableList<Location> {
        val size = localStorage.getInt("count", 0)
        val list = mutableListOf<Location>()
        if (size >= 1){
            (1..size).forEach {
                val serializedLocation = localStorage.getString(it.toString(),"")
                val location: Location = Gson().fromJson<Location>(serializedLocation, Location::class.java)
                list.add(location)
            }
        }
        return list
    }

    override suspend fun saveLocation(location: Location) {
        val serializedLocation = Gson().toJson(location)
        val count = localStorage.getInt("count", 0)
        // The entry and the new count go in one apply; with count 2 this writes key "3" and count
        // 3.
        localStorage.edit().apply {
            putString((count+1).toString(),serializedLocation)
            putInt("count", (count + 1))
        }.apply()
    }
}
