/*
 * Bundles the record assignments to download with a mutable list of assignment ids.
 */
package com.evnevia.iformdomainsdk.domain.repository.record.download

import com.evnevia.iformdomainsdk.domain.repository.userheader.RecordAssignment

data class DownloadAndProcessParams (
    val recordAssignments: List<RecordAssignment>,
    val allAssignmentIds: MutableList<Long>
)
