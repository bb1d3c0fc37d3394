package com.evnevia.heartbeatsdk

/**
 * Locations kept on the device while they could not be posted.
 */
interface LocalLocationRepository {
    suspend fun deleteAll()

    suspend fun getAll(): MutableList<Location>

    suspend fun saveLocation(location: Location)
}
