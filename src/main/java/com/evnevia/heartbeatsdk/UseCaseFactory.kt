/*
 * Contract for building the new-location use case from a HeartbeatConfig.
 */
package com.evnevia.heartbeatsdk

interface UseCaseFactory {
    fun createPostLocationUseCase(config: HeartbeatConfig): NewLocationReceivedUseCase
}
