/*
 * Builds one ProcessedHeaderData from a UserHeader. The company-info check runs first, on its own,
 * through the use case's decision maker. Seven loaders then start concurrently as async children
 * of the caller's scope, and each loader wraps one coroutine object. The results are awaited and
 * combined, so an exception thrown by any loader is rethrown by its await and ends the call.
 */
package com.evnevia.iformdomainsdk.domain.repository.userheader

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Processes the user header object simultaneously and return a consolidated object, ProcessedHeaderData.
 *
 * <p>This is a suspending call. After the company info download, the different features of the
 * UserHeader object are loaded in parallel. The returned ProcessedHeaderData object contains the data from
 * the different features.
 */
suspend fun CoroutineScope.processHeader(useCase: UserHeaderProcessingUseCase, params: UserHeader): ProcessedHeaderData {

	// The company-info download completes before any async block starts, so none of the loaders
	// run at the same time as it.
	val decisionMaker = useCase.decisionMaker

	// Download the company info before starting the other threads
	val companyInfo = decisionMaker.downloadCompanyInfo(params.profile.version, params.profile.id)

	// Page lists and assigned records run on useCase.defaultDispatcher, while the other five
	// blocks inherit the receiver scope's dispatcher.
	val pageListsDef = async(useCase.defaultDispatcher) {
		loadPageLists(useCase, params)
	}
	val optionListsDef = async {
		loadOptionLists(useCase, params)
	}
	val assignedRecordsDef = async(useCase.defaultDispatcher) {
		loadAssignedRecords(useCase, params)
	}
	val usersDef = async {
		loadUsers(useCase, params)
	}
	val userPagesDef = async {
		loadUserPages(useCase, params)
	}
	val userGroupsDef = async {
		loadUserGroups(useCase, params)
	}
	val pageGroupsDef = async {
		loadPageGroups(useCase, params)
	}

	// All seven blocks are already running, so awaiting users first does not hold the others back.
	// Its first component becomes usersToDownload and its second becomes userGroupUsers.
	val (teamMembers, teamRoots) = usersDef.await()

	// A null recordAssignments becomes an empty list. Counts receives the user-page, user-group
	// and page-group results in that order.
	return ProcessedHeaderData(
			userId = params.userId,
			userVersion = params.userVersion,
			profile = params.profile,
			pageLists = pageListsDef.await(),
			shouldDownloadCompanyInfo = companyInfo,
			optionListsToDownload = optionListsDef.await(),
			recordDownloadList = assignedRecordsDef.await(),
			assignedRecordsApi = params.recordAssignments ?: emptyList(),
			usersToDownload = teamMembers,
			userGroupUsers = teamRoots,
			counts = Counts(userPagesDef.await(), userGroupsDef.await(), pageGroupsDef.await()),
			configuration = params.configuration
	)
}

/**
 * Each loader builds its coroutine object and invokes it with the async block's own scope, so any
 * work it launches stays a child of that block.
 */
private suspend fun CoroutineScope.loadPageLists(useCase: UserHeaderProcessingUseCase, params: UserHeader) = PageListsCoroutine(useCase, params)(this)
private suspend fun CoroutineScope.loadOptionLists(useCase: UserHeaderProcessingUseCase, params: UserHeader) = OptionListsCoroutine(useCase, params)(this)
private suspend fun CoroutineScope.loadAssignedRecords(useCase: UserHeaderProcessingUseCase, params: UserHeader) = AssignedRecordsCoroutine(useCase, params)(this)
private suspend fun CoroutineScope.loadUsers(useCase: UserHeaderProcessingUseCase, params: UserHeader) = UsersCoroutine(useCase, params)(this)
private suspend fun CoroutineScope.loadUserPages(useCase: UserHeaderProcessingUseCase, params: UserHeader) = UserPagesCoroutine(useCase, params)(this)
private suspend fun CoroutineScope.loadUserGroups(useCase: UserHeaderProcessingUseCase, params: UserHeader) = UserGroupsCoroutine(useCase, params)(this)
private suspend fun CoroutineScope.loadPageGroups(useCase: UserHeaderProcessingUseCase, params: UserHeader) = PageGroupsCoroutine(useCase, params)(this)
