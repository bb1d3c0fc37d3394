/*
 * For each page id, builds request params from local data and fetches the server's lookup header,
 * then compares its server id lists with the ids stored locally. From that comparison it decides
 * which server records to download and which local records to delete. Pages run concurrently on
 * the IO dispatcher, one async block per page. All blocks add to shared concurrent queues, which
 * are copied into the return data only after every block has finished. Failure responses are
 * gathered per page rather than stopping the other pages.
 */
package com.evnevia.iformdomainsdk.domain.syncstep

import com.evnevia.iformdomainsdk.domain.LookupHeaderParams
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.lookupheader.LookupHeader
import com.evnevia.iformdomainsdk.domain.repository.lookupheader.LookupHeaderHelperLocalRepository
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

/**
 * The page list is fixed at construction; each call to perform starts with empty queues, so calls
 * share no results.
 */
class LookupHeaderSyncStep(
    private val downloadLookupHeaderUseCase: ApiUseCase<LookupHeaderParams, LookupHeader>,
    private val recordLocalRepository: LookupHeaderHelperLocalRepository,
    private val pageIds: List<Long>
) : SyncStep<LookupHeaderSyncStepReturnData> {
    override suspend fun perform(): LookupHeaderSyncStepReturnData {
        // Concurrent queues are needed because every page's async block adds to the same
        // collections at once; entries from different pages may interleave in any order.
        val idsToDownloadXmlRpc = ConcurrentLinkedQueue<Array<Any>>()
        val idsToDownloadApi = ConcurrentLinkedQueue<Pair<Long, List<Long>>>()
        val recordIdsToDelete = ConcurrentLinkedQueue<Long>()
        val failures = ConcurrentLinkedQueue<LocalResponse.Failure>()
        return withContext(Dispatchers.IO) {
            // awaitAll suspends until every page's block completes and rethrows the first
            // exception any block throws.
            pageIds.map { id ->
                async {
                    val lookupHeaderParams = recordLocalRepository.getLookupHeaderParams(id)
                    val recordIdsToDownloadApiPerPage = mutableListOf<Long>()
                    when (val response = downloadLookupHeaderUseCase.execute(lookupHeaderParams)) {
                        is LocalResponse.Success -> {
                            val lookupHeader = response.data
                            // The server reports no records for this page, so every local record
                            // of the page is queued for deletion.
                            if (lookupHeader.totalRecordCountServer == 0) {
                                recordIdsToDelete.addAll(
                                    recordLocalRepository.getLocalRecordIdsForPage(
                                        id
                                    )
                                )
                            } else {
                                val serverIdsToKeep = mutableListOf<Long>()
                                val localRecordIds = recordLocalRepository.getClientIds(id)

                                // When this list is empty, no local deletions are computed for the
                                // page.
                                if (lookupHeader.lessEqualModDate.isNotEmpty()) {
                                    // Server ids that still exist on the server; local records
                                    // whose server id is not among them are deleted.
                                    serverIdsToKeep.addAll(lookupHeader.lessEqualModDate)
                                    serverIdsToKeep.addAll(lookupHeader.greaterThanModDate)
                                    // Example: local server ids [1,2,3,4] and kept ids [1,2,5]
                                    // leave [3,4], which are mapped to local record ids and queued
                                    // for deletion.
                                    val recordIdsToDeleteLocally =
                                        localRecordIds.allServerIds.toMutableList()
                                    recordIdsToDeleteLocally.removeAll(serverIdsToKeep)
                                    recordIdsToDelete.addAll(
                                        recordLocalRepository.getLocalRecordIdsForPageAndServerIds(
                                            id,
                                            recordIdsToDeleteLocally
                                        )
                                    )
                                }

                                // Queue all records modified after the local max mod date for download
                                lookupHeader.greaterThanModDate.forEach {
                                    // Each entry is a triple of server id, page id (both converted
                                    // from Long to Int) and the constant 1.
                                    idsToDownloadXmlRpc.add(arrayOf(it.toInt(), id.toInt(), 1))
                                    recordIdsToDownloadApiPerPage.add(it)
                                }

                                val equalMaxModDateServerIds =
                                    lookupHeader.equalToModDate.toMutableList()
                                if (equalMaxModDateServerIds.isNotEmpty()) {
                                    // Example: equalTo [7,8] with local equal ids [7] leaves only
                                    // 8 to download.
                                    equalMaxModDateServerIds.removeAll(localRecordIds.lookupServerIdsEqualToMaxModifiedDate)
                                    // These are the remaining records whose local max mod date == server max mod date,
                                    // this signifies that these may have already been saved after initial sync
                                    // and therefore we only need to download ones whose server max mod date isn't present locally
                                    equalMaxModDateServerIds.forEach {
                                        idsToDownloadXmlRpc.add(arrayOf(it.toInt(), id.toInt(), 1))
                                        recordIdsToDownloadApiPerPage.add(it)
                                    }
                                }
                                //Remove ids where local max mod date == server max mod date
                                val remainingIdsForApiDownload =
                                    lookupHeader.lessEqualModDate.toMutableList()
                                // Keeps ids at or below the local max mod date that are held
                                // neither at the equal nor at an older date. Example: lessEqual
                                // [1,2,3], equalTo [3], local equal [1], local older [] leaves
                                // only 2.
                                remainingIdsForApiDownload.removeAll(lookupHeader.equalToModDate)
                                remainingIdsForApiDownload.removeAll(localRecordIds.lookupServerIdsEqualToMaxModifiedDate)
                                remainingIdsForApiDownload.removeAll(localRecordIds.lookupServerIdsOlderThanMaxModifiedDate)
                                remainingIdsForApiDownload.forEach {
                                    idsToDownloadXmlRpc.add(arrayOf(it.toInt(), id.toInt(), 1))
                                    recordIdsToDownloadApiPerPage.add(it)
                                }
                                // Every successful page with a nonzero server count adds exactly
                                // one pair, even if its id list is empty; pages with a zero count
                                // add none.
                                idsToDownloadApi.add(Pair(id, recordIdsToDownloadApiPerPage))
                            }
                        }

                        is LocalResponse.Failure -> {
                            failures.add(response)
                        }
                    }
                }
            }.awaitAll()
            // Copying the queues into lists is safe only here, after awaitAll, when no block is
            // still adding.
            LookupHeaderSyncStepReturnData(
                idsToDownloadXmlRpc.toList(),
                idsToDownloadApi.toList(),
                recordIdsToDelete.toList(),
                failures.toList()
            )
        }
    }
}
