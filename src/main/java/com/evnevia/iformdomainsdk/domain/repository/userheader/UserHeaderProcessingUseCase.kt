/*
 * Reconciles local storage with a server-supplied UserHeader. Each determine method walks one
 * section of the header and asks the DownloadDecisionMaker, id by id, whether that entity needs
 * downloading. Most of them also collect every id the header names and delete local rows whose ids
 * are not in that set. execute switches to ioDispatcher and passes this use case to processHeader.
 * All collections are created per call, so no state is shared between calls.
 */
package com.evnevia.iformdomainsdk.domain.repository.userheader

import com.evnevia.iformdomainsdk.domain.repository.DownloadDecisionMaker
import com.evnevia.iformdomainsdk.domain.repository.UseCase
import com.evnevia.iformdomainsdk.domain.repository.page.PageLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.pagegroup.PageGroupLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.user.User
import com.evnevia.iformdomainsdk.domain.repository.user.UserLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.usergroup.UserGroupLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.userpage.UserPageLocalRepository

import java.util.Collections
import java.util.concurrent.ConcurrentLinkedQueue

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UserHeaderProcessingUseCase(
    internal val decisionMaker: DownloadDecisionMaker,
    private val userPageLocalRepository: UserPageLocalRepository,
    private val userGroupLocalRepository: UserGroupLocalRepository,
    private val pageGroupLocalRepository: PageGroupLocalRepository,
    private val pageLocalRepository: PageLocalRepository,
    private val userLocalRepository: UserLocalRepository,
    private val ioDispatcher: CoroutineDispatcher,
    internal val defaultDispatcher: CoroutineDispatcher,
) : UseCase<UserHeader, ProcessedHeaderData> {

    /**
     * processUserHeader is an extension on CoroutineScope, so the scope opened by withContext
     * becomes its receiver.
     */
    override suspend fun execute(params: UserHeader): ProcessedHeaderData {
        return withContext(ioDispatcher) {
            processUserHeader(params)
        }
    }

    /**
     * Returns five id lists. pagesOfInterest holds every page the header names, whatever the
     * download decision; the others hold only what each helper adds. Example: assignment page 5 is
     * outdated and lookup page 7 is current, giving pagesOfInterest [5,7], pagesToDownload [5],
     * pageAssignments [5] and lookupPages [7].
     */
    internal suspend fun determinePages(userHeader: UserHeader): PageLists {
        val pagesOfInterest = mutableSetOf<Long>()
        // These are synchronized sets because the helpers add to them from inside
        // withContext(ioDispatcher); an id repeated across sections is stored once.
        val pagesToDownload = Collections.synchronizedSet(mutableSetOf<Long>())

        val pageAssignments = Collections.synchronizedSet(mutableSetOf<Long>())

        // lookupPages gets every lookup page id unconditionally, while subPages gets only
        // sub-pages the decision maker flags.
        val lookupPages = ConcurrentLinkedQueue<Long>()
        val subPages = ConcurrentLinkedQueue<Long>()


        for (pageAssignment in userHeader.pageAssignments ?: listOf()) {
            pagesOfInterest.add(pageAssignment.pageId)

            withContext(ioDispatcher) {
                processAssignment(pageAssignment, pageAssignments, pagesToDownload)
            }
        }

        // Group-derived assignments go through the same decision and the same two sets as direct
        // ones.
        for (pageAssignment in userHeader.pageAssignmentsViaGroups ?: listOf()) {
            pagesOfInterest.add(pageAssignment.pageId)

            withContext(ioDispatcher) {
                processAssignmentViaGroup(pageAssignment, pageAssignments, pagesToDownload)
            }
        }

        for (lookupPage in userHeader.lookupPages ?: listOf()) {
            pagesOfInterest.add(lookupPage.pageId)
            lookupPages.add(lookupPage.pageId)

            withContext(ioDispatcher) {
                processLookupPage(lookupPage, pagesToDownload)
            }
        }

        for (subPage in userHeader.subPages ?: listOf()) {
            pagesOfInterest.add(subPage.pageId)

            withContext(ioDispatcher) {
                processSubPage(subPage, subPages)
            }
        }

        // Deleting against pagesOfInterest rather than pagesToDownload keeps current pages that
        // need no download. The structure status is initialized only after the deletion has run.
        pageLocalRepository.deletePagesNotAssigned(pagesOfInterest.toList())
        pageLocalRepository.initializeAllPageStructureStatus()

        return PageLists(
            pagesOfInterest.toList(),
            pagesToDownload.toList(),
            pageAssignments.toList(),
            lookupPages.toList(),
            subPages.toList()
        )

    }

    /**
     * @return int for the number of page groups added to the database
     */
    internal suspend fun determinePageGroups(userHeader: UserHeader): Int {
        // Ids are taken from the header so that deletePageGroupsNotAssigned removes any local
        // group the server no longer lists.
        val serverPageGroupIds = mutableListOf<Long>()

        val pageGroupDetails = userHeader.pageGroupDetails

        // When pageGroupDetails is null, nothing is saved and the count is 0, but the delete call
        // below still runs with an empty id list.
        val numberOfSavedItems =
            if (pageGroupDetails != null) {
                for (dto in pageGroupDetails)
                    serverPageGroupIds.add(dto.id)

                pageGroupLocalRepository.save(pageGroupDetails)
            } else 0
        pageGroupLocalRepository.deletePageGroupsNotAssigned(serverPageGroupIds)
        return numberOfSavedItems
    }

    /**
     * Returns the user ids to download, paired with User records built for user groups.
     * usersOfInterest covers the header's own user, every user or group assigned to pages, and
     * every listed group, and it drives the deletion below.
     */
    internal suspend fun determineUsers(userHeader: UserHeader): Pair<List<Long>, List<User>> {
        val usersOfInterest = mutableSetOf<Long>()
        val usersToDownload = mutableSetOf<Long>()
        val groupsToCreate = mutableSetOf<User>()

        usersOfInterest.add(userHeader.userId)

        userHeader.usersAssignedToPages?.let { assignedPageDtos ->
            for (assignedPageDto in assignedPageDtos) {
                usersOfInterest.add(assignedPageDto.userId)

                // User groups are handled below. We only want users in this part.
                if (assignedPageDto.isGroup == 0) {
                    // This check uses the overload without a version, unlike the one for the
                    // header's own user.
                    if (decisionMaker.shouldDownload(assignedPageDto.userId, "ZCUser"))
                        usersToDownload.add(assignedPageDto.userId)
                }
            }
        }

        // The header's own user is checked with its userVersion, so it is added only when the
        // decision maker judges that version worth downloading.
        if (decisionMaker.shouldDownload(
                userHeader.userVersion,
                userHeader.userId,
                "ZCUser"
            )
        )
            usersToDownload.add(userHeader.userId)

        val userGroupIds = mutableSetOf<Long>()
        userHeader.userGroupDetails?.let { groups ->
            for (group in groups) {
                usersOfInterest.add(group.groupId)

                if (decisionMaker.shouldDownload(group.groupId, "ZCUser")) {
                    // Only groups the decision maker flags get a User record; the record takes
                    // groupId and groupName, and every other field is a fixed value.
                    groupsToCreate.add(
                        User(
                            group.groupId,
                            group.groupName,
                            1,
                            "OFF",
                            1,
                            "",
                            "",
                            "",
                            -1
                        )
                    )
                    userGroupIds.add(group.groupId)
                }
            }
        }
        // Flagged group ids also join the download list, so a flagged group appears in both halves
        // of the returned pair.
        usersToDownload.addAll(userGroupIds)

        // Groups and assigned users stay in usersOfInterest even when they are not downloaded, so
        // they are not deleted.
        userLocalRepository.deleteUsersNotAssigned(usersOfInterest.toList())

        return Pair(usersToDownload.toList(), groupsToCreate.toList())
    }


    /**
     * Flattens record assignments into six-element arrays: record id, page id, lookup flag, top
     * page id, top record id and a trailing 0. Nothing is saved or deleted here. Example:
     * serverRecordLookup "N" gives a flag of 0, and any other value gives 1.
     */
    internal suspend fun determineRecordAssignments(userHeader: UserHeader): List<LongArray> {
        val recordsOfInterest = mutableListOf<LongArray>()

        userHeader.recordAssignments?.let { recordAssignmentDTOList ->
            for (recordAssignmentDto in recordAssignmentDTOList) {
                val pageId = recordAssignmentDto.serverRecordPageId

                for (assignedRecord in recordAssignmentDto.assignedRecords) {
                    val lookup: Long =
                        if (assignedRecord.serverRecordLookup == "N") {
                            0L
                        } else 1L
                    recordsOfInterest.add(
                        longArrayOf(
                            assignedRecord.serverRecordId,
                            pageId,
                            lookup,
                            assignedRecord.serverRecordTopPageId,
                            assignedRecord.serverRecordTopRecordId,
                            0L
                        )
                    )
                }
            }
        }

        return recordsOfInterest
    }

    /**
     * Follows the same save-then-delete pattern as determineUserGroups and returns the count
     * reported by userPageLocalRepository.save, or 0 when the header has no user page details.
     */
    internal suspend fun determineUserPages(userHeader: UserHeader): Int {
        val idsOfInterest = mutableListOf<Long>()

        val userPageDetails = userHeader.userPageDetails
        var numberOfSavedItems = 0

        if (userPageDetails != null) {
            for (dto in userPageDetails) {
                idsOfInterest.add(dto.id)
            }

            numberOfSavedItems = userPageLocalRepository.save(userPageDetails)
        }

        userPageLocalRepository.deleteUserPagesNotAssigned(idsOfInterest)

        return numberOfSavedItems
    }

    /**
     * @return int for the number of user groups added to the database
     */
    internal suspend fun determineUserGroups(userHeader: UserHeader): Int {
        // Ids here come from dto.id, whereas determineUsers reads groupId from the same
        // userGroupDetails list.
        val idsOfInterest = mutableListOf<Long>()

        val userGroupDetails = userHeader.userGroupDetails

        val numberOfSavedItems =
            if (userGroupDetails != null) {
                for (dto in userGroupDetails)
                    idsOfInterest.add(dto.id)

                userGroupLocalRepository.save(userGroupDetails)
            } else 0
        userGroupLocalRepository.deleteUserGroupsNotAssigned(idsOfInterest)
        return numberOfSavedItems
    }


    /**
     * @return list of id's added to database
     */
    internal suspend fun determineOptionLists(userHeader: UserHeader): List<Long> {
        // Only option lists that need downloading are returned; this method deletes nothing
        // locally.
        val optionListsOfInterest = ConcurrentLinkedQueue<Long>()

        userHeader.optionLists?.let { optionLists ->
            for (list in optionLists) {
                withContext(ioDispatcher) {
                    loadOptionList(list, optionListsOfInterest)
                }
            }
        }

        return optionListsOfInterest.toList()
    }

    /**
     * Passing this use case lets processHeader call the internal determine methods and read
     * decisionMaker and defaultDispatcher.
     */
    private suspend fun CoroutineScope.processUserHeader(params: UserHeader): ProcessedHeaderData =
        processHeader(this@UserHeaderProcessingUseCase, params)

    // A top-level page to download goes to both lists, as the XML-RPC sync does.
    private suspend fun processAssignment(pageAssignment: PageAssignment, pageAssignments: MutableSet<Long>, pagesToDownload: MutableSet<Long>) {
        // When the decision is false, the page is recorded only in pagesOfInterest, which
        // determinePages fills before calling this.
        if (decisionMaker.shouldDownload(pageAssignment.version, pageAssignment.pageId, "ZCPage")) {
            pagesToDownload.add(pageAssignment.pageId)
            pageAssignments.add(pageAssignment.pageId)
        }
    }

    /**
     * Delegates unchanged, so the two assignment sources cannot be told apart in the results.
     */
    private suspend fun processAssignmentViaGroup(pageAssignment: PageAssignment, pageAssignments: MutableSet<Long>, pagesToDownload: MutableSet<Long>) =
        processAssignment(pageAssignment, pageAssignments, pagesToDownload)

    /**
     * Flagged lookup pages are added to pagesToDownload but never to pageAssignments.
     */
    private suspend fun processLookupPage(lookupPage: LookupPage, pagesToDownload: MutableSet<Long>) {
        if (decisionMaker.shouldDownload(lookupPage.version, lookupPage.pageId, "ZCPage")) pagesToDownload.add(lookupPage.pageId)
    }

    /**
     * Flagged sub-pages are added only to their own queue, not to pagesToDownload.
     */
    private suspend fun processSubPage(subPage: SubPage, subPages: ConcurrentLinkedQueue<Long>) {
        if (decisionMaker.shouldDownload(subPage.version, subPage.pageId, "ZCPage")) subPages.add(subPage.pageId)
    }

    /**
     * Option lists are checked under the "ZCOptionList" type, separate from the "ZCPage" and
     * "ZCUser" checks.
     */
    private suspend fun loadOptionList(optionList: OptionList, optionListsOfInterest: ConcurrentLinkedQueue<Long>) {
        if (decisionMaker.shouldDownload(optionList.version, optionList.id, "ZCOptionList")) optionListsOfInterest.add(optionList.id)
    }
}
