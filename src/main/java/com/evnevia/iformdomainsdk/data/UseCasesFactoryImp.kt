/*
 * Wires the SDK's use cases to concrete dependencies: each factory method builds Retrofit
 * endpoints, SQLCipher-backed SQL repositories, SharedPreferences stores or file-system
 * repositories and hands them to one use case object. Network use cases follow one pattern.
 * Endpoints are created from the server string, a GetAccessTokenUseCase is built over those
 * endpoints and the context, and the caller's username and password are packed into
 * AccessTokenParams. Local use cases take the user or company SQLiteDatabase and a directory, and
 * the caller owns those databases, since nothing here opens or closes them. Larger flows such as
 * page, element, option and lookup processing are assembled by nesting other factory methods or by
 * building ProcessMediaUseCase inline.
 */
package com.evnevia.iformdomainsdk.data

import android.content.Context

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.data.media.box.BoxApiRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.accesstoken.AccessTokenApiRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.accesstoken.AccessTokenSharedPrefsRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.companyinfo.CompanyInfoApiRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.companyinfo.CompanyInfoSqlRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.datafield.DatafieldSqlRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.element.AttachmentFileSystemRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.element.ElementApiRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.element.ElementDynamicAttributeSqlRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.element.ElementLocalizationSqlRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.element.ElementSqlRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.elementdependency.ElementDependencyApiRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.elementdependency.ElementDependencySqlRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.license.LicenseApiRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.lookupheader.LookupHeaderApiRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.lookuprecord.LookupRecordApiRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.media.MediaApiRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.media.MediaFileSystemRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.media.connectortoken.genericmedia.MediaConnectorTokenApiRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.media.connectortoken.genericmedia.MediaConnectorTokenSharedPrefsRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.media.connectortoken.privatecloud.PrivateCloudTokenApiRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.media.connectortoken.privatecloud.PrivateCloudTokenSharedPrefsRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.optionlist.OptionListApiRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.optionlist.OptionListSqlRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.optionlistoption.OptionApiRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.optionlistoption.OptionLocalizationSqlRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.optionlistoption.OptionSqlRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.page.PageApiRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.page.PageAttributeUserPrefsSharedPrefRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.page.PageDynamicAttributeSqlRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.page.PageLocalizationSqlRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.page.PageSqlRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.pagegroup.PageGroupSqlRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.postprocessing.PostProcessingApiRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.postprocessing.PostProcessingSqlRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.record.RecordApiRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.record.RecordSqlRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.recordassignment.RecordAssignmentApiRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.user.UserApiRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.user.UserSqlRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.usergroup.UserGroupSqlRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.userheader.UserHeaderApiRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.userlogin.UserLoginApiRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.userlogout.UserLogoutApiRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.userpage.UserPageSqlRepository
import com.evnevia.iformdomainsdk.data.retrofit.ApiEndpoints
import com.evnevia.iformdomainsdk.data.retrofit.RetrofitClient
import com.evnevia.iformdomainsdk.domain.BaseParams
import com.evnevia.iformdomainsdk.domain.BoxParams
import com.evnevia.iformdomainsdk.domain.ConfirmRemoteWipeParams
import com.evnevia.iformdomainsdk.domain.DeleteMediaParams
import com.evnevia.iformdomainsdk.domain.ElementParams
import com.evnevia.iformdomainsdk.domain.GetRecordParams
import com.evnevia.iformdomainsdk.domain.LoginParams
import com.evnevia.iformdomainsdk.domain.LogoutParams
import com.evnevia.iformdomainsdk.domain.LookupHeaderParams
import com.evnevia.iformdomainsdk.domain.LookupRecordParams
import com.evnevia.iformdomainsdk.domain.MediaConnectorParams
import com.evnevia.iformdomainsdk.domain.MediaUploadParams
import com.evnevia.iformdomainsdk.domain.OptionListParams
import com.evnevia.iformdomainsdk.domain.OptionParams
import com.evnevia.iformdomainsdk.domain.PageParams
import com.evnevia.iformdomainsdk.domain.PostProcessingParams
import com.evnevia.iformdomainsdk.domain.PrivateCloudParams
import com.evnevia.iformdomainsdk.domain.RecordAssignmentParams
import com.evnevia.iformdomainsdk.domain.RecordUploadParams
import com.evnevia.iformdomainsdk.domain.UseCasesFactory
import com.evnevia.iformdomainsdk.domain.UserHeaderParams
import com.evnevia.iformdomainsdk.domain.UserParams
import com.evnevia.iformdomainsdk.domain.media.DownloadMediaUseCase
import com.evnevia.iformdomainsdk.domain.media.MediaType
import com.evnevia.iformdomainsdk.domain.media.ProcessMediaUseCase
import com.evnevia.iformdomainsdk.domain.media.box.SearchBoxForFileUseCase
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.LookupCallback
import com.evnevia.iformdomainsdk.domain.repository.ProcessingCallback
import com.evnevia.iformdomainsdk.domain.repository.UseCase
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.AccessTokenLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.AccessTokenParams
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.DeleteLocalAccessTokenUseCase
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.GetAccessTokenUseCase
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.StoredAccessToken
import com.evnevia.iformdomainsdk.domain.repository.companyinfo.CompanyInfo
import com.evnevia.iformdomainsdk.domain.repository.companyinfo.DownloadCompanyInfoUseCase
import com.evnevia.iformdomainsdk.domain.repository.companyinfo.DropBoxAccessTokenUseCase
import com.evnevia.iformdomainsdk.domain.repository.element.Element
import com.evnevia.iformdomainsdk.domain.repository.element.GetElementsUseCase
import com.evnevia.iformdomainsdk.domain.repository.element.ProcessElementsUseCase
import com.evnevia.iformdomainsdk.domain.repository.elementdependency.GetElementDependencyUseCase
import com.evnevia.iformdomainsdk.domain.repository.license.ConfirmRemoteWipeUseCase
import com.evnevia.iformdomainsdk.domain.repository.lookupheader.DownloadLookupHeaderUseCase
import com.evnevia.iformdomainsdk.domain.repository.lookupheader.LookupHeader
import com.evnevia.iformdomainsdk.domain.repository.lookuprecord.DownloadAndProcessAllLookupRecordsForPageUseCase
import com.evnevia.iformdomainsdk.domain.repository.lookuprecord.DownloadLookupRecordsUseCase
import com.evnevia.iformdomainsdk.domain.repository.media.DeleteMediaUseCase
import com.evnevia.iformdomainsdk.domain.repository.media.connectortoken.genericmedia.GetMediaConnectorTokenUseCase
import com.evnevia.iformdomainsdk.domain.repository.media.connectortoken.genericmedia.MediaToken
import com.evnevia.iformdomainsdk.domain.repository.media.connectortoken.privatecloud.GetPrivateCloudTokenUseCase
import com.evnevia.iformdomainsdk.domain.repository.media.connectortoken.privatecloud.PrivateCloudToken
import com.evnevia.iformdomainsdk.domain.repository.media.upload.MediaPrepareAndUploadUseCase
import com.evnevia.iformdomainsdk.domain.repository.media.upload.MediaUploadUseCase
import com.evnevia.iformdomainsdk.domain.repository.media.upload.PrepareMediaForUploadUseCase
import com.evnevia.iformdomainsdk.domain.repository.media.upload.PrepareMediaParams
import com.evnevia.iformdomainsdk.domain.repository.media.upload.PreparedMedia
import com.evnevia.iformdomainsdk.domain.repository.media.upload.UploadMediaResponse
import com.evnevia.iformdomainsdk.domain.repository.optionlist.GetOptionListsUseCase
import com.evnevia.iformdomainsdk.domain.repository.optionlist.OptionList
import com.evnevia.iformdomainsdk.domain.repository.optionlist.ProcessOptionListsUseCase
import com.evnevia.iformdomainsdk.domain.repository.optionlistoptions.GetOptionsUseCase
import com.evnevia.iformdomainsdk.domain.repository.optionlistoptions.Option
import com.evnevia.iformdomainsdk.domain.repository.optionlistoptions.ProcessOptionsUseCase
import com.evnevia.iformdomainsdk.domain.repository.page.GetPagesUseCase
import com.evnevia.iformdomainsdk.domain.repository.page.Page
import com.evnevia.iformdomainsdk.domain.repository.page.ProcessPagesUseCase
import com.evnevia.iformdomainsdk.domain.repository.postprocessing.PostProcessRecordUseCase
import com.evnevia.iformdomainsdk.domain.repository.record.DeleteLocalRecordUseCase
import com.evnevia.iformdomainsdk.domain.repository.record.PrepareRecordAssignmentsUseCase
import com.evnevia.iformdomainsdk.domain.repository.record.RecordUploadBody
import com.evnevia.iformdomainsdk.domain.repository.record.UploadRecord
import com.evnevia.iformdomainsdk.domain.repository.record.download.DownloadAndProcessParams
import com.evnevia.iformdomainsdk.domain.repository.record.download.DownloadFieldFactory
import com.evnevia.iformdomainsdk.domain.repository.record.download.DownloadRecordUseCase
import com.evnevia.iformdomainsdk.domain.repository.record.download.ProcessRecordParams
import com.evnevia.iformdomainsdk.domain.repository.record.download.ProcessRecordUseCase
import com.evnevia.iformdomainsdk.domain.repository.record.download.ProcessedRecord
import com.evnevia.iformdomainsdk.domain.repository.record.download.SaveProcessedRecordsUseCase
import com.evnevia.iformdomainsdk.domain.repository.record.upload.CreateRecordUseCase
import com.evnevia.iformdomainsdk.domain.repository.record.upload.PrepareRecordForUploadUseCase
import com.evnevia.iformdomainsdk.domain.repository.record.upload.UpdateRecordUseCase
import com.evnevia.iformdomainsdk.domain.repository.recordassignment.RemoveRecordAssignmentsUseCase
import com.evnevia.iformdomainsdk.domain.repository.user.DownloadUsersUseCase
import com.evnevia.iformdomainsdk.domain.repository.user.SaveUsersUseCase
import com.evnevia.iformdomainsdk.domain.repository.user.User
import com.evnevia.iformdomainsdk.domain.repository.userheader.DownloadUserHeaderUseCase
import com.evnevia.iformdomainsdk.domain.repository.userheader.ProcessedHeaderData
import com.evnevia.iformdomainsdk.domain.repository.userheader.RecordAssignment
import com.evnevia.iformdomainsdk.domain.repository.userheader.UserHeader
import com.evnevia.iformdomainsdk.domain.repository.userheader.UserHeaderProcessingUseCase
import com.evnevia.iformdomainsdk.domain.repository.userlogin.UserLoginUseCase
import com.evnevia.iformdomainsdk.domain.repository.userlogout.UserLogoutUseCase
import com.evnevia.iformdomainsdk.domain.syncstep.UploadedMedia

