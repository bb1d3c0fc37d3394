/*
 * Syncs option lists and their options, returning failures keyed by option list id. perform first
 * fetches option lists in batches, adding successes to allOptionLists and batch failures to map.
 * It then fetches and processes each list's options in parallel, setting each list's
 * structureStatus. After all those jobs join, it passes every fetched list to
 * processOptionListsUseCase. Both collections are concurrent because the option jobs write to them
 * from several coroutines.
 */
package com.evnevia.iformdomainsdk.domain.syncstep

import com.evnevia.iformdomainsdk.domain.OptionListParams
import com.evnevia.iformdomainsdk.domain.OptionParams
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.UseCase
import com.evnevia.iformdomainsdk.domain.repository.optionlist.OptionList
import com.evnevia.iformdomainsdk.domain.repository.optionlistoptions.Option
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OptionListSyncStep(
    private val optionListIds: List<Long>,
    internal val getOptionListsUseCase: ApiUseCase<OptionListParams, List<OptionList>>,
    internal val processOptionListsUseCase: UseCase<List<OptionList>, Unit>,
    internal val getOptionsUseCase: ApiUseCase<OptionParams, List<Option>>,
    internal val processOptionsUseCase: UseCase<Pair<OptionList, List<Option>>, List<LocalResponse.Failure>>,
    private val ioDispatcher: CoroutineDispatcher,
    private val defaultDispatcher: CoroutineDispatcher,
) : SyncStep<Map<Long, List<LocalResponse.Failure>>> {
    /**
     * Holds option lists from every successful batch; the per-list option jobs and the final
     * processing call both read it.
     */
    internal val allOptionLists: ConcurrentLinkedQueue<OptionList> by lazy {
        ConcurrentLinkedQueue()
    }
    /**
     * Holds failures per option list id; ids missing from it synced without error.
     */
    internal val map: ConcurrentHashMap<Long, List<LocalResponse.Failure>> by lazy {
        ConcurrentHashMap()
    }

    /**
     * Fetches one batch; the async call is awaited at once, so batches run one after another.
     */
    private suspend fun getOptionLists(subList: List<Long>) {
        withContext(ioDispatcher) {
            when (val optionListResponse =
                async {
                    getOptionListsUseCase.execute(OptionListParams(subList))
                }.await()) {
                is LocalResponse.Success -> {
                    allOptionLists.addAll(optionListResponse.data)
                }

                is LocalResponse.Failure -> {
                    // Every id in a failed batch gets the same single failure, so a failing batch
                    // of 100 ids adds 100 entries.
                    subList.forEach { optionListId ->
                        map[optionListId] = listOf(optionListResponse)
                    }
                }
            }
        }
    }

    /**
     * For example, 250 ids are fetched in batches of 100, 100 and 50.
     */
    override suspend fun perform(): Map<Long, List<LocalResponse.Failure>> =
        withContext(defaultDispatcher) {
            // Option lists are requested in batches of 100 ids
            optionListIds.chunked(100).forEach { subList ->
                getOptionLists(subList)
            }
            allOptionLists.map {
                // Each fetched list gets its own job, and a failed response for one list is
                // recorded without stopping the others.
                launch(ioDispatcher) {
                    when (val optionsResponse =
                        getOptionsUseCase.execute(
                            OptionParams(it.id)
                        )) {
                        is LocalResponse.Success -> {
                            val errors =
                                processOptionsUseCase.execute(
                                    Pair(
                                        it,
                                        optionsResponse.data,
                                    )
                                )
                            // Status 1 means the options were stored with no errors; -1 means the
                            // fetch or the processing failed, and the cause is kept in map.
                            if (errors.isEmpty()) {
                                it.structureStatus = 1
                            } else {
                                map[it.id] = errors
                                it.structureStatus = -1
                            }
                        }

                        is LocalResponse.Failure -> {
                            map[it.id] = listOf(optionsResponse)
                            it.structureStatus = -1
                        }
                    }
                }
            }.joinAll()

            // This runs after joinAll, so every list already carries its final structureStatus;
            // withContext waits for this child, so perform returns only after it finishes.
            launch(ioDispatcher) {
                processOptionListsUseCase.execute(allOptionLists.toList())
            }
            // Returns the shared map field itself rather than a copy.
            map
        }

}
