/*
 * Saves a batch of pages, rebuilds the data attached to them and returns the icon-processing
 * failures. The old dependencies are deleted and the pages saved on the IO dispatcher, and that
 * work finishes before anything else starts. Each page's media and "map_priority" preference are
 * then cleared, and the pages are sorted into icon, localization and dynamic-attribute work. Icon
 * jobs and one storage job then run concurrently on IO, and the icon jobs add their failures to a
 * shared queue.
 */
package com.evnevia.iformdomainsdk.domain.repository.page

import android.content.ContentValues
import com.evnevia.iformdomainsdk.domain.media.MediaType
import com.evnevia.iformdomainsdk.domain.repository.FailureData
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.Localization
import com.evnevia.iformdomainsdk.domain.repository.UseCase
import com.evnevia.iformdomainsdk.domain.repository.media.upload.MediaLocalRepository
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProcessPagesUseCase(
    private val pageLocalRepository: PageLocalRepository,
    private val pageAttributeUserPrefsRepository: PageAttributeUserPrefsRepository,
    private val pageLocalizationRepository: PageLocalizationRepository,
    private val pageDynamicAttributeRepository: PageDynamicAttributeRepository,
    private val mediaLocalRepository: MediaLocalRepository,
    processMediaUseCase: UseCase<MediaType, LocalResponse.Failure?>,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
) : UseCase<List<Page>, List<LocalResponse.Failure>> {

    private val processMediaUseCase = processMediaUseCase

    /**
     * Returns one Failure for each page whose icon processing failed, with duplicates removed. If
     * no page has an icon link, the result is empty.
     */
    override suspend fun execute(params: List<Page>): List<LocalResponse.Failure> =
        withContext(defaultDispatcher) {
            val failureResponses = ConcurrentLinkedQueue<LocalResponse.Failure>()

            // This is awaited first, so deleting and saving the pages completes before their
            // media, preferences, localizations or attributes are touched.
            async(ioDispatcher) {
                pageLocalRepository.deletePageDependencies(params)
                pageLocalRepository.save(params)
            }.await()

            val pagesWithIconLink = mutableListOf<Page>()
            val pageLocalizations = mutableListOf<Pair<Long, List<Localization>>>()
            val pageDynamicAttributes = mutableListOf<Pair<Long, String>>()

            // This loop runs sequentially in this coroutine, and the three lists it fills are read
            // only after it ends.
            params.forEach { page ->
                mediaLocalRepository.deletePageMedia(page.id)
                pageAttributeUserPrefsRepository.delete(Pair(page.id, "map_priority"))

                // A null or empty iconLink means the page gets no icon processing.
                if (page.iconLink.isNullOrEmpty().not())
                    pagesWithIconLink.add(page)

                if (page.localizations.isNotEmpty()) {
                    // Labels stored under "id" are also saved under the "in" language code
                    page.localizations.filter { it.languageCode == "id" }.let { results ->
                        val newLocalization: MutableList<Localization> = mutableListOf()
                        // For example, [en:"Home", id:"Beranda"] is saved as [en:"Home",
                        // id:"Beranda", in:"Beranda"]. A list without an "id" entry is saved
                        // unchanged.
                        newLocalization.addAll(page.localizations)

                        results.forEach { localization ->
                            Localization(languageCode = "in", label = localization.label)
                                .let {
                                    newLocalization.add(it)
                                }
                        }

                        pageLocalizations.add(Pair(page.id, newLocalization))
                    }
                }

                // Pages without dynamic attributes add nothing, so the batch save below may
                // receive an empty list.
                if (page.dynamicAttributes.isNotEmpty())
                    pageDynamicAttributes.add(
                        Pair(
                            page.id,
                            page.getAttributesAsJsonString()
                        )
                    )
            }

            val iconJobs = mutableListOf<Job>()
            for (page in pagesWithIconLink) {
                // Each icon page gets its own job, so icons are processed in parallel, and
                // failureResponses is a ConcurrentLinkedQueue because these jobs add to it at the
                // same time.
                iconJobs += launch(ioDispatcher) {
                    processMediaUseCase.execute(MediaType.PageIcon(page))?.let {
                        // The failure is tagged with the page's id, creator profile and label
                        // before it is queued, and then that page's STRUCTURE_STATUS is set to -1.
                        it.failureData = FailureData.PageFailure(
                            pageId = page.id,
                            profileId = pageLocalRepository.getCreatedByProfileID(page.id),
                            pageLabel = page.label
                        )
                        failureResponses.add(it)

                        ContentValues(1).apply {
                            put("STRUCTURE_STATUS", -1)
                        }.let { pageLocalRepository.updatePage(page.id, it) }
                    }
                }
            }

            // This job is not in iconJobs, but as a child of the withContext scope it must still
            // finish before execute returns, and an exception in it cancels the scope.
            launch(ioDispatcher) {
                for (pageLocalization in pageLocalizations) {
                    pageLocalizationRepository.save(pageLocalization)
                }

                pageDynamicAttributeRepository.save(pageDynamicAttributes)
            }

            // Icon failures are collected by the launched jobs, so wait for them before reading the queue
            iconJobs.joinAll()
            // distinct compares failures with equals, so only equal entries collapse.
            return@withContext failureResponses.distinct()
        }
}
