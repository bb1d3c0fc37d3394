/*
 * Declares the factory that builds the SDK's domain use cases, each typed as UseCase or ApiUseCase
 * with an input type and a result type. Context, credentials, server, directories and sqlcipher
 * database handles are supplied when a use case is built, so they stay fixed per instance and only
 * the typed params go with each call. Result types line up with later inputs: downloaded pages,
 * elements, option lists, users and user headers come back as the types the processing and saving
 * builders take.
 */
package com.evnevia.iformdomainsdk.domain

import android.content.Context

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.data.retrofit.ApiEndpoints
import com.evnevia.iformdomainsdk.domain.media.MediaType
import com.evnevia.iformdomainsdk.domain.repository.ApiUseCase
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.LookupCallback
import com.evnevia.iformdomainsdk.domain.repository.ProcessingCallback
import com.evnevia.iformdomainsdk.domain.repository.UseCase
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.AccessTokenParams
import com.evnevia.iformdomainsdk.domain.repository.accesstoken.StoredAccessToken
import com.evnevia.iformdomainsdk.domain.repository.companyinfo.CompanyInfo
import com.evnevia.iformdomainsdk.domain.repository.element.Element
import com.evnevia.iformdomainsdk.domain.repository.lookupheader.LookupHeader
import com.evnevia.iformdomainsdk.domain.repository.media.connectortoken.genericmedia.MediaToken
import com.evnevia.iformdomainsdk.domain.repository.media.connectortoken.privatecloud.PrivateCloudToken
import com.evnevia.iformdomainsdk.domain.repository.media.upload.PrepareMediaParams
import com.evnevia.iformdomainsdk.domain.repository.media.upload.PreparedMedia
import com.evnevia.iformdomainsdk.domain.repository.media.upload.UploadMediaResponse
import com.evnevia.iformdomainsdk.domain.repository.optionlist.OptionList
import com.evnevia.iformdomainsdk.domain.repository.optionlistoptions.Option
import com.evnevia.iformdomainsdk.domain.repository.page.Page
import com.evnevia.iformdomainsdk.domain.repository.record.RecordUploadBody
import com.evnevia.iformdomainsdk.domain.repository.record.UploadRecord
import com.evnevia.iformdomainsdk.domain.repository.record.download.DownloadAndProcessParams
import com.evnevia.iformdomainsdk.domain.repository.record.download.ProcessRecordParams
import com.evnevia.iformdomainsdk.domain.repository.record.download.ProcessedRecord
import com.evnevia.iformdomainsdk.domain.repository.user.User
import com.evnevia.iformdomainsdk.domain.repository.userheader.ProcessedHeaderData
import com.evnevia.iformdomainsdk.domain.repository.userheader.RecordAssignment
import com.evnevia.iformdomainsdk.domain.repository.userheader.UserHeader
import com.evnevia.iformdomainsdk.domain.syncstep.UploadedMedia

import java.io.File

import kotlin.Pair
import kotlin.Triple
import kotlin.Unit

import kotlinx.coroutines.flow.Flow

import net.sqlcipher.database.SQLiteDatabase

import okio.BufferedSource

/**
 * Each method returns a use case object, not data. The access token fetch takes only ApiEndpoints
 * and a Context rather than credentials, and the delete builder is star-projected, so its input
 * and output types aren't fixed here.
 */
interface UseCasesFactory {

    //region ACCESS_TOKEN
    //remote
    fun createGetAccessTokenUseCase(
        apiEndpoints: ApiEndpoints,
        context: Context
    ): ApiUseCase<AccessTokenParams, StoredAccessToken>


    //local
    fun createDeleteLocalAccessTokenUseCase(): UseCase<*, *>
    //endregion ACCESS_TOKEN

    //region DOWNLOAD
    fun createSaveProcessedRecordsUseCase(
        userDatabase: SQLiteDatabase,
        mediaDir: File,
        packageName: String,
    ): UseCase<List<ProcessedRecord.Success>, Unit>

    //remote
    fun createDownloadRecordUseCase(
        context: Context,
        username: String,
        password: String,
        server: String,
    ): ApiUseCase<GetRecordParams, JsonObject>

    //local
    fun createPrepareRecordAssignmentsUseCase(
        userDatabase: SQLiteDatabase,
        mediaDir: File,
        packageName: String,
    ): UseCase<List<RecordAssignment>, DownloadAndProcessParams>

    /**
     * Turns one ProcessRecordParams into a ProcessedRecord using both databases and credentials.
     * Its Success results, as a list, are what the save builder above takes, and the assignment
     * builder turns RecordAssignment lists into DownloadAndProcessParams.
     */
    fun createProcessRecordUseCase(
        context: Context,
        username: String,
        password: String,
        server: String,
        userDatabase: SQLiteDatabase,
        companyDatabase: SQLiteDatabase,
        mediaDir: File,
    ): UseCase<ProcessRecordParams, ProcessedRecord>
    //endregion DOWNLOAD


