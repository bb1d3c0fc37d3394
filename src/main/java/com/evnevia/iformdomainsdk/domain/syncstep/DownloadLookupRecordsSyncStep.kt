/*
 * Runs lookup record downloads for each pair of a Long and a list of Longs. The failures reported
 * by every job are gathered into one list.
 */
package com.evnevia.iformdomainsdk.domain.syncstep

import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.UseCase
import java.util.concurrent.ConcurrentLinkedQueue

class DownloadLookupRecordsSyncStep(
    private val useCase: UseCase<
            in Pair<Long, List<Long>>,
            List<LocalResponse.Failure>
            >,
    private val toDownload: List<Pair<Long, List<Long>>>
): SyncStep<List<LocalResponse.Failure>> {
    override suspend fun perform(): List<LocalResponse.Failure> {
        val result = ConcurrentLinkedQueue<LocalResponse.Failure>()
        // Jobs run one after another in list order. An empty list yields an empty result.
        toDownload.forEach { job ->
            val failures = useCase.execute(job)
            result.addAll(failures)
        }

        // toList returns a new plain List copy, so the queue itself never leaves this method.
        return result.toList()
    }
}
