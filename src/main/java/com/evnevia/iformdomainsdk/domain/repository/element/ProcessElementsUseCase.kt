package com.evnevia.iformdomainsdk.domain.repository.element

import com.evnevia.iformdomainsdk.data.media.MediaUrlParser
import com.evnevia.iformdomainsdk.domain.ElementDependencyParams
import com.evnevia.iformdomainsdk.domain.media.MediaType
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.DynamicAttribute
import com.evnevia.iformdomainsdk.domain.repository.FailureData
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.Localization
import com.evnevia.iformdomainsdk.domain.repository.ProcessingCallback
import com.evnevia.iformdomainsdk.domain.repository.UseCase
import com.evnevia.iformdomainsdk.domain.repository.elementdependency.ElementDependency
import com.evnevia.iformdomainsdk.domain.repository.elementdependency.ElementDependencyLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.media.upload.MediaLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.page.Page
import com.evnevia.iformdomainsdk.domain.repository.page.PageLocalRepository
import com.google.gson.JsonParser
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Use case that handles all application specific but non device/api specific processing of an element
 * and/or a list of elements
 *
 * @param elementLocalRepository local persistence for element
 * @param elementLocalizationRepository local persistence for element localizations
 * @param elementDynamicAttributeRepository local persistence for element dynamic attributes
 * @param mediaLocalRepository local persistence for media and media links
 * @param elementDependencyUseCase use case for making API request to generate and return element dependencies
 * @param elementDependencyLocalRepository local persistence for element dependencies
 * @param pageLocalRepository local persistence for a page
 * @param processMediaUseCase use case that processes attachment and label icon media of an element
 * @param processingCallback local callback to signal the internal completion of processing and local persistence
 * @param ioDispatcher coroutine dispatcher for database/api/media processing
 * @param defaultDispatcher coroutine dispatcher for pre database processing
 */
