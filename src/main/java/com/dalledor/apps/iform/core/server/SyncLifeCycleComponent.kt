/*
 * Gives callers a blocking, plain-function API over the sync, login, download and upload
 * operations that live as same-named top-level functions in this package. Each method runs its
 * call inside runBlocking, so the calling thread waits until the call completes and then gets its
 * result back unchanged. Apart from the parameters it passes through, the class holds only the
 * repositories holder. Two methods use that holder directly: emptyDatabaseAndFiles, to clear the
 * database, and getTimeOutInterval, to read company settings.
 */
package com.dalledor.apps.iform.core.server

import android.content.Context

import com.dalledor.apps.iform.core.activities.LifeCycleComponent
import com.dalledor.apps.iform.core.data.ZCCompanyInfo
import com.dalledor.apps.iform.core.repositories.ApiResponse
import com.dalledor.apps.iform.core.repositories.RepositoriesHolder
import com.dalledor.apps.iform.core.repositories.RepositoriesObject
import com.dalledor.apps.iform.core.repositories.user.UserRepository
import com.evnevia.iformdomainsdk.domain.LoginParams
import com.evnevia.iformdomainsdk.domain.repository.AssignedRecordCallback
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.LookupCallback
import com.evnevia.iformdomainsdk.domain.repository.PostProcessingCallback
import com.evnevia.iformdomainsdk.domain.repository.ProcessingCallback
import com.evnevia.iformdomainsdk.domain.repository.RecordUploadCallback
import com.evnevia.iformdomainsdk.domain.repository.TotalToProcessCallback
import com.evnevia.iformdomainsdk.domain.repository.companyinfo.CompanyInfo
import com.evnevia.iformdomainsdk.domain.repository.companyinfo.CompanyInfoLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.record.download.ProcessedRecordsResponse
import com.evnevia.iformdomainsdk.domain.repository.user.User
import com.evnevia.iformdomainsdk.domain.repository.userheader.ProcessedHeaderData
import com.evnevia.iformdomainsdk.domain.repository.userheader.RecordAssignment
import com.evnevia.iformdomainsdk.domain.syncstep.LookupHeaderSyncStepReturnData
import com.evnevia.iformdomainsdk.domain.syncstep.UploadedMedia
import com.evnevia.iformdomainsdk.domain.syncstep.UsersResponse

import kotlin.Pair

import kotlinx.coroutines.runBlocking

/**
 * The holder defaults to RepositoriesObject, and another RepositoriesHolder can be passed in, for
 * example to test against different repositories; the methods that forward to package functions
 * never touch it.
 */
class SyncLifeCycleComponent(private val holder: RepositoriesHolder = RepositoriesObject) : LifeCycleComponent() {

    fun userLogin(
        username: String, password: String, server: String, params: LoginParams
    ): LocalResponse<Boolean> = runBlocking {
        // The fully qualified name is required because an unqualified call would resolve to this
        // member itself and recurse forever; note that params moves from last place to first place
        // in the forwarded call.
        com.dalledor.apps.iform.core.server.userLogin(params, username, password, server)
    }

    fun downloadCompanyInfo(
        localRepo: CompanyInfoLocalRepository,
        username: String, password: String, server: String
    ): LocalResponse<CompanyInfo> = runBlocking {
        com.dalledor.apps.iform.core.server.downloadCompanyInfo(localRepo, username, password, server)
    }

    fun getUserHeader(
        username: String, password: String, server: String
    ): LocalResponse<ProcessedHeaderData> = runBlocking {
        com.dalledor.apps.iform.core.server.getUserHeader(username, password, server)
    }

    fun getUsers(
        username: String, password: String, server: String, profileId: Long,
        currentUserId: Long, currentUserVersion: Int, userIds: MutableList<Long>, userGroupsAsUsers: MutableList<User>
    ): UsersResponse = runBlocking {
        // The two mutable lists are handed over as the same objects, so any changes the package
        // function makes to them are visible to the caller afterwards.
        com.dalledor.apps.iform.core.server.getUsers(
            username, password,
            server, profileId, currentUserId, currentUserVersion, userIds,
            userGroupsAsUsers
        )
    }

    fun emptyDatabaseAndFiles() {
        // Only the database is cleared here through the holder's databaseRepository; no
        // file-related call appears in this method despite its name.
        runBlocking { holder.databaseRepository.emptyDatabase() }
    }

    fun downloadLookupHeader(
        pageIds: List<Long>, username: String,
        password: String, server: String
    ): LookupHeaderSyncStepReturnData = runBlocking {
        com.dalledor.apps.iform.core.server.downloadLookupHeader(
            pageIds, username,
            password, server
        )
    }

    fun downloadAssignedRecords(
        username: String, password: String,
        server: String, callback: AssignedRecordCallback,
        assignedRecords: List<RecordAssignment>
    ): ProcessedRecordsResponse = runBlocking {
        com.dalledor.apps.iform.core.server.downloadAssignedRecords(
            username, password,
            server, callback, assignedRecords
        )
    }

