/*
 * Carries one run's results: the download triples, the per-page server id lists, the local ids to
 * delete and the collected failures.
 */
package com.evnevia.iformdomainsdk.domain.syncstep

import com.evnevia.iformdomainsdk.domain.repository.LocalResponse

data class LookupHeaderSyncStepReturnData(
    val xmlRpcDownloadData: List<Array<Any>>,
    val apiDownloadData: List<Pair<Long, List<Long>>>,
    val localRecordIdsToDelete: List<Long>,
    val failures: List<LocalResponse.Failure>
)
