/*
 * Builds and runs one sync step per call. Each suspend function checks that the SDK context is set
 * and asks a UseCasesFactory for use cases bound to the given credentials and server. It joins
 * those with repositories over the SQLCipher databases or directories passed in, then returns
 * whatever the step's perform() yields. The object keeps no state of its own; a step gets
 * everything from its arguments plus the shared Iform.context. Callers must initialise Iform first
 * and own every database handle and directory they pass. Nothing here enforces an order between
 * steps, so the order of a full sync is up to the caller.
 */
package com.evnevia.iformdomainsdk.data

import com.google.gson.JsonArray
import com.evnevia.iformdomainsdk.data.repositoryimplementations.datafield.DatafieldSqlRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.lookupheader.LookupApiSqliteHelper
import com.evnevia.iformdomainsdk.data.repositoryimplementations.media.MediaFileSystemRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.page.PageSqlRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.postprocessing.PostProcessingSqlRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.record.RecordSqlRepository
import com.evnevia.iformdomainsdk.domain.LoginParams
import com.evnevia.iformdomainsdk.domain.LogoutParams
import com.evnevia.iformdomainsdk.domain.UseCasesFactory
import com.evnevia.iformdomainsdk.domain.repository.AssignedRecordCallback
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.LookupCallback
import com.evnevia.iformdomainsdk.domain.repository.PostProcessingCallback
import com.evnevia.iformdomainsdk.domain.repository.ProcessingCallback
import com.evnevia.iformdomainsdk.domain.repository.RecordUploadCallback
import com.evnevia.iformdomainsdk.domain.repository.TotalToProcessCallback
import com.evnevia.iformdomainsdk.domain.repository.companyinfo.CompanyInfo
import com.evnevia.iformdomainsdk.domain.repository.companyinfo.CompanyInfoLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.media.upload.UploadMediaResponse
import com.evnevia.iformdomainsdk.domain.repository.postprocessing.PostProcessRecordsUseCase
import com.evnevia.iformdomainsdk.domain.repository.record.download.DownloadAndProcessRecordUseCase
import com.evnevia.iformdomainsdk.domain.repository.record.download.ProcessedRecordsResponse
import com.evnevia.iformdomainsdk.domain.repository.record.upload.UploadAllReadyRecordsSynchronouslyUseCase
import com.evnevia.iformdomainsdk.domain.repository.record.upload.UploadRecordUseCase
import com.evnevia.iformdomainsdk.domain.repository.user.User
import com.evnevia.iformdomainsdk.domain.repository.userheader.ProcessedHeaderData
import com.evnevia.iformdomainsdk.domain.repository.userheader.RecordAssignment
import com.evnevia.iformdomainsdk.domain.syncstep.AssignedRecordSyncStep
import com.evnevia.iformdomainsdk.domain.syncstep.CompanyInfoSyncStep
import com.evnevia.iformdomainsdk.domain.syncstep.ConfirmRemoteWipeSyncStep
import com.evnevia.iformdomainsdk.domain.syncstep.DownloadLookupRecordsSyncStep
import com.evnevia.iformdomainsdk.domain.syncstep.LookupHeaderSyncStep
import com.evnevia.iformdomainsdk.domain.syncstep.LookupHeaderSyncStepReturnData
import com.evnevia.iformdomainsdk.domain.syncstep.MediaUploadSyncStep
import com.evnevia.iformdomainsdk.domain.syncstep.OptionListSyncStep
import com.evnevia.iformdomainsdk.domain.syncstep.PagesElementsSyncStep
import com.evnevia.iformdomainsdk.domain.syncstep.PostProcessingSyncStep
import com.evnevia.iformdomainsdk.domain.syncstep.RemoveAssignedRecordsSyncStep
import com.evnevia.iformdomainsdk.domain.syncstep.SetUpDropBoxAccessTokenSyncStep
import com.evnevia.iformdomainsdk.domain.syncstep.UploadRecordsSyncStep
import com.evnevia.iformdomainsdk.domain.syncstep.UserHeaderSyncStep
import com.evnevia.iformdomainsdk.domain.syncstep.UserLoginSyncStep
import com.evnevia.iformdomainsdk.domain.syncstep.UserLogoutSyncStep
import com.evnevia.iformdomainsdk.domain.syncstep.UsersResponse
import com.evnevia.iformdomainsdk.domain.syncstep.UsersSyncStep

