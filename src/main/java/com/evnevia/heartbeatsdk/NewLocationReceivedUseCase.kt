/*
 * Contract for handling a newly received location inside a coroutine.
 */
package com.evnevia.heartbeatsdk

interface NewLocationReceivedUseCase {
    suspend fun newLocationReceived(location: Location)
}
