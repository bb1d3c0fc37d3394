/*
 * Downloads the media named by a MediaType and stores it locally according to its variant. The
 * download runs on the IO dispatcher, and the storing runs on the default dispatcher. Page and
 * option icons are scaled before they are saved. Label icons are saved as raw bytes. Attachments,
 * drawing backgrounds and drawing icons go to their own repositories. The result is null on
 * success, or the download's own Failure when the download fails.
 */
package com.evnevia.iformdomainsdk.domain.media

import com.evnevia.iformdomainsdk.data.media.MediaUrlParser
import com.evnevia.iformdomainsdk.domain.MediaHelper
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.UseCase
import com.evnevia.iformdomainsdk.domain.repository.element.AttachmentRepository
import com.evnevia.iformdomainsdk.domain.repository.element.ElementLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.media.upload.MediaLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.optionlistoptions.OptionLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.page.PageLocalRepository

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

import okio.BufferedSource

/**
 * Implements the use case with a nullable Failure as its result, so callers check for null rather
 * than for a success type.
 */
class ProcessMediaUseCase(
    private val downloadMediaUseCase: UseCase<MediaType, LocalResponse<BufferedSource>>,
    private val pageLocalRepository: PageLocalRepository,
    private val elementLocalRepository: ElementLocalRepository,
    private val optionLocalRepository: OptionLocalRepository,
    private val attachmentRepository: AttachmentRepository,
    private val mediaLocalRepository: MediaLocalRepository,
    private val mediaHelper: MediaHelper,
    private val ioDispatcher: CoroutineDispatcher,
    private val defaultDispatcher: CoroutineDispatcher,
) : UseCase<MediaType, LocalResponse.Failure?> {

    override suspend fun execute(params: MediaType): LocalResponse.Failure? {
        // Only the download runs on the IO dispatcher. Everything that reads or saves the
        // downloaded source runs later, on the default dispatcher.
        val downloadResult = withContext(ioDispatcher) {
            downloadMediaUseCase.execute(params)
        }

        return withContext(defaultDispatcher) {
            when (downloadResult) {
                is LocalResponse.Success -> {
                    val mediaBlob = downloadResult.data
                    try {
                    when (params) {
                        is MediaType.PageIcon -> {
                            // scaleTo returns a nullable result. When it returns null, nothing is
                            // saved and the call still returns null as success.
                            mediaHelper.scaleTo(mediaBlob, params.max)?.let { icon ->
                                pageLocalRepository.saveIconBlob(params.page.id, icon.toByteArray())
                            }
                        }

                        is MediaType.LabelElement -> {
                            // Unlike page and option icons, label icons are stored at their
                            // downloaded size, with no scaling.
                            elementLocalRepository.saveLabelIcon(params.element.id, mediaBlob.readByteArray())
                        }

                        is MediaType.Attachment -> {
                            // Requires attachmentLink to be non-null, or this throws. The finally
                            // block still closes the source in that case. When save returns null,
                            // no local link is recorded on the element.
                            val attachment = attachmentRepository.save(params.element.attachmentLink!! to mediaBlob)
                            attachment?.let { elementLocalRepository.saveAttachmentLocalLink(params.element.id, it) }
                        }

                        is MediaType.OptionIcon -> {
                            mediaHelper.scaleTo(mediaBlob, params.max)?.let { icon ->
                                optionLocalRepository.saveOptionIcon(params.option.id, icon.toByteArray())
                            }
                        }

                        is MediaType.DrawingElementBackground -> {
                            mediaLocalRepository.saveDrawingBackgroundImage(
                                params.pageId, params.elementId, mediaBlob
                            )
                        }

                        is MediaType.DrawingElementIcon -> {
                            // The icon name parsed from the URL is the key the icon is saved
                            // under.
                            val iconName = MediaUrlParser.parseIconNameFromUrl(params.url)
                            mediaLocalRepository.saveDrawingIcon(iconName, mediaBlob)
                        }

                        else ->  {
                            // Other media types need no processing
                        }
                    }
                    } finally {
                        // Closed on the success path once whichever branch has read from the source,
                        // even when that branch throws; a Failure carries no source.
                        mediaBlob.close()
                    }

                    // Null also means success for media types that match no branch. Exceptions
                    // from the repositories propagate to the caller instead of becoming a Failure.
                    null
                }

                is LocalResponse.Failure -> downloadResult
            }
        }
    }
}
