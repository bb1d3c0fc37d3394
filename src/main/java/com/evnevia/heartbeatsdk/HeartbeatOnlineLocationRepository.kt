package com.evnevia.heartbeatsdk

import java.io.IOException

/**
 * Posts to the tracking URL; a reply other than 2xx (offline gives a local 500) throws IOException.
 */
class HeartbeatOnlineLocationRepository(private val service: LocationPostService, private val url: String) :
    OnlineLocationRepository {
    override suspend fun postLocation(location: Location): Location {
        val response = service.postLocation(url, location)
        if (!response.isSuccessful) throw IOException("HTTP ${response.code()}")
        return location
    }

    override suspend fun postLocations(locations: List<Location>): List<Location> {
        val response = service.postLocations(url, locations)
        if (!response.isSuccessful) throw IOException("HTTP ${response.code()}")
        return locations
    }
}
