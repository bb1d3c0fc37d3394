/*
 * Three lists of lookup server ids: at the max modified date, older, and all.
 */
package com.evnevia.iformdomainsdk.domain.repository.lookupheader

data class LocalLookupClientIds(
    val lookupServerIdsEqualToMaxModifiedDate: List<Long>,
    val lookupServerIdsOlderThanMaxModifiedDate: List<Long>,
    val allServerIds: List<Long>
)
