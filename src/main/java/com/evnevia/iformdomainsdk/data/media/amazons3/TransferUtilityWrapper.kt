/*
 * Downloads the object named by an AmazonS3URI into a new temp file in the app cache, using the
 * given credentials and the URI's region. Each call builds a fresh TransferUtility and suspends on
 * the observer's await extension until the transfer completes or fails.
 */
package com.evnevia.iformdomainsdk.data.media.amazons3

import android.content.Context
import com.amazonaws.auth.AWSCredentials
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.AmazonS3URI
import com.evnevia.iformdomainsdk.domain.repository.Get
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import okio.BufferedSource
import java.io.File
import java.net.URLDecoder

class TransferUtilityWrapper(
    private val context: Context,
    private val credentials: AWSCredentials,
    private val url: AmazonS3URI
) : Get<Unit, LocalResponse<out BufferedSource>> {
    override suspend fun get(params: Unit): LocalResponse<out BufferedSource> {
        // If the region was parsed null, use the default region.
        var region = "us-east-1"
        if (url.region != null) {
            region = url.region
        }
        // A new file with prefix amazon and the default .tmp suffix is made on each call and left
        // in place for the returned source to read.
        val file = File.createTempFile(
            "amazon", null,
            context.cacheDir
        )

        // The result is discarded; the call only makes sure the shared handler exists before the
        // transfer starts.
        TransferNetworkLossHandler.getInstance(context)
        val transferUtility = TransferUtility.builder()
            .s3Client(AmazonS3Client(credentials, Region.getRegion(region)))
            .context(context)
            .build()
        // URLDecoder also turns + into a space, so the key a+b%21 is requested as a b!.
        val observer = transferUtility.download(
            url.bucket,
            // URL-decode the object key before downloading.
            URLDecoder.decode(url.key, "UTF-8"),
            file
        )
        return observer.await(url.toString())
    }
}