import java.io.File

import kotlin.Pair
import kotlin.Triple
import kotlin.Unit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow

import net.sqlcipher.database.SQLiteDatabase

import okio.BufferedSource

/**
 * Holds no fields, so every dependency a use case needs comes from the arguments of that call. Two
 * calls with the same arguments still build separate repository and use case objects; only
 * MediaHelperImpl, Base64FileEncoderImpl and the coroutine dispatchers are passed as shared values
 * rather than constructed.
 */
internal object UseCasesFactoryImp: UseCasesFactory {

    /**
     * Pairs the server-facing AccessTokenApiRepository with the SharedPreferences-backed
     * AccessTokenSharedPrefsRepository for the given context. Most network factories below call
     * this with endpoints they have just built, so the token use case and the feature repository
     * are created over the same server.
     */
    override fun createGetAccessTokenUseCase(
        apiEndpoints: ApiEndpoints,
        context: Context
    ): ApiUseCase<AccessTokenParams, StoredAccessToken> = GetAccessTokenUseCase(AccessTokenApiRepository(apiEndpoints), AccessTokenSharedPrefsRepository(context))

    /**
     * The caller's credentials go only into AccessTokenParams, which MediaUploadUseCase holds next
     * to the token use case; MediaApiRepository itself is given only the endpoints.
     */
    override fun createMediaUploadUseCase(
        context: Context,
        username: String,
        password: String,
        server: String
    ): ApiUseCase<MediaUploadParams, JsonObject> {
        // Endpoints are created from the server string on every call, and each network factory
        // repeats this line, so any change to how the client is obtained belongs in RetrofitClient
        // rather than in each method.
        val apiEndpoints = RetrofitClient.getRetrofitClient(server).create(ApiEndpoints::class.java)
        val mediaRepository = MediaApiRepository(apiEndpoints)
        // The UseCasesFactoryImp prefix resolves to the same method as the unqualified calls in
        // later factories; passing apiEndpoints builds the token requests over the same server as
        // the upload.
        val accessTokenUseCase = UseCasesFactoryImp.createGetAccessTokenUseCase(apiEndpoints, context)
        val params = AccessTokenParams(username, password)
        return MediaUploadUseCase(mediaRepository, accessTokenUseCase, params)
    }