import java.io.File

import kotlinx.coroutines.Dispatchers

import net.sqlcipher.database.SQLiteDatabase

/**
 * Stateless singleton. Every function defaults its factory parameter to UseCasesFactoryImp, so a
 * caller can pass a different factory, such as a fake in tests, without changing any of the wiring
 * below.
 */
object SyncStepHelper {

    /**
     * Confirms a remote wipe for one device. deviceId goes to the step itself, while the
     * credentials and server go only into the use case the factory builds.
     */
    suspend fun confirmRemoteWipe(
        username: String,
        password: String,
        server: String,
        deviceId: String,
        useCasesFactory: UseCasesFactory = UseCasesFactoryImp
    ): LocalResponse<JsonArray> {
        // Reads the shared context on each call. If Iform.init has not run, this is null and the
        // call fails fast with IllegalArgumentException before any use case is built or any
        // network work starts. Every function below repeats this same guard.
        val context = Iform.context
            ?: throw IllegalArgumentException("SDK not initialized. You must call Iform.init(context) before using the SDK")
        return ConfirmRemoteWipeSyncStep(
            deviceId,
            useCasesFactory.createConfirmRemoteWipeUseCase(context, username, password, server)
        ).perform()
    }

    /**
     * Downloads and stores the records listed in recordAssignments and returns the step's
     * ProcessedRecordsResponse. Progress reaches the caller through callback.
     */
    suspend fun downloadAssignedRecords(
        username: String,
        password: String,
        server: String,
        callback: AssignedRecordCallback,
        userDatabase: SQLiteDatabase,
        companyDatabase: SQLiteDatabase,
        mediaDir: File,
        packageName: String,
        recordAssignments: List<RecordAssignment>,
        factory: UseCasesFactory = UseCasesFactoryImp
    ): ProcessedRecordsResponse {
        val context = Iform.context
            ?: throw IllegalArgumentException("SDK not initialized. You must call Iform.init(context) before using the SDK")
        // Chains download, process and save into one use case. The downloader and processor get
        // credentials, and the processor also gets both databases and mediaDir. Saving needs only
        // userDatabase, mediaDir and packageName. The callback is handed in here rather than to
        // the step.
        val downloadAndProcessRecordUseCase = DownloadAndProcessRecordUseCase(
            factory.createDownloadRecordUseCase(context, username, password, server),
            factory.createProcessRecordUseCase(
                context, username, password, server, userDatabase, companyDatabase, mediaDir
            ),
            factory.createSaveProcessedRecordsUseCase(userDatabase, mediaDir, packageName),
            PageSqlRepository(userDatabase),
            callback
        )
        // The preparation use case and the download chain share userDatabase, mediaDir and
        // packageName, so both act on the same local store. recordAssignments is passed to the
        // step unchanged.
        return AssignedRecordSyncStep(
            factory.createPrepareRecordAssignmentsUseCase(userDatabase, mediaDir, packageName),
            downloadAndProcessRecordUseCase,
            recordAssignments
        ).perform()
    }

    /**
     * Fetches company info and hands the caller's localRepository to the step. This function opens
     * no database itself, so where the result is stored depends wholly on that repository.
     */
    suspend fun downloadCompanyInfo(
        localRepository: CompanyInfoLocalRepository,
        username: String,
        password: String,
        server: String,
        factory: UseCasesFactory = UseCasesFactoryImp
    ): LocalResponse<CompanyInfo> {
        val context = Iform.context
            ?: throw IllegalArgumentException("SDK not initialized. You must call Iform.init(context) before using the SDK")
        return CompanyInfoSyncStep(
            factory.createDownloadCompanyInfoUseCase(context, username, password, server),
            localRepository
        ).perform()
    }

    /**
     * Fetches lookup headers for lookupPageIds. A new LookupApiSqliteHelper over userDatabase is
     * made on every call rather than reused.
     */
    suspend fun downloadLookupHeader(
        lookupPageIds: List<Long>,
        username: String,
        password: String,
        server: String,
        userDatabase: SQLiteDatabase,
        factory: UseCasesFactory = UseCasesFactoryImp
    ): LookupHeaderSyncStepReturnData {
        val context = Iform.context
            ?: throw IllegalArgumentException("SDK not initialized. You must call Iform.init(context) before using the SDK")
        return LookupHeaderSyncStep(
            factory.createDownloadLookupHeaderUseCase(context, username, password, server),
            LookupApiSqliteHelper(userDatabase),
            lookupPageIds
        ).perform()
    }

