/*
 * Wires a new-location use case from the shared Retrofit client, an online repository bound to the
 * config URL, and local storage keyed by user id.
 */
package com.evnevia.heartbeatsdk

object UseCaseFactoryImp : UseCaseFactory{

    override fun createPostLocationUseCase(config: HeartbeatConfig): NewLocationReceivedUseCase {
        val service = RetrofitClient.getClient().create(LocationPostService::class.java)
        val repository = HeartbeatOnlineLocationRepository(service, config.url)
        val storedLocations = HeartbeatLocalStoredLocations(config.userId)
        return HeartbeatNewLocationReceivedUseCase(repository, storedLocations)
    }
}
