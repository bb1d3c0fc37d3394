/*
 * Turns a downloaded record's media field JSON into a FieldValue. It fetches each referenced URL
 * through the download use case and saves the bytes to a temp file with the media helper. getValue
 * sends multi-photo fields to processMultiPhotoRecords, which builds a JSON array of path, caption
 * and EXIF metadata for each photo. Other media types expect a single URL string. A failed
 * download becomes a successful NullValue, and getValue returns Failure only for a data type it
 * has no code for.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.record.downloadfields

import androidx.exifinterface.media.ExifInterface
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.domain.MediaHelper
import com.evnevia.iformdomainsdk.domain.media.MediaType
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.UseCase
import com.evnevia.iformdomainsdk.domain.repository.datafield.FieldValue
import com.evnevia.iformdomainsdk.domain.repository.element.ElementType
import com.evnevia.iformdomainsdk.domain.repository.media.upload.FileAndURL
import com.evnevia.iformdomainsdk.domain.repository.record.download.DownloadField
import okio.BufferedSource
import java.io.File

class MediaDownloadField(
    private val downloadMediaUseCase: UseCase<MediaType, LocalResponse<BufferedSource>>,
    private val mediaHelper: MediaHelper,
    private val dataType: Int,
    private val isLookup: Boolean
) : DownloadField {

    private suspend fun processMultiPhotoRecords(jsonElement: JsonElement): LocalResponse<FieldValue> {
        val mediaList: MutableList<FileAndURL> = mutableListOf()
        val photoJsonArray = JsonArray()

        // Lookup fields and input that is not an array skip downloading entirely and still
        // succeed, with an empty "json" array and no files.
        if (!isLookup && jsonElement.isJsonArray && jsonElement.asJsonArray != null) {
            for (photoRecord in jsonElement.asJsonArray) {
                // Each element must be an object holding a string "url"; an element without one
                // throws here instead of being skipped.
                val url = photoRecord.asJsonObject.get("url").asString
                val caption =
                    if (photoRecord.asJsonObject.has("caption")) {
                        photoRecord.asJsonObject.get("caption").asString
                    } else {
                        ""
                    }

                when (val apiResponse = downloadMediaUseCase.execute(MediaType.Datafield(url))) {
                    is LocalResponse.Success -> {
                        val file = mediaHelper.saveToTempFile(apiResponse.data)
                        // When the temp save returns null the photo is dropped and the loop goes
                        // on, so the result can hold fewer entries than the input array.
                        if (file != null) {
                            val exifInterface = ExifInterface(file)
                            val datafieldImageObject =
                                JsonObject().apply {
                                    addProperty("path", file.absolutePath)
                                    addProperty("caption", caption)
                                    add("metaData", mediaHelper.getImageMetaData(exifInterface))
                                }
                            photoJsonArray.add(datafieldImageObject)
                            mediaList.add(FileAndURL(file, url))
                        }
                    }
                    is LocalResponse.Failure -> {
                        // One failed download ends the whole field as NullValue, ignoring photos
                        // already collected in this loop.
                        return LocalResponse.Success(FieldValue.NullValue)
                    }
                }
            }
        }

        // The result has the shape {"json":[{"path":"/tmp/x","caption":"","metaData":{...}}]},
        // with one entry per saved photo.
        val json = JsonObject().apply {
            add("json", photoJsonArray)
        }.toString()

        // 12 matches the code that the fieldType mapping in getValue gives to MULTI_PHOTO.
        return LocalResponse.Success(
            FieldValue.MultiMediaValue(
                ArrayList(mediaList),
                json,
                dataType,
                12
            )
        )
    }

    override suspend fun getValue(jsonElement: JsonElement): LocalResponse<FieldValue> {

        if (dataType == ElementType.MULTI_PHOTO) {
            return processMultiPhotoRecords(jsonElement)
        }

        // Any other media value must be a JSON string URL; null, numbers, arrays and objects all
        // map to NullValue.
        if (!(jsonElement.isJsonPrimitive && jsonElement.asJsonPrimitive.isString)) {
            return LocalResponse.Success(FieldValue.NullValue)
        }

        val url = jsonElement.asJsonPrimitive.asString
        if (url.isNotEmpty()) {
            var file: File? = null
            var metaDataJson: String? = null
            when (val apiResponse = downloadMediaUseCase.execute(MediaType.Datafield(url))) {
                is LocalResponse.Success -> {
                    file = mediaHelper.saveToTempFile(apiResponse.data)

                    // Only IMAGE fields read EXIF. Signature, drawing and sound fields keep null
                    // metadata, and so does an image whose temp save returned null.
                    metaDataJson = if (dataType == ElementType.IMAGE && file != null) {
                        val exifInterface = ExifInterface(file)
                        JsonObject().apply { add("json", mediaHelper.getImageMetaData(exifInterface)) }.toString()
                    } else {
                        null
                    }
                }
                is LocalResponse.Failure -> return LocalResponse.Success(FieldValue.NullValue)
            }

            // Media type code for the field's data type
            val fieldType = when (dataType) {
                ElementType.IMAGE -> 10
                ElementType.SIGNATURE, ElementType.DRAWING -> 3
                ElementType.SOUND -> 4
                ElementType.MULTI_PHOTO -> 12
                else -> return LocalResponse.Failure("Invalid data type for media: $dataType")
            }

            // file can still be null here when the temp save failed, so the MediaValue is built
            // without a file.
            val value = FieldValue.MediaValue(
                tempFile = file,
                exifData = metaDataJson,
                dataType = dataType,
                fieldType = fieldType
            )

            return LocalResponse.Success(value)
        }
        // An empty URL string ends here as NullValue without any download.
        return LocalResponse.Success(FieldValue.NullValue)
    }
}