    //region LOOKUPS
    //remote
    fun createDownloadLookupRecordsUseCase(
        context: Context,
        username: String,
        password: String,
        server: String,
    ): ApiUseCase<LookupRecordParams, List<JsonObject>>

    /**
     * Yields a LookupHeader, while the record builder above yields raw JsonObject rows. The page
     * builder below takes a Pair of a Long and a list of Long and reports a list of
     * LocalResponse.Failure.
     */
    fun createDownloadLookupHeaderUseCase(
        context: Context,
        username: String,
        password: String,
        server: String,
    ): ApiUseCase<LookupHeaderParams, LookupHeader>

    //local
    fun createDownloadAndProcessLookupsForPageUseCase(
        context: Context,
        username: String,
        password: String,
        server: String,
        userDatabase: SQLiteDatabase,
        companyDatabase: SQLiteDatabase,
        mediaDir: File,
        packageName: String,
        callback: LookupCallback,
    ): UseCase<Pair<Long, List<Long>>, List<LocalResponse.Failure>>
    //endregion LOOKUPS

    //region MEDIA

    fun createDownloadMediaUseCase(
        context: Context,
        username: String,
        password: String,
        server: String,
        companyDatabase: SQLiteDatabase
    ): UseCase<MediaType, LocalResponse<BufferedSource>>


    /**
     * The media download above, chosen by MediaType, yields LocalResponse<BufferedSource>; an okio
     * BufferedSource is a Closeable stream the caller reads and closes.
     */
    fun createGetMediaConnectorTokenUseCase(
        context: Context,
        username: String,
        password: String,
        server: String,
    ): ApiUseCase<MediaConnectorParams, MediaToken>

    /**
     * Like the other ApiUseCase builders, credentials and server are bound at build time and only
     * PrivateCloudParams go with each call.
     */
    fun createGetPrivateCloudTokenUseCase(
        context: Context,
        username: String,
        password: String,
        server: String,
    ): ApiUseCase<PrivateCloudParams, PrivateCloudToken>

    /**
     * The server reply comes back as an unparsed JsonObject.
     */
    fun createMediaUploadUseCase(
        context: Context,
        username: String,
        password: String,
        server: String,
    ): ApiUseCase<MediaUploadParams, JsonObject>

    /**
     * Takes a Triple of two Longs and a Boolean; unlike the plain upload builder it also needs the
     * media directory and user database.
     */
    fun createMediaPrepareAndUploadUseCase(
        context: Context,
        username: String,
        password: String,
        server: String,
        mediaDir: File,
        userDatabase: SQLiteDatabase,
    ): UseCase<Triple<Long, Long, Boolean>, UploadMediaResponse>

    /**
     * Needs no network values; the result is a Flow, so PreparedMedia items arrive only as the
     * caller collects it.
     */
    fun createPrepareMediaForUploadUseCase(
        mediaDir: File,
        userDatabase: SQLiteDatabase,
    ): UseCase<PrepareMediaParams, Flow<PreparedMedia>>

    /**
     * The JsonObject is wrapped in LocalResponse, so callers must tell a LocalResponse.Failure
     * apart from a result.
     */
    fun createSearchBoxForFileUseCase(
        context: Context,
        username: String,
        password: String,
        server: String,
    ): UseCase<BoxParams, LocalResponse<JsonObject>>

    /**
     * Input type Void? admits only null, and the Unit result carries nothing back.
     */
    fun setUpDropBoxAccessTokenUseCase(
        context: Context,
        username: String,
        password: String,
        server: String,
        companyDatabase: SQLiteDatabase,
    ): UseCase<Void?, Unit>

    //endregion MEDIA

    //region NEW
    //remote
    fun createDownloadCompanyInfoUseCase(
        context: Context,
        username: String,
        password: String,
        server: String,
    ): ApiUseCase<BaseParams, CompanyInfo>

    /**
     * Yields List<User>, the input of the save users builder. Company info above takes BaseParams
     * itself, so any subclass carrying a token fits.
     */
    fun createDownloadUsersUseCase(
        context: Context,
        username: String,
        password: String,
        server: String,
    ): ApiUseCase<UserParams, List<User>>


    /**
     * Login and logout each have their own params type and yield an unparsed JsonObject.
     */
    fun createUserLoginUseCase(
        context: Context,
        username: String,
        password: String,
        server: String,
    ): ApiUseCase<LoginParams, JsonObject>

    fun createUserLogoutUseCase(
        context: Context,
        username: String,
        password: String,
        server: String,
    ): ApiUseCase<LogoutParams, JsonObject>

    /**
     * The UserHeader result is what the header processing builder turns into ProcessedHeaderData.
     */
    fun createDownloadUserHeaderUseCase(
        context: Context,
        username: String,
        password: String,
        server: String,
    ): ApiUseCase<UserHeaderParams, UserHeader>