    /**
     * Each entry of downloadList pairs a Long with a list of Longs. The step receives only this
     * list and one combined use case, and it reports problems as a list of failures rather than a
     * single response.
     */
    suspend fun downloadLookupRecords(
        username: String,
        password: String,
        server: String,
        downloadList: List<Pair<Long, List<Long>>>,
        userDatabase: SQLiteDatabase,
        companyDatabase: SQLiteDatabase,
        mediaDir: File,
        packageName: String,
        callback: LookupCallback,
        factory: UseCasesFactory = UseCasesFactoryImp
    ): List<LocalResponse.Failure> {
        val context = Iform.context
            ?: throw IllegalArgumentException("SDK not initialized. You must call Iform.init(context) before using the SDK")
        // The single combined use case carries every dependency: credentials, both databases,
        // mediaDir, packageName and the callback.
        return DownloadLookupRecordsSyncStep(
            factory.createDownloadAndProcessLookupsForPageUseCase(
                context, username, password, server, userDatabase,
                companyDatabase, mediaDir, packageName, callback
            ),
            downloadList
        ).perform()
    }

    /**
     * The work splits into four use cases: fetch lists, process lists, fetch options and process
     * options. The two fetchers and the option processor get credentials. List processing gets
     * only userDatabase.
     */
    suspend fun downloadOptionLists(
        username: String,
        password: String,
        server: String,
        optionListIds: List<Long>,
        processingCallback: ProcessingCallback,
        attachmentDir: File,
        mediaDir: File,
        userDatabase: SQLiteDatabase,
        companyDatabase: SQLiteDatabase,
        factory: UseCasesFactory = UseCasesFactoryImp
    ): Map<Long, List<LocalResponse.Failure>> {
        val context = Iform.context
            ?: throw IllegalArgumentException("SDK not initialized. You must call Iform.init(context) before using the SDK")
        // Both Dispatchers.IO and Dispatchers.Default are handed in, so threading is chosen here,
        // not inside OptionListSyncStep. The result maps a Long key to that key's list of
        // failures.
        return OptionListSyncStep(
            optionListIds,
            factory.createGetOptionListsUseCase(context, username, password, server),
            factory.createProcessOptionListsUseCase(userDatabase),
            factory.createGetOptionsUseCase(context, username, password, server),
            factory.createProcessOptionsUseCase(
                context, username, password, server, processingCallback,
                attachmentDir, mediaDir, userDatabase, companyDatabase),
            Dispatchers.IO,
            Dispatchers.Default
        ).perform()
    }

    /**
     * pageIds, lookupPageIds and isSub are passed on unchanged. Page processing gets packageName,
     * but element processing does not.
     */
    suspend fun downloadPagesAndElements(
        username: String,
        password: String,
        server: String,
        packageName: String,
        pageIds: List<Long>,
        lookupPageIds: List<Long>,
        isSub: Boolean,
        processingCallback: ProcessingCallback,
        attachmentDir: File,
        mediaDir: File,
        userDatabase: SQLiteDatabase,
        companyDatabase: SQLiteDatabase,
        factory: UseCasesFactory = UseCasesFactoryImp
    ): Map<Long, List<LocalResponse.Failure>> {
        val context = Iform.context
            ?: throw IllegalArgumentException("SDK not initialized. You must call Iform.init(context) before using the SDK")
        // Unlike the option-list step, this one gets only Dispatchers.IO. A new PageSqlRepository
        // over userDatabase is built for each call.
        return PagesElementsSyncStep(
            pageIds,
            lookupPageIds,
            isSub,
            factory.createGetPagesUseCase(context, username, password, server),
            factory.createProcessPagesUseCase(
                context, username, password, server, packageName, attachmentDir,
                mediaDir, userDatabase, companyDatabase),
            factory.createGetElementsUseCase(context, username, password, server),
            factory.createProcessElementsUseCase(
                context, username, password, server, attachmentDir, mediaDir,
                processingCallback, userDatabase, companyDatabase),
            PageSqlRepository(userDatabase),
            Dispatchers.IO,
        ).perform()
    }

