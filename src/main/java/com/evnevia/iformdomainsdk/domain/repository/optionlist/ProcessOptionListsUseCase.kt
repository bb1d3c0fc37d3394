/*
 * Saves a batch of option lists through the local repository on the injected dispatcher.
 */
package com.evnevia.iformdomainsdk.domain.repository.optionlist

import com.evnevia.iformdomainsdk.domain.repository.UseCase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProcessOptionListsUseCase(
		internal val optionListLocalRepository: OptionListLocalRepository,
		private val ioDispatcher: CoroutineDispatcher
) : UseCase<List<OptionList>, Unit> {
	/**
	 * withContext waits for its launched child, so execute returns only after save finishes, and a
	 * failure in save propagates out of execute.
	 */
	override suspend fun execute(params: List<OptionList>) {
		withContext(ioDispatcher) {
			launch {
				optionListLocalRepository.save(params)
			}
		}
	}
}