class ProcessElementsUseCase(
    private val elementLocalRepository: ElementLocalRepository,
    private val elementLocalizationRepository: ElementLocalizationRepository,
    private val elementDynamicAttributeRepository: ElementDynamicAttributeRepository,
    private val mediaLocalRepository: MediaLocalRepository,
    private val elementDependencyUseCase: ApiUseCase<ElementDependencyParams, List<ElementDependency>>,
    private val elementDependencyLocalRepository: ElementDependencyLocalRepository,
    private val pageLocalRepository: PageLocalRepository,
    private val processMediaUseCase: UseCase<MediaType, LocalResponse.Failure?>,
    private val processingCallback: ProcessingCallback,
    private val ioDispatcher: CoroutineDispatcher,
    private val defaultDispatcher: CoroutineDispatcher
) :
    UseCase<Pair<Page, List<Element>>, List<LocalResponse.Failure>> {
    /**
     * Collects work on defaultDispatcher, then runs every save and media task in its own coroutine
     * on ioDispatcher. Returns only the failures, with duplicates removed; an empty list means
     * nothing reported a failure.
     */
    @Suppress("LongMethod")
    override suspend fun execute(params: Pair<Page, List<Element>>): List<LocalResponse.Failure> =
        withContext(defaultDispatcher) {

            val labelIconElementList: MutableList<Element> = mutableListOf()
            val elementAttachmentList: MutableList<Element> = mutableListOf()
            val elementsWithFullScreenImages: MutableList<Element> = mutableListOf()
            val localizationList: MutableList<Triple<Long, Long, List<Localization>>> =
                mutableListOf()
            val dynamicAttributesList: MutableList<Triple<Long, Long, String>> = mutableListOf()
            // Concurrent queue because the attachment, label icon, dependency and full screen jobs
            // add to it from parallel coroutines.
            val errorList: ConcurrentLinkedQueue<LocalResponse.Failure> = ConcurrentLinkedQueue()

            // create the list of non-app specific processing items
            for (element in params.second) {
                // collect label icon elements
                if (!params.first.labelIconsPrefix.isNullOrEmpty()) {
                    // The check is on the page's prefix, not on the element, so either every
                    // element of the page is queued for label icons or none is.
                    labelIconElementList.add(element)
                }

                // collect localizations
                if (element.localizations?.isNotEmpty() == true) {

                    // process Bahasa Indonesia language variants
                    val bhsLocalizationList =
                        element.localizations?.filter { it.languageCode == "id" }

                    val localizationListToSave = mutableListOf<Localization>()
                    localizationListToSave.addAll(element.localizations!!)
                    bhsLocalizationList?.forEach {
                        // Each "id" entry is kept and also copied under "in" with the same label.
                        // Example: [en, id] is saved as [en, id, in].
                        val localization = Localization("in", it.label)
                        localizationListToSave.add(localization)
                    }

                    // Elements with null or empty localizations add no entry, so they get no save
                    // job.
                    localizationList.add(Triple(params.first.id, element.id, localizationListToSave))
                }

                if (element.dynamicAttributes?.isNotEmpty() == true) {
                    dynamicAttributesList.add(
                        Triple(
                            params.first.id, element.id,
                            element.getAttributesAsJsonString()
                        )
                    )
                }

                // collect elements with attachments
                if (!element.attachmentLink.isNullOrEmpty() && !element.attachmentLink?.contains("\${")!!) {
                    // The non-null assertion holds because the isNullOrEmpty check short-circuits
                    // first. Links containing "${" are never processed as attachments.
                    elementAttachmentList.add(element)
                }

                // collect elements that meet criteria for processing full screen image
                if (element.referenceId1 == "3RD_PARTY_FILE_UPLOAD") {
                    // This runs before the data type 28 check below, so such an element can't
                    // match it. The mutated element is also what the element save job writes.
                    element.dataType = ElementType.FILE_UPLOAD
                }

                // data type 28 elements with a default background image, or any element with custom icons
                if (element.dataType == ElementType.DRAWING && element.dynamicAttributes?.isNotEmpty() == true &&
                    element.dynamicAttributes?.find { it.attributeName == DynamicAttribute.DEFAULT_BACKGROUND_IMAGE } != null
                ) {
                    // The else branch adds an element at most once, even if it has both a default
                    // background image and custom icons.
                    elementsWithFullScreenImages.add(element)
                } else {
                    val drawingCustomIconsAttr =
                        element.dynamicAttributes?.find { it.attributeName == DynamicAttribute.DRAWING_CUSTOM_ICONS }
                    drawingCustomIconsAttr?.let {
                        elementsWithFullScreenImages.add(element)
                    }
                }
            }

            // process each item of the list in its individual coroutine
            val processingJobs = mutableListOf<Job>()

            //save elements
            processingJobs += launch(ioDispatcher) {
                // Saves the whole element list, including elements no other job touches. It is
                // launched after the loop, so the data type rewrite above is persisted.
                elementLocalRepository.save(Pair(params.first.id, params.second))
            }

            // process attachments
            elementAttachmentList.forEach { element ->
                processingJobs += launch(ioDispatcher) {
                    processMediaUseCase.execute(MediaType.Attachment(element))?.let {
                        it.failureData = FailureData.ElementFailure(
                            elementLabel = element.label ?: element.name,
                            pageId = params.first.id,
                            profileId = pageLocalRepository.getCreatedByProfileID(params.first.id),
                            pageLabel = params.first.label
                        )
                        errorList.add(it)
                    }
                }
            }

            //save localizations
            localizationList.forEach { localization ->
                processingJobs += launch(ioDispatcher) {
                    elementLocalizationRepository.save(localization)
                }
            }

            //save dynamic attributes
            processingJobs += launch(ioDispatcher) {
                // A single save for all dynamic attributes, launched even when the list is empty.
                elementDynamicAttributeRepository.save(dynamicAttributesList)
            }

            // element dependencies
            processingJobs += launch(ioDispatcher) {
                val dependencies =
                    elementDependencyUseCase.execute(ElementDependencyParams(params.first.id))
                if (dependencies is LocalResponse.Success) {
                    // Existing dependencies are deleted only after a successful fetch, so a failed
                    // fetch leaves the stored ones in place.
                    elementDependencyLocalRepository.deleteExistingDependenciesForPage(params.first.id)
                    elementDependencyLocalRepository.save(dependencies.data)
                } else if (dependencies is LocalResponse.Failure) {
                    dependencies.failureData = FailureData.PageFailure(
                        pageId = params.first.id,
                        profileId = pageLocalRepository.getCreatedByProfileID(params.first.id),
                        pageLabel = params.first.label
                    )
                    errorList.add(dependencies)
                }
            }

            // process label icons
            labelIconElementList.forEach { element ->
                processingJobs += launch(ioDispatcher) {
                    processMediaUseCase.execute(
                        MediaType.LabelElement(
                            element,
                            params.first.labelIconsPrefix!!
                        )
                    )?.let {
                        it.failureData = FailureData.ElementFailure(
                            elementLabel = element.label ?: element.name,
                            pageId = params.first.id,
                            profileId = pageLocalRepository.getCreatedByProfileID(params.first.id),
                            pageLabel = params.first.label
                        )
                        errorList.add(it)
                    }
                }
            }
            // process images for full screen display
            elementsWithFullScreenImages.forEach { element ->
                processingJobs += launch(ioDispatcher) {
                    // Gets the shared error queue so its failures end up in the returned list.
                    processElementWithCustomIcons(
                        element,
                        this@ProcessElementsUseCase,
                        params,
                        errorList
                    )
                }
            }

            // All jobs must finish before the callback, so it never fires while a save or media
            // task is still running.
            processingJobs.joinAll()
            processingCallback.processingComplete()

            // Takes a snapshot of the queue and drops failures that are equal to each other.
            errorList.toList().distinct()
        }

    /**
     * Downloads a drawing element's default background and those of its custom icons that are
     * neither standard nor stored yet; failures go to errorList.
     */
    private suspend fun processElementWithCustomIcons(
        element: Element,
        useCase: ProcessElementsUseCase,
        params: Pair<Page, List<Element>>,
        errorList: ConcurrentLinkedQueue<LocalResponse.Failure>
    ) {
        val attributes = element.dynamicAttributes ?: return
        val failures = mutableListOf<LocalResponse.Failure>()
        if (attributes.any { it.attributeName == DynamicAttribute.DEFAULT_BACKGROUND_IMAGE }) {
            useCase.processMediaUseCase.execute(MediaType.DrawingElementBackground(params.first.id, element.id, attributes))
                ?.let { failures.add(it) }
        }
        attributes.find { it.attributeName == DynamicAttribute.DRAWING_CUSTOM_ICONS }?.value?.let { value ->
            // The icon list comes as a JSON array or as its text.
            val icons = if (value.isJsonArray) value.asJsonArray
                else if (value.isJsonPrimitive) runCatching { JsonParser.parseString(value.asString) }.getOrNull()?.takeIf { it.isJsonArray }?.asJsonArray
                else null
            icons?.filter { it.isJsonPrimitive }?.map { it.asString }?.forEach { url ->
                val name = MediaUrlParser.parseIconNameFromUrl(url)
                if (name !in MediaType.DrawingElementIcon.STANDARD_ICONS && !useCase.mediaLocalRepository.drawingIconExists(name)) {
                    useCase.processMediaUseCase.execute(MediaType.DrawingElementIcon(url))?.let { failures.add(it) }
                }
            }
        }
        failures.forEach {
            it.failureData = FailureData.ElementFailure(
                elementLabel = element.label ?: element.name,
                pageId = params.first.id,
                profileId = useCase.pageLocalRepository.getCreatedByProfileID(params.first.id),
                pageLabel = params.first.label
            )
            errorList.add(it)
        }
    }
}