    /**
     * Composes two other factory products: the upload use case from the credentials and server,
     * and the preparation use case from mediaDir and userDatabase. This factory does not interpret
     * the Triple<Long, Long, Boolean> input type; only MediaPrepareAndUploadUseCase does.
     */
    override fun createMediaPrepareAndUploadUseCase(
        context: Context,
        username: String,
        password: String,
        server: String,
        mediaDir: File,
        userDatabase: SQLiteDatabase
    ): UseCase<Triple<Long, Long, Boolean>, UploadMediaResponse> =
        MediaPrepareAndUploadUseCase(
            createMediaUploadUseCase(
                context, username, password, server
            ),
            createPrepareMediaForUploadUseCase(mediaDir, userDatabase)
        )

    /**
     * No network dependency: the use case is given a repository over the files in mediaDir, one
     * over the data fields in userDatabase, and the MediaHelperImpl and Base64FileEncoderImpl
     * values. Those two values are referenced, not constructed, so every prepare use case receives
     * the same two objects.
     */
    override fun createPrepareMediaForUploadUseCase(
        mediaDir: File,
        userDatabase: SQLiteDatabase
    ): UseCase<PrepareMediaParams, Flow<PreparedMedia>> = PrepareMediaForUploadUseCase(
        MediaFileSystemRepository(mediaDir),
        DatafieldSqlRepository(userDatabase),
        MediaHelperImpl,
        Base64FileEncoderImpl
    )

    /**
     * Builds its GetAccessTokenUseCase inline rather than through createGetAccessTokenUseCase, so
     * that the local repository can be wrapped as shown below. The API repository and the
     * endpoints are of the same kind the other factories use.
     */
    override fun createUserLoginUseCase(
        context: Context,
        username: String,
        password: String,
        server: String
    ): ApiUseCase<LoginParams, JsonObject> {
        val endpoints = RetrofitClient.getRetrofitClient(server).create(ApiEndpoints::class.java)
        // Sign-in checks the password with the server, so a token stored earlier is not reused.
        val stored = AccessTokenSharedPrefsRepository(context)
        // Kotlin interface delegation forwards every member of AccessTokenLocalRepository to
        // stored except get, which is overridden to return LocalResponse.Failure for any params. A
        // new anonymous wrapper is created on each call, and any other member the token use case
        // calls reaches the AccessTokenSharedPrefsRepository built for this context.
        val accessTokenUseCase = GetAccessTokenUseCase(AccessTokenApiRepository(endpoints), object : AccessTokenLocalRepository by stored {
            override suspend fun get(params: AccessTokenParams): LocalResponse<StoredAccessToken> = LocalResponse.Failure()
        })
        // params carries the same username and password the token use case will use;
        // UserLoginApiRepository is given only the endpoints.
        val params = AccessTokenParams(username, password)
        return UserLoginUseCase(UserLoginApiRepository(endpoints), accessTokenUseCase, params)
    }

    /**
     * Reads the SDK-wide Iform.context instead of taking a Context argument. When that context is
     * null, the Elvis branch throws IllegalArgumentException before any repository is built.
     */
    override fun createDeleteLocalAccessTokenUseCase(): UseCase<*, *> {
        // let runs only for a non-null context and builds a fresh AccessTokenSharedPrefsRepository
        // over it on each call.
        return Iform.context?.let {
            DeleteLocalAccessTokenUseCase(AccessTokenSharedPrefsRepository(it))
        } ?: throw IllegalArgumentException("SDK not initialized. You must call IformDomain.init(context) before using the SDK")
    }

    /**
     * Unlike createUserLoginUseCase, this factory uses the unmodified local token repository from
     * createGetAccessTokenUseCase, and hands it with UserLogoutApiRepository to UserLogoutUseCase.
     */
    override fun createUserLogoutUseCase(context: Context, username:String,password:String,
                                         server:String): ApiUseCase<LogoutParams, JsonObject> {
        val endpoints = RetrofitClient.getRetrofitClient(server).create(ApiEndpoints::class.java)
        val accessTokenUseCase = UseCasesFactoryImp.createGetAccessTokenUseCase(endpoints, context)
        val params = AccessTokenParams(username, password)
        return UserLogoutUseCase(UserLogoutApiRepository(endpoints), accessTokenUseCase, params)
    }

