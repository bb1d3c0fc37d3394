/*
 * Chooses and builds the DownloadField handler for a form element from its numeric data type code,
 * as the DownloadField.Factory implementation. The four constructor dependencies are stored once
 * and handed to whichever handlers need them, so every field built by one factory shares the same
 * option repository, media use case, helper and user string. Each call creates a new handler
 * instance.
 */
package com.evnevia.iformdomainsdk.domain.repository.record.download

import com.evnevia.iformdomainsdk.data.repositoryimplementations.record.downloadfields.AssignToDownloadField
import com.evnevia.iformdomainsdk.data.repositoryimplementations.record.downloadfields.DateDownloadField
import com.evnevia.iformdomainsdk.data.repositoryimplementations.record.downloadfields.DateTimeDownloadField
import com.evnevia.iformdomainsdk.data.repositoryimplementations.record.downloadfields.EsriDownloadField
import com.evnevia.iformdomainsdk.data.repositoryimplementations.record.downloadfields.LookupDownloadField
import com.evnevia.iformdomainsdk.data.repositoryimplementations.record.downloadfields.MediaDownloadField
import com.evnevia.iformdomainsdk.data.repositoryimplementations.record.downloadfields.MultiSelectDownloadField
import com.evnevia.iformdomainsdk.data.repositoryimplementations.record.downloadfields.NumberDownloadField
import com.evnevia.iformdomainsdk.data.repositoryimplementations.record.downloadfields.SelectPicklistDownloadField
import com.evnevia.iformdomainsdk.data.repositoryimplementations.record.downloadfields.SubformDownloadField
import com.evnevia.iformdomainsdk.data.repositoryimplementations.record.downloadfields.TextDownloadField
import com.evnevia.iformdomainsdk.data.repositoryimplementations.record.downloadfields.TimeDownloadField
import com.evnevia.iformdomainsdk.data.repositoryimplementations.record.downloadfields.TimerDownloadField
import com.evnevia.iformdomainsdk.data.repositoryimplementations.record.downloadfields.ToggleDownloadField
import com.evnevia.iformdomainsdk.domain.MediaHelper
import com.evnevia.iformdomainsdk.domain.media.MediaType
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.UseCase
import com.evnevia.iformdomainsdk.domain.repository.optionlistoptions.OptionLocalRepository

import okio.BufferedSource

/**
 * currentUser goes only to AssignToDownloadField, and downloadMediaUseCase and mediaHelper go only
 * to MediaDownloadField.
 */
internal class DownloadFieldFactory(
    private val optionLocalRepository: OptionLocalRepository,
    private val downloadMediaUseCase: UseCase<MediaType, LocalResponse<BufferedSource>>,
    private val mediaHelper: MediaHelper,
    private val currentUser: String
): DownloadField.Factory {

    // Picks the download field handler for an element's numeric data type code
    override fun createDownloadField(elementId: Long, dataType: Int, isLookup: Boolean): DownloadField =
        when(dataType){
            3 -> {
                DateDownloadField()
            }
            5 -> {
                DateTimeDownloadField()
            }
            6 -> {
                ToggleDownloadField()
            }
            // Codes 7 and 8 share one handler. Like code 9 below, it receives elementId along with
            // the option repository.
            7, 8 -> {
                SelectPicklistDownloadField(optionLocalRepository, elementId)
            }
            4 -> {
                TimeDownloadField()
            }
            // This branch ignores the isLookup argument, so codes 50 and 53 always get
            // LookupDownloadField.
            50, 53 -> {
                LookupDownloadField()
            }
            // Five codes share the media handler. It is the only handler given the raw dataType
            // and the isLookup flag, so any difference between these codes must be handled inside
            // MediaDownloadField.
            11, 12, 13,
            28, 52 -> {
                MediaDownloadField(
                    downloadMediaUseCase,
                    mediaHelper,
                    dataType,
                    isLookup
                )
            }
            18 -> {
                SubformDownloadField()
            }
            47 -> {
                // TimerDownloadField receives elementId but not the option repository.
                TimerDownloadField(elementId)
            }
            2, 10, 46 -> {
                NumberDownloadField()
            }
            44 -> {
                EsriDownloadField()
            }
            24 -> {
                // currentUser is fixed when the factory is built, so every assignment field from
                // this factory uses that same value.
                AssignToDownloadField(currentUser)
            }
            9 -> {
                MultiSelectDownloadField(optionLocalRepository, elementId)
            }
            else -> {
                // Any code not listed above, including unknown or negative values, falls back to
                // TextDownloadField instead of failing. A new type code therefore needs its own
                // branch, or it will silently get the text handler.
                TextDownloadField()
            }
        }

}
