/*
 * Immutable input pairing a record id with whether it is assigned.
 */
package com.evnevia.iformdomainsdk.domain.repository.media.upload

data class PrepareMediaParams(val recordId: Long, val isAssigned: Boolean)
