/*
 * Saves an option list's options, their localized labels and their icons in parallel, then signals
 * completion and returns the media failures. `execute` first walks the options on the default
 * dispatcher and builds one localization entry per localized option and one icon item per option.
 * It then launches IO jobs: one saves all options, one saves each localization entry, and one
 * processes each icon. All jobs are joined before `callback.processingComplete` runs. Icon
 * failures are tagged with the list's id and name, collected, and returned with duplicates
 * removed.
 */
package com.evnevia.iformdomainsdk.domain.repository.optionlistoptions

import com.evnevia.iformdomainsdk.domain.media.MediaType
import com.evnevia.iformdomainsdk.domain.repository.FailureData
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.Localization
import com.evnevia.iformdomainsdk.domain.repository.ProcessingCallback
import com.evnevia.iformdomainsdk.domain.repository.UseCase
import com.evnevia.iformdomainsdk.domain.repository.optionlist.OptionList
import java.util.ArrayList
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProcessOptionsUseCase(
    private val optionsLocalRepository: OptionLocalRepository,
    private val optionsLocalizationLocalRepository: OptionLocalizationLocalRepository,
    private val processMediaUseCase: UseCase<MediaType, LocalResponse.Failure?>,
    private val callback: ProcessingCallback,
    private val ioDispatcher: CoroutineDispatcher,
    private val defaultDispatcher: CoroutineDispatcher
) : UseCase<Pair<OptionList, List<Option>>, List<LocalResponse.Failure>> {
    override suspend fun execute(params: Pair<OptionList, List<Option>>): List<LocalResponse.Failure> =
        withContext(defaultDispatcher) {
            // A concurrent queue is used because the icon jobs run on `ioDispatcher` and may add
            // failures from several threads at once.
            val errorQueue = ConcurrentLinkedQueue<LocalResponse.Failure>()

            val localizationsList = ArrayList<Triple<Long, Long, List<Localization>>>()
            val documents = ArrayList<MediaType>()

            // For example, with 3 options where 2 have labels and `optionIcons` is non-empty, this
            // loop builds 2 localization entries and 3 icons, so 6 jobs are launched.
            params.second.forEach {
                if (it.localizations.isNotEmpty()) {
                    val maybeIndonesianEntries = it.localizations.filter { old ->
                        old.languageCode == "id"
                    }

                    // Every "id" label is stored a second time under the code "in"
                    val result = ArrayList<Localization>()
                    result.addAll(it.localizations)
                    maybeIndonesianEntries.forEach { maybeIndonesianEntry ->
                        val legacyIndonesianCode = "in"
                        val entry =
                            Localization(languageCode = legacyIndonesianCode, label = maybeIndonesianEntry.label)
                        result.add(entry)
                    }

                    // The triple holds the option list id, the option id and the label list that
                    // includes the extra "in" entries.
                    localizationsList.add(Triple(params.first.id, it.id, result))
                }

                if(params.first.optionIcons.isNotEmpty())
                {
                    val icon = MediaType.OptionIcon(
                        option = it,
                        baseUrl = params.first.optionIcons
                    )

                    documents.add(icon)
                }

            }

            val jobs = arrayListOf<Job>()

            // These jobs are children of the `withContext` scope. If any save or media job throws,
            // its siblings are cancelled and the exception leaves `execute` instead of being
            // queued.
            jobs.add(launch(ioDispatcher) {
                optionsLocalRepository.save(
                    Pair(
                        params.first.id,
                        params.second
                    )
                )
            })

            localizationsList.forEach {
                jobs.add(launch(ioDispatcher) {
                    optionsLocalizationLocalRepository.save(
                        it
                    )
                })

            }

            documents.forEach {
                jobs.add(launch(ioDispatcher) {
                    val response = processMediaUseCase.execute(it)
                    // Any failure data set by the media use case is replaced with the option
                    // list's id and name.
                    response?.failureData =
                        FailureData.OptionListFailure(
                            params.first.id, params.first.name
                        )
                    response?.let {
                        errorQueue.add(it)
                    }
                })

            }

            // Joining here makes sure the completion callback only fires after every write and
            // icon job has finished.
            jobs.joinAll()

            callback.processingComplete()

            // Equal failures collapse into one, and the rest keep the order in which the jobs
            // finished.
            errorQueue.distinct()
        }
}