    fun downloadLookups(
        username: String, password: String, server: String,
        downloadList: List<Pair<Long, List<Long>>>, callback: LookupCallback
    ): List<LocalResponse.Failure?> = runBlocking {
        // Each pair in downloadList carries a Long key and its list of Long ids; the returned list
        // may contain null entries and is passed back exactly as produced.
        com.dalledor.apps.iform.core.server.downloadLookups(username, password, server, downloadList, callback)
    }

    fun downloadOptionLists(
        username: String, password: String, server: String,
        optionListIds: List<Long>, callback: ProcessingCallback
    ): List<LocalResponse.Failure?> = runBlocking {
        com.dalledor.apps.iform.core.server.downloadOptionLists(username, password, server, optionListIds, callback)
    }

    fun downloadPagesElements(
        username: String, password: String,
        server: String, pageIds: List<Long>, lookupPageIds: List<Long>,
        isSub: Boolean, callback: ProcessingCallback
    ): List<LocalResponse.Failure> = runBlocking {
        com.dalledor.apps.iform.core.server.downloadPagesElements(
            username, password, server,
            pageIds, lookupPageIds, isSub, callback
        )
    }

    fun getOptionCountDependencies(
        context: Context, username: String, password: String,
        serverName: String, data: Map<Long, Set<OptionCountData>>
    ): List<ApiResponse<*>> = runBlocking {
        // The forwarded argument order differs from this method's own: serverName goes first, then
        // context, so both signatures must change together.
        com.dalledor.apps.iform.core.server.getOptionCountDependencies(
            serverName, context, username, password,
            data
        )
    }

    fun confirmRemoteWipe(username: String, password: String, server: String, deviceId: String) {
        runBlocking {
            com.dalledor.apps.iform.core.server.confirmRemoteWipe(username, password, server, deviceId)
        }
    }

    fun uploadRecords(
        username: String, password: String, server: String,
        deviceId: String, totalCallback: TotalToProcessCallback,
        uploadCallback: RecordUploadCallback, deleteOnUpload: Boolean
    ): List<LocalResponse.Failure> = runBlocking {
        // deleteOnUpload moves ahead of the two callbacks in the forwarded call; swapping
        // positions here would misplace the Boolean and the callbacks.
        com.dalledor.apps.iform.core.server.uploadRecords(
            username, password,
            server, deviceId, deleteOnUpload, totalCallback, uploadCallback
        )
    }

    fun uploadMedia(
        username: String, password: String,
        server: String, pageId: Long, recordId: Long, recordIsAssigned: Boolean
    ): Pair<Int, List<UploadedMedia>> = runBlocking {
        // The Int in the returned pair and the uploaded media list both come straight from the
        // package function without further processing.
        com.dalledor.apps.iform.core.server.uploadMedia(
            username, password, server,
            pageId, recordId, recordIsAssigned
        )
    }

    fun removeAssignments(
        username: String, password: String, server: String,
        assignmentIds: MutableList<Long>
    ): List<LocalResponse.Failure?> = runBlocking {
        com.dalledor.apps.iform.core.server.removeAssignments(
            username, password, server,
            assignmentIds
        )
    }

    fun postProcessing(
        username: String, password: String, server: String,
        callback: PostProcessingCallback
    ): List<LocalResponse.Failure?> = runBlocking {
        com.dalledor.apps.iform.core.server.postProcessing(username, password, server, callback)
    }

    fun setUpDropBoxToken(
        username: String, password: String,
        server: String
    ) {
        runBlocking { com.dalledor.apps.iform.core.server.setUpDropBoxToken(username, password, server) }
    }

    /**
     * The userRepository argument moves to first position when forwarded, ahead of id and version.
     */
    fun shouldDownloadUser(
        id: Long, version: Int,
        userRepository: UserRepository
    ): Boolean = runBlocking { com.dalledor.apps.iform.core.server.shouldDownloadUser(userRepository, id, version) }

    fun clearSyncErrorLog() {
        // The clear call runs inside runBlocking, so this method returns only after the log has
        // been emptied.
        runBlocking { SyncErrorLogger.clear() }
    }

    /**
     * Returns the company's mobile timeout interval (configured in hours) in milliseconds,
     * or -1 when it is not set.
     */
    fun getTimeOutInterval(): Long = runBlocking {
        // The cast throws ClassCastException whenever the company info repository returns any
        // CompanyInfo implementation other than ZCCompanyInfo.
        val dynamicAttributes =
            (holder.companyInfoRepository.getCompanyInfo() as ZCCompanyInfo).dynamicAttributes
        // Only the first attribute whose name matches exactly is used; any later duplicates are
        // ignored.
        val attribute =
            dynamicAttributes.firstOrNull { it.attributeName == "user_mobile_timeout_interval" }
        // This stays null when the attribute is missing or its value is null, and both of those
        // cases lead to the -1 result.
        val value: String? = attribute?.value?.asString
        // Non-empty text must parse as an integer, otherwise toInt throws NumberFormatException,
        // for example on "1.5". The 60L factor makes the product Long, so it cannot overflow Int;
        // "2" gives 2 × 60 × 60 × 1000 = 7,200,000.
        if (value.isNullOrEmpty()) {
            -1L
        } else {
            (value.toInt() * 60L * 60L * 1000L)
        }
    }
}
