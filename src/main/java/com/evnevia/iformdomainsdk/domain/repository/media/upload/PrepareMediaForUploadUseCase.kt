/*
 * Turns the media stored for a record's datafields into a stream of Base64 payloads ready for
 * upload. For each datafield the datafield repository reports, execute looks up the stored media
 * file and picks an extension from the media type. Some images are first compressed or given
 * metadata. Each file is then encoded and sent as one PreparedMedia into a channelFlow. The buffer
 * lets encoding run ahead of the collector. The isAssigned flag from the params shapes both the
 * media lookup and which multi-photo files are sent.
 */
package com.evnevia.iformdomainsdk.domain.repository.media.upload

import android.util.Log
import com.evnevia.iformdomainsdk.domain.Base64FileEncoder
import com.evnevia.iformdomainsdk.domain.MediaHelper
import com.evnevia.iformdomainsdk.domain.repository.UseCase
import com.evnevia.iformdomainsdk.domain.repository.datafield.DatafieldLocalRepository
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.channelFlow

/**
 * Compression, metadata writing and Base64 encoding are all passed defaultDispatcher.
 */
class PrepareMediaForUploadUseCase(
    private val mediaLocalRepository: MediaLocalRepository,
    private val datafieldLocalRepository: DatafieldLocalRepository,
    private val mediaHelper: MediaHelper,
    private val base64FileEncoder: Base64FileEncoder,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : UseCase<PrepareMediaParams, Flow<PreparedMedia>> {

    private val TAG = "PrepareMediaForUpload"

    /**
     * Work starts only when the returned flow is collected. A thrown exception, such as an unknown
     * media type, cancels the channel and reaches the collector, ending the stream after whatever
     * was already sent.
     */
    override suspend fun execute(params: PrepareMediaParams): Flow<PreparedMedia> = channelFlow{
        // Each element is a triple of datafield id, element id and media type. The map is used
        // only for its side effects, and its result list is dropped. Datafields are handled one at
        // a time, so the output order follows this list.
        datafieldLocalRepository.getDatafieldIdsForMediaTypes(params.recordId).map { data ->
            val mediaFile = mediaLocalRepository.get(
                MediaLocalParams(datafieldId = data.first,
                isAssigned = params.isAssigned)
            )
            // File suffix depends on the media data type
            val suffix = when (data.third) {
                3 -> "png"
                4 -> "caf"
                // This check runs before the null check below, so an unknown type aborts the whole
                // flow even when that datafield has no stored file.
                10, 12 -> "jpg"
                else -> throw IllegalArgumentException("Unknown media data type")
            }
            // A datafield with no stored media record yields nothing. For type 12 this record
            // still gates the photos, even though their files come from the metadata paths.
            if (mediaFile != null) {
                Log.e(TAG, "mediaFile: ${mediaFile.name}\ttype=${data.third}")
                // Type 12 holds several photos, each with its own path and metadata
                if (data.third == 12) {
                    // Each entry is read as a JSON object with a metaData object and a path
                    // string.
                    val metaDataArray = datafieldLocalRepository.getImagesMetaData(data.first)
                    Log.d(TAG, "metadata2 size: ${metaDataArray.size()} for id ${data.first}")
                    metaDataArray
                        .forEach { mainObj ->
                            Log.d(TAG, "mainObj: $mainObj")
                            val metaData =
                                mainObj.asJsonObject.get("metaData").asJsonObject
                            val path =
                                mainObj.asJsonObject.get("path").asString
                            Log.d(TAG, "path: $path")
                            // Entries with an empty path, or whose file is missing on disk, are
                            // skipped without sending anything.
                            if (!path.isNullOrEmpty()) {
                                File(path).also {
                                    Log.e(
                                        TAG,
                                        "isAssigned: ${params.isAssigned}\tname=${it.name}"
                                    )
                                    if (it.exists()) {
                                        // For an unassigned record every existing photo is sent.
                                        // For an assigned one only files whose names end in _new
                                        // are sent: photo_new goes out, while photo is only
                                        // logged.
                                        if (!params.isAssigned) {
                                            // Metadata is written into the file before encoding,
                                            // so the Base64 payload includes it.
                                            mediaHelper.appendMetadataToImageFile(
                                                metaData,
                                                it,
                                                defaultDispatcher
                                            )
                                            val base64File = base64FileEncoder.encodeFileToBase64(
                                                it,
                                                defaultDispatcher
                                            )
                                            // send suspends while the buffer is full, which paces
                                            // this loop to the collector.
                                            send(
                                                PreparedMedia(
                                                    datafieldId = data.first,
                                                    elementId = data.second,
                                                    datafieldType = data.third,
                                                    extension = suffix,
                                                    base64Media = base64File,
                                                    file_name = it.name
                                                )
                                            )
                                        } else if(it.name.endsWith("_new")) {
                                            mediaHelper.appendMetadataToImageFile(
                                                metaData,
                                                it,
                                                defaultDispatcher
                                            )
                                            val base64File = base64FileEncoder.encodeFileToBase64(
                                                it,
                                                defaultDispatcher
                                            )
                                            send(
                                                PreparedMedia(
                                                    datafieldId = data.first,
                                                    elementId = data.second,
                                                    datafieldType = data.third,
                                                    extension = suffix,
                                                    base64Media = base64File,
                                                    file_name = it.name
                                                )
                                            )
                                        }else{
                                            Log.e(
                                                TAG,
                                                "MultiPhotos record is assigned but file not new: ${it.name}"
                                            )
                                        }
                                    }
                                }
                            }
                        }
                } else {
                    // Only type 10 is compressed and stamped, using the single-image metadata for
                    // this datafield. Types 3 and 4 are encoded as stored.
                    if (data.third == 10) {
                        // Compression runs first, so the metadata appended next is written to the
                        // compressed file.
                        mediaHelper.compressImageFile(mediaFile, defaultDispatcher)
                        val metaData =
                            datafieldLocalRepository.getImageMetaData(data.first)
                        mediaHelper.appendMetadataToImageFile(
                            metaData,
                            mediaFile,
                            defaultDispatcher
                        )
                    }
                    val base64File = base64FileEncoder.encodeFileToBase64(
                        mediaFile,
                        defaultDispatcher
                    )
                    // file_name is the stored file's own name, while extension comes from the
                    // media type and not from that name.
                    send(
                        PreparedMedia(
                            datafieldId = data.first,
                            elementId = data.second,
                            datafieldType = data.third,
                            extension = suffix,
                            base64Media = base64File,
                            file_name = mediaFile.name
                        )
                    )
                }
            }
        }
    }.buffer()
}