    /**
     * Downloads the user header and processes it with access to both databases. The result comes
     * back as ProcessedHeaderData wrapped in LocalResponse.
     */
    suspend fun downloadUserHeader(
        username: String,
        password: String,
        server: String,
        userDatabase: SQLiteDatabase,
        companyDatabase: SQLiteDatabase,
        factory: UseCasesFactory = UseCasesFactoryImp
    ): LocalResponse<ProcessedHeaderData> {
        val context = Iform.context
            ?: throw IllegalArgumentException("SDK not initialized. You must call Iform.init(context) before using the SDK")
        return UserHeaderSyncStep(
            factory.createDownloadUserHeaderUseCase(context, username, password, server),
            factory.createUserHeaderProcessingUseCase(userDatabase, companyDatabase)
        ).perform()
    }

    /**
     * profileId, currentUserId and currentUserVersion are bound into the save use case. The id
     * list and userGroupsAsUsers go to the step instead.
     */
    suspend fun downloadUsers(
        username: String,
        password: String,
        server: String,
        profileId: Long,
        currentUserId: Long,
        currentUserVersion: Int,
        userIdsToDownload: List<Long>,
        userGroupsAsUsers: List<User>,
        userDatabase: SQLiteDatabase,
        factory: UseCasesFactory = UseCasesFactoryImp
    ): UsersResponse {
        val context = Iform.context
            ?: throw IllegalArgumentException("SDK not initialized. You must call Iform.init(context) before using the SDK")
        return UsersSyncStep(
            factory.createDownloadUsersUseCase(context, username, password, server),
            factory.createSaveUsersUseCase(userDatabase, profileId, currentUserId, currentUserVersion),
            userIdsToDownload,
            userGroupsAsUsers
        ).perform()
    }

    /**
     * Login and logout are wired the same way: a use case bound to the credentials, plus the
     * params object. Both return LocalResponse<Boolean>.
     */
    suspend fun login(
        params: LoginParams,
        username: String,
        password: String,
        server: String,
        factory: UseCasesFactory = UseCasesFactoryImp
    ): LocalResponse<Boolean> {
        val context = Iform.context
            ?: throw IllegalArgumentException("SDK not initialized. You must call Iform.init(context) before using the SDK")
        return UserLoginSyncStep(
            factory.createUserLoginUseCase(context, username, password, server),
            params
        ).perform()
    }

    suspend fun logout(
        params: LogoutParams,
        username: String,
        password: String,
        server: String,
        factory: UseCasesFactory = UseCasesFactoryImp
    ): LocalResponse<Boolean> {
        val context = Iform.context
            ?: throw IllegalArgumentException("SDK not initialized. You must call Iform.init(context) before using the SDK")
        return UserLogoutSyncStep(
            factory.createUserLogoutUseCase(context, username, password, server),
            params
        ).perform()
    }

    /**
     * This step is put together here rather than in the factory. Its parts are the remote use
     * case, three SQL repositories over the same userDatabase, a delete use case bound to mediaDir
     * and packageName, the callback, and Dispatchers.IO.
     */
    suspend fun postProcessRecords(
        username: String,
        password: String,
        server: String,
        userDatabase: SQLiteDatabase,
        mediaDir: File,
        packageName: String,
        callback: PostProcessingCallback,
        useCasesFactory: UseCasesFactory = UseCasesFactoryImp
    ): List<LocalResponse.Failure> {
        val context = Iform.context
            ?: throw IllegalArgumentException("SDK not initialized. You must call Iform.init(context) before using the SDK")
        return PostProcessingSyncStep(
            PostProcessRecordsUseCase(
                useCasesFactory.createPostProcessRecordUseCase(context, username, password, server),
                PostProcessingSqlRepository(userDatabase),
                RecordSqlRepository(userDatabase),
                PageSqlRepository(userDatabase),
                useCasesFactory.createDeleteRecordUseCase(userDatabase, mediaDir, packageName),
                callback,
                Dispatchers.IO
            )
        ).perform()
    }