    /**
     * Remote-wipe confirmation goes through LicenseApiRepository. This is the only factory here
     * whose declared API result is a bare JsonArray.
     */
    override fun createConfirmRemoteWipeUseCase(
        context: Context,
        username: String,
        password: String,
        server: String
    ): ApiUseCase<ConfirmRemoteWipeParams, JsonArray> {
        val endpoints = RetrofitClient.getRetrofitClient(server).create(ApiEndpoints::class.java)
        val licenseRepository = LicenseApiRepository(endpoints)
        val accessTokenUseCase = UseCasesFactoryImp.createGetAccessTokenUseCase(endpoints, context)
        val params = AccessTokenParams(username, password)
        return ConfirmRemoteWipeUseCase(licenseRepository, accessTokenUseCase, params)
    }
    /**
     * RecordAssignmentApiRepository is built on the same endpoints as the token use case, so both
     * are created for the server given here. The result is declared as a list of raw JsonObject
     * values.
     */
    override fun createRemoveRecordAssignmentsUseCase(
        context: Context,
        username: String,
        password: String,
        server: String
    ): ApiUseCase<RecordAssignmentParams, List<JsonObject>> {
        val endpoints = RetrofitClient.getRetrofitClient(server).create(ApiEndpoints::class.java)
        val recordAssignmentRepository = RecordAssignmentApiRepository(endpoints)
        val accessTokenUseCase = UseCasesFactoryImp.createGetAccessTokenUseCase(endpoints, context)
        val params = AccessTokenParams(username, password)
        return RemoveRecordAssignmentsUseCase(recordAssignmentRepository, accessTokenUseCase, params)
    }

    /**
     * GetPagesUseCase receives no SQL repository, so storing the pages it returns is left to the
     * use case from createProcessPagesUseCase, whose List<Page> input matches this output type.
     */
    override fun createGetPagesUseCase(
        context: Context,
        username: String,
        password: String,
        server: String
    ): ApiUseCase<PageParams, List<Page>> {
        val endpoints = RetrofitClient.getRetrofitClient(server).create(ApiEndpoints::class.java)
        val pageRepository = PageApiRepository(endpoints)
        val accessTokenUseCase = UseCasesFactoryImp.createGetAccessTokenUseCase(endpoints, context)
        val params = AccessTokenParams(username, password)
        return GetPagesUseCase(pageRepository, accessTokenUseCase, params)
    }

    /**
     * All SQL repositories here use userDatabase, and packageName goes only to the page
     * user-preferences repository. companyDatabase, the credentials and the server are not used by
     * any repository built directly in this method; they reach DownloadMediaUseCase only.
     */
    override fun createProcessPagesUseCase(
        context: Context,
        username: String,
        password: String,
        server: String,
        packageName: String,
        attachmentDir: File,
        mediaDir: File,
        userDatabase: SQLiteDatabase,
        companyDatabase: SQLiteDatabase
    ): UseCase<List<Page>, List<LocalResponse.Failure>> {
        // This one PageSqlRepository instance is shared by ProcessPagesUseCase and the nested
        // ProcessMediaUseCase. The element factory below builds two separate instances instead.
        val pageSqlRepository = PageSqlRepository(userDatabase)
        // ProcessMediaUseCase is built inline with the same nine-argument wiring used in the
        // element and option factories. Those arguments are a DownloadMediaUseCase from the raw
        // credentials and companyDatabase, the page, element and option SQL repositories, the
        // attachment and media directory repositories, MediaHelperImpl, Dispatchers.IO and
        // Dispatchers.Default. MediaFileSystemRepository(mediaDir) is constructed twice, giving
        // the two use cases separate objects over one directory.
        return ProcessPagesUseCase(
            pageSqlRepository,
            PageAttributeUserPrefsSharedPrefRepository(context, packageName),
            PageLocalizationSqlRepository(userDatabase),
            PageDynamicAttributeSqlRepository(userDatabase),
            MediaFileSystemRepository(mediaDir),
            ProcessMediaUseCase(
                DownloadMediaUseCase(
                    context,
                    username,
                    password,
                    server,
                    companyDatabase
                ),
                pageSqlRepository,
                ElementSqlRepository(userDatabase),
                OptionSqlRepository(userDatabase),
                AttachmentFileSystemRepository(attachmentDir),
                MediaFileSystemRepository(mediaDir), MediaHelperImpl,
                Dispatchers.IO,
                Dispatchers.Default
            )
        )
    }

    /**
     * The List<Element> result, paired with its Page, is the input type of
     * createProcessElementsUseCase.
     */
    override fun createGetElementsUseCase(
        context: Context,
        username: String,
        password: String,
        server: String
    ): ApiUseCase<ElementParams, List<Element>> {
        val endpoints = RetrofitClient.getRetrofitClient(server).create(ApiEndpoints::class.java)
        val elementRepository = ElementApiRepository(endpoints)
        val accessTokenUseCase = UseCasesFactoryImp.createGetAccessTokenUseCase(endpoints, context)
        val params = AccessTokenParams(username, password)
        return GetElementsUseCase(
            elementRepository, accessTokenUseCase, params)
    }

    /**
     * Assembles element processing over userDatabase. Unlike the page and option processing
     * factories, it also builds endpoints and a token use case, for the
     * GetElementDependencyUseCase that ProcessElementsUseCase receives alongside
     * ElementDependencySqlRepository.
     */
    override fun createProcessElementsUseCase(
        context: Context,
        username: String,
        password: String,
        server: String,
        attachmentDir: File,
        mediaDir: File,
        processingCallback: ProcessingCallback,
        userDatabase: SQLiteDatabase,
        companyDatabase: SQLiteDatabase
    ): UseCase<Pair<Page, List<Element>>, List<LocalResponse.Failure>> {
        // These endpoints and this token use case serve only the dependency use case;
        // DownloadMediaUseCase below receives the server and credentials as plain values and is
        // given neither of them.
        val endpoints = RetrofitClient.getRetrofitClient(server).create(ApiEndpoints::class.java)
        val accessTokenUseCase = UseCasesFactoryImp.createGetAccessTokenUseCase(endpoints, context)
        // Two PageSqlRepository objects are created here, one for ProcessElementsUseCase and one
        // for ProcessMediaUseCase, both over userDatabase. processingCallback goes only to the
        // outer use case, while Dispatchers.IO and Dispatchers.Default are passed to both.
        return ProcessElementsUseCase(
            ElementSqlRepository(userDatabase),
            ElementLocalizationSqlRepository(userDatabase),
            ElementDynamicAttributeSqlRepository(userDatabase),
            MediaFileSystemRepository(mediaDir),
            GetElementDependencyUseCase(
                ElementDependencyApiRepository(endpoints),
                accessTokenUseCase,
                AccessTokenParams(username, password)
            ),
            ElementDependencySqlRepository(userDatabase),
            PageSqlRepository(userDatabase),
            ProcessMediaUseCase(
                DownloadMediaUseCase(
                    context,
                    username,
                    password,
                    server,
                    companyDatabase
                ),
                PageSqlRepository(userDatabase),
                ElementSqlRepository(userDatabase),
                OptionSqlRepository(userDatabase),
                AttachmentFileSystemRepository(attachmentDir), MediaFileSystemRepository(mediaDir),
                MediaHelperImpl,
                Dispatchers.IO,
                Dispatchers.Default
            ),
            processingCallback,
            Dispatchers.IO, Dispatchers.Default
        )
    }
    