    /**
     * Yields a JsonArray, not a JsonObject or typed list.
     */
    fun createConfirmRemoteWipeUseCase(
        context: Context,
        username: String,
        password: String,
        server: String,
    ): ApiUseCase<ConfirmRemoteWipeParams, JsonArray>
    //endregion NEW


    fun createGetOptionsUseCase(
        context: Context,
        username: String,
        password: String,
        server: String
    ) : ApiUseCase<OptionParams, List<Option>>

    /**
     * List<OptionList> goes whole into the option list processor; each OptionList is then paired
     * with its List<Option> for the options processor.
     */
    fun createGetOptionListsUseCase(
        context: Context,
        username: String,
        password: String,
        server: String
    ) : ApiUseCase<OptionListParams, List<OptionList>>


    /**
     * List<Page> matches the page processor's input.
     */
    fun createGetPagesUseCase(
        context: Context,
        username: String,
        password: String,
        server: String
    ) : ApiUseCase<PageParams, List<Page>>

    /**
     * Each Page is paired with its List<Element> for the element processor.
     */
    fun createGetElementsUseCase(
        context: Context,
        username: String,
        password: String,
        server: String
    ) : ApiUseCase<ElementParams, List<Element>>


    //local
    fun createProcessOptionsUseCase(
        context: Context,
        username: String,
        password: String,
        server: String,
        processingCallback: ProcessingCallback,
        attachmentDir: File,
        mediaDir: File,
        userDatabase: SQLiteDatabase,
        companyDatabase: SQLiteDatabase,
    ) : UseCase<Pair<OptionList, List<Option>>, List<LocalResponse.Failure>>

    /**
     * Built from the user database alone; the Unit result returns nothing.
     */
    fun createProcessOptionListsUseCase(
        userDatabase: SQLiteDatabase,
    ) : UseCase<List<OptionList>, Unit>

    /**
     * Takes packageName where the element and option processors take a ProcessingCallback.
     */
    fun createProcessPagesUseCase(
        context: Context,
        username: String,
        password: String,
        server: String,
        packageName: String,
        attachmentDir: File,
        mediaDir: File,
        userDatabase: SQLiteDatabase,
        companyDatabase: SQLiteDatabase,
    ) : UseCase<List<Page>, List<LocalResponse.Failure>>

    /**
     * Input is one Page with its elements, so each call covers a single page.
     */
    fun createProcessElementsUseCase(
        context: Context,
        username: String,
        password: String,
        server: String,
        attachmentDir: File,
        mediaDir: File,
        processingCallback: ProcessingCallback,
        userDatabase: SQLiteDatabase,
        companyDatabase: SQLiteDatabase,
    ) : UseCase<Pair<Page, List<Element>>, List<LocalResponse.Failure>>

    //region USERS
    fun createUserHeaderProcessingUseCase(
        userDatabase: SQLiteDatabase,
        companyDatabase: SQLiteDatabase,
    ): UseCase<UserHeader, ProcessedHeaderData>

    /**
     * Profile id, current user id and version are fixed at build time, so another user needs a new
     * instance.
     */
    fun createSaveUsersUseCase(
        userDatabase: SQLiteDatabase,
        profileId: Long,
        currentUserId: Long,
        currentUserVersion: Int
    ): UseCase<List<User>, Int>
    //endregion USERS


    fun createDeleteRecordUseCase(
        userDatabase: SQLiteDatabase,
        mediaDir: File,
        packageName: String
    ): UseCase<Long, Unit>

    /**
     * Create and update share RecordUploadParams and both yield a list of JsonObject replies.
     */
    fun createCreateRecordUseCase(
        context: Context,
        username: String,
        password: String,
        server: String,
    ): ApiUseCase<RecordUploadParams, List<JsonObject>>

    fun createUpdateRecordUseCase(
        context: Context,
        username: String,
        password: String,
        server: String,
    ) : ApiUseCase<RecordUploadParams, List<JsonObject>>

    /**
     * Pairs an UploadRecord with its UploadedMedia list into a RecordUploadBody without network
     * values.
     */
    fun createPrepareRecordForUploadUseCase(
        userDatabase: SQLiteDatabase,
        companyDatabase: SQLiteDatabase,
    ) : UseCase<Pair<UploadRecord, List<UploadedMedia>>, RecordUploadBody>

    fun createDeleteMediaUseCase(
        context: Context,
        username: String,
        password: String,
        server: String,
    ) : ApiUseCase<DeleteMediaParams, List<JsonObject>>

    fun createPostProcessRecordUseCase(
        context: Context,
        username: String,
        password: String,
        server: String,
    ) : ApiUseCase<PostProcessingParams, JsonObject>

    /**
     * Yields a list, unlike post-processing's single JsonObject.
     */
    fun createRemoveRecordAssignmentsUseCase(
        context: Context,
        username: String,
        password: String,
        server: String,
    ) : ApiUseCase<RecordAssignmentParams, List<JsonObject>>
}
