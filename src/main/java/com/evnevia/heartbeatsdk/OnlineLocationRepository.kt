/*
 * Contract for sending one or several locations online, returning locations.
 */
package com.evnevia.heartbeatsdk

interface OnlineLocationRepository {
    suspend fun postLocation(location: Location): Location

    suspend fun postLocations(locations: List<Location>): List<Location>
}