    /**
     * The List<OptionList> result is the input type of createProcessOptionListsUseCase.
     */
    override fun createGetOptionListsUseCase(
        context: Context,
        username: String,
        password: String,
        server: String
    ): ApiUseCase<OptionListParams, List<OptionList>>  {
        val endpoints = RetrofitClient.getRetrofitClient(server).create(ApiEndpoints::class.java)
        val optionListRepository = OptionListApiRepository(endpoints)
        val accessTokenUseCase = UseCasesFactoryImp.createGetAccessTokenUseCase(endpoints, context)
        val params = AccessTokenParams(username, password)
        return GetOptionListsUseCase(
            optionListRepository, accessTokenUseCase, params)
    }

    /**
     * The List<Option> result, paired with its OptionList, is the input type of
     * createProcessOptionsUseCase.
     */
    override fun createGetOptionsUseCase(
        context: Context,
        username: String,
        password: String,
        server: String
    ): ApiUseCase<OptionParams, List<Option>>  {
        val endpoints = RetrofitClient.getRetrofitClient(server).create(ApiEndpoints::class.java)
        val optionRepository = OptionApiRepository(endpoints)
        val accessTokenUseCase = UseCasesFactoryImp.createGetAccessTokenUseCase(endpoints, context)
        val params = AccessTokenParams(username, password)
        return GetOptionsUseCase(
            optionRepository, accessTokenUseCase, params)
    }

    /**
     * Needs only userDatabase and Dispatchers.IO, with no media, callback or network dependency.
     * Its Unit result, unlike the List<LocalResponse.Failure> of page, element and option
     * processing, reports no per-item failures through the return value.
     */
    override fun createProcessOptionListsUseCase(
        userDatabase: SQLiteDatabase
    ): UseCase<List<OptionList>, Unit> = ProcessOptionListsUseCase(
        OptionListSqlRepository(userDatabase),
        Dispatchers.IO
    )

    /**
     * The parameter order differs from createProcessElementsUseCase: processingCallback comes
     * before attachmentDir and mediaDir here, so positional callers must match each signature
     * separately. The ProcessMediaUseCase wiring matches the page and element factories, and
     * processingCallback again goes only to the outer use case.
     */
    override fun createProcessOptionsUseCase(
        context: Context,
        username: String,
        password: String,
        server: String,
        processingCallback: ProcessingCallback,
        attachmentDir: File,
        mediaDir: File,
        userDatabase: SQLiteDatabase,
        companyDatabase: SQLiteDatabase
    ): UseCase<Pair<OptionList, List<Option>>, List<LocalResponse.Failure>> =
        ProcessOptionsUseCase(
        OptionSqlRepository(userDatabase),
            OptionLocalizationSqlRepository(userDatabase),
            ProcessMediaUseCase(
                DownloadMediaUseCase(
                context,
                    username,
                    password,
                    server,
                    companyDatabase
                ),
                PageSqlRepository(userDatabase),
                ElementSqlRepository(userDatabase),
                OptionSqlRepository(userDatabase),
                AttachmentFileSystemRepository(attachmentDir), MediaFileSystemRepository(mediaDir),
                MediaHelperImpl,
                Dispatchers.IO,
                Dispatchers.Default
            ),
            processingCallback,
            Dispatchers.IO, Dispatchers.Default
    )

    /**
     * Unlike the ApiUseCase factories, this one builds no endpoints or token use case, because
     * DownloadMediaUseCase takes the context, credentials, server and companyDatabase itself.
     * createProcessRecordUseCase reuses this method, while the page, element and option factories
     * construct DownloadMediaUseCase directly with the same arguments.
     */
    override fun createDownloadMediaUseCase(
        context: Context,
        username: String,
        password: String,
        server: String,
        companyDatabase: SQLiteDatabase
    ): UseCase<MediaType, LocalResponse<BufferedSource>> {
        return DownloadMediaUseCase(context, username, password, server, companyDatabase)
    }

    /**
     * Besides the API repository and the token use case, GetMediaConnectorTokenUseCase gets
     * MediaConnectorTokenSharedPrefsRepository for the same context, a repository separate from
     * AccessTokenSharedPrefsRepository. createSearchBoxForFileUseCase and
     * setUpDropBoxAccessTokenUseCase both take their connector token use case from this method.
     */
    override fun createGetMediaConnectorTokenUseCase(
        context: Context,
        username: String,
        password: String,
        server: String
    ): ApiUseCase<MediaConnectorParams, MediaToken> {
        val endpoints = RetrofitClient.getRetrofitClient(server).create(ApiEndpoints::class.java)
        val mediaConnectorRepository = MediaConnectorTokenApiRepository(endpoints)
        val accessTokenUseCase = UseCasesFactoryImp.createGetAccessTokenUseCase(endpoints, context)
        val params = AccessTokenParams(username, password)
        return GetMediaConnectorTokenUseCase(
            mediaConnectorRepository,
            MediaConnectorTokenSharedPrefsRepository(context),
            accessTokenUseCase,
            params
        )
    }

