/*
 * Downloads a set of pages and their elements and stores them, returning failures keyed by page
 * id. Page ids are fetched in concurrent batches into a shared queue, then every fetched page is
 * flagged. The pages are then stored in one background task while each page's elements are fetched
 * in its own coroutine. Each element coroutine waits for that storage task before writing
 * anything. All coroutines write into one concurrent error map, and failures from storing pages
 * are merged in after everything has finished.
 */
package com.evnevia.iformdomainsdk.domain.syncstep

import android.content.ContentValues
import com.evnevia.iformdomainsdk.domain.ElementParams
import com.evnevia.iformdomainsdk.domain.PageParams
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.FailureData
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.UseCase
import com.evnevia.iformdomainsdk.domain.repository.element.Element
import com.evnevia.iformdomainsdk.domain.repository.page.Page
import com.evnevia.iformdomainsdk.domain.repository.page.PageLocalRepository
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PagesElementsSyncStep(
    private val pageIds: List<Long>,
    private val lookupPageIds: List<Long>,
    private val isSub: Boolean,
    internal val getPagesUseCase: ApiUseCase<PageParams, List<Page>>,
    internal val processPagesUseCase: UseCase<List<Page>, List<LocalResponse.Failure>>,
    internal val getElementsUseCase: ApiUseCase<ElementParams, List<Element>>,
    internal val processElementsUseCase: UseCase<Pair<Page, List<Element>>, List<LocalResponse.Failure>>,
    internal val pageLocalRepository: PageLocalRepository,
    private val ioDispatcher: CoroutineDispatcher
) : SyncStep<Map<Long, List<LocalResponse.Failure>>> {
    /**
     * Runs on the injected dispatcher; all coroutines below are children of this scope, so the
     * method does not return while any of them is still running.
     */
    override suspend fun perform(): Map<Long, List<LocalResponse.Failure>> = withContext(ioDispatcher) {
        // Concurrent collections are needed because the launched coroutines write to them in
        // parallel.
        val errors = ConcurrentHashMap<Long, List<LocalResponse.Failure>>()
        val pages = ConcurrentLinkedQueue<Page>()

        // ----------------------------
        // Fetch pages in parallel batches
        // ----------------------------
        val pageFetchJob = pageIds.chunked(100).map { batch ->
            launch(ioDispatcher) {
                // Each batch holds at most 100 ids, so 250 ids make three requests of 100, 100 and
                // 50.
                when (val response = getPagesUseCase.execute(PageParams(batch))) {
                    is LocalResponse.Success -> {
                        pages.addAll(response.data)
                    }

                    is LocalResponse.Failure -> {
                        // A failed batch records the same single failure under every id it
                        // requested, so a batch of 100 yields 100 entries.
                        batch.forEach { id ->
                            errors[id] = listOf(response)
                        }
                    }
                }
            }
        }
        // Pages must all be collected before they are flagged and stored below.
        pageFetchJob.joinAll()

        // ----------------------------
        // Mark lookup and sub pages
        // ----------------------------
        pages.forEach { page ->
            if (lookupPageIds.contains(page.id)) page.isLookup = true
            // Every page gets the step's isSub value, whether or not it is a lookup page.
            page.isSub = isSub
        }

        // ----------------------------
        // Persist pages in parallel
        // ----------------------------
        val persistPagesJob = async(ioDispatcher) {
            // Persists a snapshot of the pages while their elements are fetched in parallel, and
            // returns the failures of pages whose icons could not be stored.
            processPagesUseCase.execute(pages.toList())
        }

        // ----------------------------
        // Process elements per page concurrently
        // ----------------------------
        val elementJobs = pages.map { page ->
            launch {
                val response = getElementsUseCase.execute(ElementParams(page.id))
                // The page rows must be stored before elements or status updates are written.
                persistPagesJob.join()
                when (response) {
                    is LocalResponse.Success -> {
                        val elementsChain = processElementsUseCase.execute(page to response.data)

                        // A non-empty list means some elements failed while the page itself was
                        // fetched.
                        if (elementsChain.isNotEmpty()) {
                            val pageId = page.id

                            // Flag the page structure as failed
                            pageLocalRepository.updatePage(pageId, ContentValues(1).apply {
                                put("STRUCTURE_STATUS", -1)
                            })
                            // Assignment replaces any earlier entry for this page; icon failures
                            // are appended later rather than assigned.
                            errors[page.id] = elementsChain
                        }
                    }

                    is LocalResponse.Failure -> {
                        // A failed element request flags the page the same way as a partial
                        // element failure.
                        pageLocalRepository.updatePage(page.id, ContentValues(1).apply {
                            put("STRUCTURE_STATUS", -1)
                        })

                        // Attaches the page's id, creator profile and label to the failure before
                        // it is reported.
                        response.failureData = FailureData.PageFailure(
                            page.id,
                            pageLocalRepository.getCreatedByProfileID(page.id),
                            page.label
                        )
                        errors[page.id] = listOf(response)
                    }
                }
            }
        }

        // ----------------------------
        // double join, first for waiting for the page data insert and second waiting for the elements data insert
        // ----------------------------
        persistPagesJob.join()
        // Both joins must finish before the results are merged, so no element coroutine can write
        // to the map after the page failures are added.
        elementJobs.joinAll()

        // A page whose icon failed is reported with that failure, beside any of its elements'.
        persistPagesJob.await().forEach { failure ->
            val pageId = (failure.failureData as FailureData.PageFailure).pageId
            // Appends to the page's existing failures; a page with no element errors gets a new
            // list holding only its icon failure.
            errors[pageId] = errors[pageId].orEmpty() + failure
        }

        return@withContext errors
    }
}