    /**
     * Removes assignments by id through a use case bound to the credentials. Dispatchers.IO is
     * supplied here, and any failures come back as a list.
     */
    suspend fun removeRecordAssignments(
        username: String,
        password: String,
        server: String,
        assignmentIds: List<Long>,
        factory: UseCasesFactory = UseCasesFactoryImp
    ): List<LocalResponse.Failure> {
        val context = Iform.context
            ?: throw IllegalArgumentException("SDK not initialized. You must call Iform.init(context) before using the SDK")
        return RemoveAssignedRecordsSyncStep(
            factory.createRemoveRecordAssignmentsUseCase(context, username, password, server),
            assignmentIds,
            Dispatchers.IO
        ).perform()
    }

    /**
     * Returns Unit and ignores whatever perform() yields, so the caller gets no result value from
     * this step. Only exceptions that propagate reach the caller.
     */
    suspend fun setUpDropBoxToken(
        username: String,
        password: String,
        server: String,
        companyDatabase: SQLiteDatabase,
        useCasesFactory: UseCasesFactory = UseCasesFactoryImp
    ) {
        val context = Iform.context
            ?: throw IllegalArgumentException("SDK not initialized. You must call Iform.init(context) before using the SDK")
        // The use case receives companyDatabase and no user database.
        SetUpDropBoxAccessTokenSyncStep(
            useCasesFactory.setUpDropBoxAccessTokenUseCase(
                context,
                username,
                password,
                server,
                companyDatabase
            ),
        ).perform()
    }

    /**
     * Uploads media for one record, identified by pageId and recordId. recordIsAssigned travels to
     * the step with them.
     */
    suspend fun uploadMedia(
        username: String,
        password: String,
        server: String,
        pageId: Long,
        recordId: Long,
        recordIsAssigned: Boolean,
        mediaDir: File,
        userDatabase: SQLiteDatabase,
        factory: UseCasesFactory = UseCasesFactoryImp
    ): UploadMediaResponse {
        val context = Iform.context
            ?: throw IllegalArgumentException("SDK not initialized. You must call Iform.init(context) before using the SDK")
        // Uses the same factory method, createMediaPrepareAndUploadUseCase, that uploadRecords
        // uses for its per-record media upload.
        return MediaUploadSyncStep(
            factory.createMediaPrepareAndUploadUseCase(context, username, password, server, mediaDir, userDatabase),
            pageId,
            recordId,
            recordIsAssigned
        ).perform()
    }

    /**
     * deleteOnUpload and uploadCallback go to the per-record upload use case. totalToProcess goes
     * to the batch use case, and deviceId goes to the step.
     */
    suspend fun uploadRecords(
        username: String,
        password: String,
        server: String,
        userDatabase: SQLiteDatabase,
        companyDatabase: SQLiteDatabase,
        mediaDir: File,
        deviceId: String,
        deleteOnUpload: Boolean,
        totalToProcess: TotalToProcessCallback,
        uploadCallback: RecordUploadCallback,
        factory: UseCasesFactory = UseCasesFactoryImp
    ): List<LocalResponse.Failure> {
        val context = Iform.context
            ?: throw IllegalArgumentException("SDK not initialized. You must call Iform.init(context) before using the SDK")
        // This repository feeds the batch use case. The per-record use case below gets its own
        // RecordSqlRepository over the same userDatabase.
        val recordRepository = RecordSqlRepository(userDatabase)
        // The step wraps the batch use case, which in turn wraps UploadRecordUseCase. That inner
        // use case receives create and update use cases, record preparation, media upload and
        // media deletion. It also receives repositories for records, post-processing, media files,
        // pages and datafields.
        return UploadRecordsSyncStep(
            UploadAllReadyRecordsSynchronouslyUseCase(
                recordRepository,
                UploadRecordUseCase(
                    factory.createCreateRecordUseCase(context, username, password, server),
                    factory.createUpdateRecordUseCase(context, username, password, server),
                    factory.createPrepareRecordForUploadUseCase(userDatabase, companyDatabase),
                    factory.createMediaPrepareAndUploadUseCase(
                        context, username, password, server, mediaDir, userDatabase
                    ),
                    factory.createDeleteMediaUseCase(context, username, password, server),
                    RecordSqlRepository(userDatabase),
                    PostProcessingSqlRepository(userDatabase),
                    MediaFileSystemRepository(mediaDir),
                    PageSqlRepository(userDatabase),
                    DatafieldSqlRepository(userDatabase),
                    uploadCallback,
                    deleteOnUpload
                ),
                totalToProcess,
                Dispatchers.IO
            ),
            deviceId
        ).perform()
    }
}