    /**
     * Same shape as the media connector factory, with PrivateCloudTokenApiRepository and
     * PrivateCloudTokenSharedPrefsRepository in place of the generic media repositories.
     */
    override fun createGetPrivateCloudTokenUseCase(
        context: Context,
        username: String,
        password: String,
        server: String
    ): ApiUseCase<PrivateCloudParams, PrivateCloudToken> {
        val endpoints = RetrofitClient.getRetrofitClient(server).create(ApiEndpoints::class.java)
        val privateCloudRepository = PrivateCloudTokenApiRepository(endpoints)
        val accessTokenUseCase = UseCasesFactoryImp.createGetAccessTokenUseCase(endpoints, context)
        val params = AccessTokenParams(username, password)
        return GetPrivateCloudTokenUseCase(
            privateCloudRepository,
            PrivateCloudTokenSharedPrefsRepository(context),
            accessTokenUseCase,
            params
        )
    }

    /**
     * Returns a single LookupHeader rather than a list; the lookup records themselves come from
     * createDownloadLookupRecordsUseCase.
     */
    override fun createDownloadLookupHeaderUseCase(
        context: Context,
        username: String,
        password: String,
        server: String
    ): ApiUseCase<LookupHeaderParams, LookupHeader> {
        val endpoints = RetrofitClient.getRetrofitClient(server).create(ApiEndpoints::class.java)
        val lookupHeaderRepository = LookupHeaderApiRepository(endpoints)
        val accessTokenUseCase = createGetAccessTokenUseCase(endpoints, context)
        val params = AccessTokenParams(username, password)
        return DownloadLookupHeaderUseCase(lookupHeaderRepository, accessTokenUseCase, params)
    }

    /**
     * Named arguments bind each dependency to its DownloadUserHeaderUseCase parameter, so a
     * reordering of that constructor's parameters cannot silently swap them here. The UserHeader
     * result is the input type of createUserHeaderProcessingUseCase.
     */
    override fun createDownloadUserHeaderUseCase(
        context: Context,
        username: String,
        password: String,
        server: String
    ): ApiUseCase<UserHeaderParams, UserHeader> {
        val endpoints = RetrofitClient.getRetrofitClient(server).create(ApiEndpoints::class.java)
        val userHeaderRepository = UserHeaderApiRepository(endpoints)
        val accessTokenUseCase = createGetAccessTokenUseCase(endpoints, context)
        val params = AccessTokenParams(username, password)
        return DownloadUserHeaderUseCase(
            userHeaderOnlineRepository = userHeaderRepository,
            accessTokenUseCase = accessTokenUseCase,
            accessTokenParams = params
        )
    }

    /**
     * CompanyInfoApiRepository is constructed inline. This is the only ApiUseCase here whose
     * parameter type is BaseParams.
     */
    override fun createDownloadCompanyInfoUseCase(
        context: Context,
        username: String,
        password: String,
        server: String
    ): ApiUseCase<BaseParams, CompanyInfo> {
        val endpoints = RetrofitClient.getRetrofitClient(server).create(ApiEndpoints::class.java)
        val accessTokenUseCase = createGetAccessTokenUseCase(endpoints, context)
        val params = AccessTokenParams(username, password)
        return DownloadCompanyInfoUseCase(
            companyInfoOnlineRepository = CompanyInfoApiRepository(endpoints), 
            accessTokenUseCase = accessTokenUseCase,
            accessTokenParams = params
        )
    }

    /**
     * No network dependency: DownloadDecisionMakerImpl is the only dependency given both
     * databases, while the user-page, user-group, page-group, page and user repositories all use
     * userDatabase. The dispatchers are passed by name as ioDispatcher and defaultDispatcher.
     */
    override fun createUserHeaderProcessingUseCase(
        userDatabase: SQLiteDatabase,
        companyDatabase: SQLiteDatabase
    ): UseCase<UserHeader, ProcessedHeaderData> {
        return UserHeaderProcessingUseCase(
            DownloadDecisionMakerImpl(userDatabase, companyDatabase),
            UserPageSqlRepository(userDatabase),
            UserGroupSqlRepository(userDatabase),
            PageGroupSqlRepository(userDatabase),
            PageSqlRepository(userDatabase),
            UserSqlRepository(userDatabase),
            ioDispatcher = Dispatchers.IO,
            defaultDispatcher = Dispatchers.Default
        )
    }

    /**
     * Produces List<User>, the input type of createSaveUsersUseCase.
     */
    override fun createDownloadUsersUseCase(
        context: Context,
        username: String,
        password: String,
        server: String
    ): ApiUseCase<UserParams, List<User>> {
        val endpoints = RetrofitClient.getRetrofitClient(server).create(ApiEndpoints::class.java)
        val userRepository = UserApiRepository(endpoints)
        val accessTokenUseCase = createGetAccessTokenUseCase(endpoints, context)
        val params = AccessTokenParams(username, password)
        return DownloadUsersUseCase(
            userOnlineRepository = userRepository,
            accessTokenUseCase = accessTokenUseCase,
            accessTokenParams = params
        )
    }

    /**
     * Needs no network or context. profileId, currentUserId and currentUserVersion are fixed into
     * the use case at construction, so a new use case must be built whenever any of them changes;
     * the use case returns an Int.
     */
    override fun createSaveUsersUseCase(
        userDatabase: SQLiteDatabase, profileId: Long,
        currentUserId: Long,
        currentUserVersion: Int
    ): UseCase<List<User>, Int> {
        return SaveUsersUseCase(
            UserSqlRepository(userDatabase),
            profileId,
            currentUserId,
            currentUserVersion
        )
    }
    /**
     * Lookup records come back as raw JsonObject values.
     * createDownloadAndProcessLookupsForPageUseCase wraps this use case together with record
     * processing and saving.
     */
    override fun createDownloadLookupRecordsUseCase(
        context: Context,
        username: String,
        password: String,
        server: String
    ): ApiUseCase<LookupRecordParams, List<JsonObject>> {
        val endpoints = RetrofitClient.getRetrofitClient(server).create(ApiEndpoints::class.java)
        val lookupRecordRepository = LookupRecordApiRepository(endpoints)
        val accessTokenUseCase = UseCasesFactoryImp.createGetAccessTokenUseCase(endpoints, context)
        val params = AccessTokenParams(username, password)
        return DownloadLookupRecordsUseCase(lookupRecordRepository, accessTokenUseCase, params)
    }

