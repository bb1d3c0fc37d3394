package com.evnevia.iformdomainsdk.data.repositoryimplementations.record

/**
 * Holds a record id together with its parent record id.
 */
data class OrphanedRecord(val id: Long, val parentId: Long)
