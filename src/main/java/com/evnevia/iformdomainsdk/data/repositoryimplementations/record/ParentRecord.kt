package com.evnevia.iformdomainsdk.data.repositoryimplementations.record

/**
 * Holds a record's local id, server id and integer upload status.
 */
data class ParentRecord(val id: Long, val serverId: Long, val uploadStatus: Int)