    /**
     * Downloads one record as a JsonObject through RecordApiRepository, the same repository type
     * that createCreateRecordUseCase and createUpdateRecordUseCase build for upload.
     */
    override fun createDownloadRecordUseCase(
        context: Context,
        username: String,
        password: String,
        server: String
    ): ApiUseCase<GetRecordParams, JsonObject> {
        val endpoints = RetrofitClient.getRetrofitClient(server).create(ApiEndpoints::class.java)
        val recordRepository = RecordApiRepository(endpoints)
        val accessTokenUseCase = UseCasesFactoryImp.createGetAccessTokenUseCase(endpoints, context)
        val params = AccessTokenParams(username, password)
        return DownloadRecordUseCase(recordRepository, accessTokenUseCase, params)
    }

    /**
     * DownloadFieldFactory gets the option repository, a DownloadMediaUseCase from
     * createDownloadMediaUseCase, MediaHelperImpl and the username. ProcessRecordUseCase is given
     * Dispatchers.IO only, with no Default dispatcher as page, element and option processing
     * receive.
     */
    override fun createProcessRecordUseCase(
        context: Context,
        username: String,
        password: String,
        server: String,
        userDatabase: SQLiteDatabase,
        companyDatabase: SQLiteDatabase,
        mediaDir: File
    ): UseCase<ProcessRecordParams, ProcessedRecord> =
        ProcessRecordUseCase(
            ElementSqlRepository(userDatabase),
            DownloadFieldFactory(
                OptionSqlRepository(userDatabase),
                createDownloadMediaUseCase(
                    context, username, password, server, companyDatabase
                ),
                MediaHelperImpl, username
            ),
            PageSqlRepository(userDatabase),
            Dispatchers.IO
        )

    /**
     * No network dependency: its types take an UploadRecord with its uploaded media to a
     * RecordUploadBody, given data fields from userDatabase and company info from companyDatabase.
     * Sending the body is left to the create or update use cases.
     */
    override fun createPrepareRecordForUploadUseCase(
        userDatabase: SQLiteDatabase,
        companyDatabase: SQLiteDatabase
    ): UseCase<Pair<UploadRecord, List<UploadedMedia>>, RecordUploadBody> =
        PrepareRecordForUploadUseCase(
            DatafieldSqlRepository(userDatabase),
            CompanyInfoSqlRepository(companyDatabase)
        )

    /**
     * MediaFileSystemRepository here takes userDatabase as well as mediaDir, unlike the
     * single-argument construction everywhere else in this object. The nested
     * createDeleteRecordUseCase call gets the same userDatabase, mediaDir and packageName, so its
     * repositories are separate instances over the same storage.
     */
    override fun createSaveProcessedRecordsUseCase(
        userDatabase: SQLiteDatabase,
        mediaDir: File,
        packageName: String
    ): UseCase<List<ProcessedRecord.Success>, Unit> =
        SaveProcessedRecordsUseCase(
            RecordSqlRepository(userDatabase),
            DatafieldSqlRepository(userDatabase),
            MediaFileSystemRepository(mediaDir,userDatabase),
                createDeleteRecordUseCase(userDatabase, mediaDir, packageName)
        )


        /**
         * Shares its delete-record wiring with createSaveProcessedRecordsUseCase: both call
         * createDeleteRecordUseCase with the caller's userDatabase, mediaDir and packageName. Its
         * types take a list of RecordAssignment values to DownloadAndProcessParams, given page
         * dynamic attributes and local records.
         */
        override fun createPrepareRecordAssignmentsUseCase(
        userDatabase: SQLiteDatabase,
        mediaDir: File,
        packageName: String
    ): UseCase<List<RecordAssignment>, DownloadAndProcessParams> =
        PrepareRecordAssignmentsUseCase(
            PageDynamicAttributeSqlRepository(userDatabase),
            RecordSqlRepository(userDatabase),
            createDeleteRecordUseCase(userDatabase, mediaDir, packageName)

        )


    /**
     * Built the same way as createUpdateRecordUseCase, from RecordApiRepository, a token use case
     * and AccessTokenParams. Only the use case class differs, and both take RecordUploadParams.
     */
    override fun createCreateRecordUseCase(
        context: Context,
        username: String,
        password: String,
        server: String
    ): ApiUseCase<RecordUploadParams, List<JsonObject>> {
        val endpoints = RetrofitClient.getRetrofitClient(server).create(ApiEndpoints::class.java)
        val recordRepository = RecordApiRepository(endpoints)
        val accessTokenUseCase = UseCasesFactoryImp.createGetAccessTokenUseCase(endpoints, context)
        return CreateRecordUseCase(recordRepository, accessTokenUseCase, AccessTokenParams(username, password))
    }

    /**
     * Takes a Long. DeleteLocalRecordUseCase receives the record, datafield and post-processing
     * repositories over userDatabase, a repository over mediaDir, and packageName. The
     * save-processed-records and prepare-record-assignments factories each embed their own
     * instance from this method.
     */
    override fun createDeleteRecordUseCase(
        userDatabase: SQLiteDatabase,
        mediaDir: File,
        packageName: String
    ): UseCase<Long, Unit> = DeleteLocalRecordUseCase(
        RecordSqlRepository(userDatabase),
        DatafieldSqlRepository(userDatabase),
        PostProcessingSqlRepository(userDatabase),
        MediaFileSystemRepository(mediaDir),
        packageName
    )

