/*
 * Picks the Media implementation that will download a URL, choosing it by the scheme before "://".
 * For http and https, an attachment whose first reference id is flagged by AmazonS3Media gets an
 * AmazonS3Media built from credentials parsed out of that id, and anything else gets HttpMedia.
 * The privatecloudfiles, dropbox, box, onedriveapi and sharepointapi schemes each get their own
 * class. These are wired with token or search use cases from the passed UseCasesFactory, or with a
 * company repository built on the passed database. A URL with no scheme is downloaded as https.
 */
package com.evnevia.iformdomainsdk.data.media

import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.services.s3.AmazonS3URI
import com.evnevia.iformdomainsdk.data.media.amazons3.AmazonS3Media
import com.evnevia.iformdomainsdk.data.media.amazons3.TransferUtilityWrapper
import com.evnevia.iformdomainsdk.data.media.box.BoxMedia
import com.evnevia.iformdomainsdk.data.media.dropbox.DropboxMedia
import com.evnevia.iformdomainsdk.data.media.http.HttpMedia
import com.evnevia.iformdomainsdk.data.media.onedrive.OneDriveMedia
import com.evnevia.iformdomainsdk.data.media.privatecloud.PrivateCloudMedia
import com.evnevia.iformdomainsdk.data.media.sharepoint.SharePointMedia
import com.evnevia.iformdomainsdk.data.repositoryimplementations.companyinfo.CompanyInfoSqlRepository
import com.evnevia.iformdomainsdk.data.retrofit.RetrofitClient
import com.evnevia.iformdomainsdk.domain.UseCasesFactory
import com.evnevia.iformdomainsdk.domain.media.Media
import com.evnevia.iformdomainsdk.domain.media.MediaDownloadParams
import com.evnevia.iformdomainsdk.domain.media.MediaFactory
import com.evnevia.iformdomainsdk.domain.media.MediaType
import java.util.Locale
import okhttp3.OkHttpClient

internal object MediaFactoryImpl : MediaFactory{

    /**
     * Created once, when the object is first used. It is passed to every media this factory builds
     * except AmazonS3Media, so those downloads share one client's connection pool and settings.
     */
    private val httpClient : OkHttpClient = RetrofitClient.getHttpClient()

    override fun getMedia(params: MediaDownloadParams, factory: UseCasesFactory): Media {

        val protocolEndIndex = params.url.indexOf("://")
        if (protocolEndIndex > -1){

            val protocol = params.url.substring(0, protocolEndIndex)
            return when(protocol.lowercase(Locale.getDefault())){
                "http", "https" -> {
                    if (params.mediaType is MediaType.Attachment) {
                        // Only attachments are checked for S3. A Datafield or icon URL with an
                        // http scheme always goes through plain HttpMedia.
                        if (AmazonS3Media.isS3Attachment(params.mediaType.element.referenceId1)) {
                            val creds = AmazonS3Media.parseAwsCredentials(params.mediaType.element.referenceId1!!)
                            // Credentials that cannot be parsed fail the whole lookup instead of
                            // falling back to an HTTP download.
                            if (creds == null) {
                                throw IllegalArgumentException("Invalid Amazon Credentials")
                            } else {
                                // The pair's first and second values become the access key and
                                // secret key of BasicAWSCredentials. AmazonS3URI parses the full
                                // URL into the bucket and key to fetch.
                                AmazonS3Media(
                                    TransferUtilityWrapper(
                                        params.context,
                                        BasicAWSCredentials(creds.first, creds.second),
                                        AmazonS3URI(params.url)
                                    )
                                )
                            }
                        } else {
                            HttpMedia(httpClient, params.url)
                        }
                    } else {
                        HttpMedia(httpClient, params.url)
                    }
                }
                "privatecloudfiles" -> PrivateCloudMedia(
                                                factory.createGetPrivateCloudTokenUseCase(
                                                    params.context,
                                                    params.username,
                                                    params.password,
                                                    params.server),
                                                    params.username, httpClient, params.url)
                "dropbox" -> DropboxMedia(CompanyInfoSqlRepository(params.companyDatabase), httpClient, params.url)
                "box" -> BoxMedia(factory.createGetMediaConnectorTokenUseCase(params.context, params.username, params.password, params.server),
                    factory.createSearchBoxForFileUseCase(params.context, params.username, params.password, params.server), params.username, httpClient, params.url)
                "onedriveapi" -> OneDriveMedia(
                                    factory.createGetMediaConnectorTokenUseCase(
                                        params.context,
                                        params.username,
                                        params.password,
                                        params.server),
                                        params.username, httpClient, params.url)
                "sharepointapi" -> SharePointMedia(
                                        factory.createGetMediaConnectorTokenUseCase(
                                            params.context,
                                            params.username,
                                            params.password,
                                            params.server),
                                            params.username, httpClient, params.url)
                else -> {
                    throw IllegalArgumentException("Unsupported url protocol")
                }
            }
        }else {
            return HttpMedia(httpClient, "https://" + params.url)
        }
    }

}
