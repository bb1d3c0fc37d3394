/*
 * Carries a record download's result: the assignment ids gathered plus the local failures
 * collected.
 */
package com.evnevia.iformdomainsdk.domain.repository.record.download

import com.evnevia.iformdomainsdk.domain.repository.LocalResponse

data class ProcessedRecordsResponse(
        val allAssignmentIds: List<Long>,
        val errors: List<LocalResponse.Failure>
)