        /**
         * Assembles a lookup pipeline for one page from three other factory products plus a
         * PageSqlRepository and the caller's LookupCallback. Each nested factory builds its own
         * dependencies, so one call creates, for example, endpoints for the lookup download and,
         * separately, a DownloadMediaUseCase inside record processing, both from the same server
         * string.
         */
        override fun createDownloadAndProcessLookupsForPageUseCase(
            context: Context,
            username: String,
            password: String,
            server: String,
            userDatabase: SQLiteDatabase,
            companyDatabase: SQLiteDatabase,
            mediaDir: File,
            packageName: String,
            callback: LookupCallback
        ): UseCase<Pair<Long, List<Long>>, List<LocalResponse.Failure>> {
            val processRecordUseCase = createProcessRecordUseCase(
                context, username, password, server, userDatabase, companyDatabase, mediaDir
            )
            // The download use case needs only the context, credentials and server; the databases,
            // mediaDir and packageName go to processing and saving.
            val getRecordsUseCase = createDownloadLookupRecordsUseCase(
                context, username, password, server
            )

            // Saving carries its own delete-record use case, built from the same userDatabase,
            // mediaDir and packageName.
            val saveResponseUseCase = createSaveProcessedRecordsUseCase(
                userDatabase, mediaDir, packageName
            )

            // Named arguments connect the three use cases by role, and only Dispatchers.IO is
            // supplied.
            return DownloadAndProcessAllLookupRecordsForPageUseCase(
                downloadLookupRecordsUseCase = getRecordsUseCase,
                processRecordUseCase = processRecordUseCase,
                saveProcessedRecordsUseCase = saveResponseUseCase,
                pageLocalRepository = PageSqlRepository(userDatabase),
                callback = callback,
                ioDispatcher = Dispatchers.IO
            )
        }

    /**
     * Post-processing is requested through PostProcessingApiRepository; the local
     * PostProcessingSqlRepository appears only in createDeleteRecordUseCase.
     */
    override fun createPostProcessRecordUseCase(
        context: Context,
        username: String,
        password: String,
        server: String
    ): ApiUseCase<PostProcessingParams, JsonObject> {
        val endpoints = RetrofitClient.getRetrofitClient(server).create(ApiEndpoints::class.java)
        val postProcessingRepository = PostProcessingApiRepository(endpoints)
        val accessTokenUseCase = UseCasesFactoryImp.createGetAccessTokenUseCase(endpoints, context)
        return PostProcessRecordUseCase(
            postProcessingRepository, accessTokenUseCase, AccessTokenParams(username, password)
        )
    }

    /**
     * The media connector token use case is built by its own factory call. It therefore has
     * endpoints and an access-token use case separate from accessTokenUseCase below, though both
     * target the same server and context.
     */
    override fun createSearchBoxForFileUseCase(
        context: Context,
        username: String,
        password: String,
        server: String
    ): UseCase<BoxParams, LocalResponse<JsonObject>> {
        val endpoints = RetrofitClient.getRetrofitClient(server).create(ApiEndpoints::class.java)
        // BoxApiRepository is built over the same ApiEndpoints as the token use case on the next
        // line.
        val boxRepository = BoxApiRepository(endpoints)
        val accessTokenUseCase = UseCasesFactoryImp.createGetAccessTokenUseCase(endpoints, context)
        // The result is a plain UseCase returning LocalResponse<JsonObject>, not an ApiUseCase,
        // even though the constructor receives four network-related arguments: the Box repository,
        // the connector token use case, the token use case and AccessTokenParams.
        return SearchBoxForFileUseCase(boxRepository, createGetMediaConnectorTokenUseCase(
                               context, username, password, server), accessTokenUseCase, AccessTokenParams(username, password))
    }

    /**
     * Void? admits only null, so callers invoke the resulting use case with null. The connector
     * token use case comes from createGetMediaConnectorTokenUseCase, companyDatabase is reached
     * through CompanyInfoSqlRepository, and username is also passed as requester.
     */
    override fun setUpDropBoxAccessTokenUseCase(
        context: Context,
        username: String,
        password: String,
        server: String,
        companyDatabase: SQLiteDatabase
    ): UseCase<Void?, Unit> {
        val createGetMediaConnectorTokenUseCase = UseCasesFactoryImp.createGetMediaConnectorTokenUseCase(
            context, username = username, password = password, server = server)
        return DropBoxAccessTokenUseCase(
            connectorTokenUseCase = createGetMediaConnectorTokenUseCase,
            companyInfoLocalRepository = CompanyInfoSqlRepository(companyDatabase),
            requester = username)
    }

    /**
     * Built the same way as createCreateRecordUseCase; keep the two in step when changing how
     * record uploads authenticate.
     */
    override fun createUpdateRecordUseCase(
        context: Context,
        username: String,
        password: String,
        server: String
    ): ApiUseCase<RecordUploadParams, List<JsonObject>> {
        val endpoints = RetrofitClient.getRetrofitClient(server).create(ApiEndpoints::class.java)
        val recordRepository = RecordApiRepository(endpoints)
        val accessTokenUseCase = UseCasesFactoryImp.createGetAccessTokenUseCase(endpoints, context)
        return UpdateRecordUseCase(recordRepository, accessTokenUseCase, AccessTokenParams(username, password))
    }

    /**
     * MediaApiRepository is the same repository type used by createMediaUploadUseCase, so media
     * deletion and upload go through one API class. The result is declared as a list of
     * JsonObject.
     */
    override fun createDeleteMediaUseCase(
        context: Context,
        username: String,
        password: String,
        server: String
    ): ApiUseCase<DeleteMediaParams, List<JsonObject>> {
        val endpoints = RetrofitClient.getRetrofitClient(server).create(ApiEndpoints::class.java)
        val mediaRepository = MediaApiRepository(endpoints)
        val accessTokenUseCase = createGetAccessTokenUseCase(endpoints, context)
        val params = AccessTokenParams(username, password)
        return DeleteMediaUseCase(mediaRepository, accessTokenUseCase, params)
    }
}
