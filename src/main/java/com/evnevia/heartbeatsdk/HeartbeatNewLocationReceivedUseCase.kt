package com.evnevia.heartbeatsdk

/**
 * Posts a new location together with the ones stored while offline; if the post fails, the new
 * location is stored for the next try.
 */
class HeartbeatNewLocationReceivedUseCase(
    private val repository: OnlineLocationRepository,
    private val storedLocations: LocalLocationRepository
) : NewLocationReceivedUseCase {
    override suspend fun newLocationReceived(location: Location) {
        try {
            val stored = storedLocations.getAll()
            if (stored.isEmpty()) {
                repository.postLocation(location)
            } else {
                repository.postLocations(stored + location)
                storedLocations.deleteAll()
            }
        } catch (e: Exception) {
            storedLocations.saveLocation(location)
        }
    }
}
