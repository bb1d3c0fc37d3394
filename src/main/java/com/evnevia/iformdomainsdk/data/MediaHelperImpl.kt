/*
 * Handles image files: it copies a stream into a cache temp file, moves a fixed set of EXIF tags
 * between ExifInterface and JSON, scales decoded bitmaps down and re-encodes files as JPEG. The
 * metaTags list ties the two EXIF methods together, since getImageMetaData copies those tags into
 * a JsonObject and appendMetadataToImageFile writes the same keys back into a file. File and
 * decode work runs on Dispatchers.IO or on the dispatcher the caller passes.
 */
package com.evnevia.iformdomainsdk.data

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.exifinterface.media.ExifInterface
import com.evnevia.iformdomainsdk.domain.MediaHelper
import com.google.gson.JsonObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.BufferedSource

object MediaHelperImpl : MediaHelper {
    // Same EXIF tags as core ZCBitmap keeps with a photo.
    private val metaTags = arrayOf("ApertureValue", "DateTime", "ExposureTime", "Flash", "FocalLength", "GPSAltitude",
        "GPSAltitudeRef", "GPSDateStamp", "GPSLatitude", "GPSLatitudeRef", "GPSLongitude", "GPSLongitudeRef",
        "GPSProcessingMethod", "GPSTimeStamp", "ImageLength", "ImageWidth", "ISOSpeed", "Make", "Model",
        "Orientation", "WhiteBalance")

    @Throws(IOException::class)
    override suspend fun saveToTempFile(source: BufferedSource): File = withContext(Dispatchers.IO) {
        // When Iform.context is unset the directory is null, and File.createTempFile then uses the
        // system's default temp directory.
        val file = File.createTempFile("media_", null, Iform.context?.cacheDir)
        source.use { src -> FileOutputStream(file).use { src.inputStream().copyTo(it) } }
        file
    }

    override suspend fun getImageMetaData(metadata: ExifInterface): JsonObject = JsonObject().apply {
        // Tags that the EXIF data lacks are left out, so the result may be an empty object.
        metaTags.forEach { tag -> metadata.getAttribute(tag)?.let { addProperty(tag, it) } }
    }

    /** Scales down so that the longer side is at most maxSide; null when the data is no image. */
    override suspend fun scaleTo(source: BufferedSource, maxSide: Int, dispatcher: CoroutineDispatcher): Bitmap? =
        withContext(dispatcher) {
            val bytes = source.readByteArray()
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return@withContext null
            val longest = maxOf(bitmap.width, bitmap.height)
            // For example, 3000x1000 with maxSide 1024 becomes 1024x341, because integer division
            // rounds down. An image already within maxSide is returned as decoded.
            if (longest <= maxSide || longest == 0) bitmap
            else Bitmap.createScaledBitmap(bitmap, bitmap.width * maxSide / longest, bitmap.height * maxSide / longest, true)
        }

    override suspend fun appendMetadataToImageFile(metadata: JsonObject, imageFile: File, dispatcher: CoroutineDispatcher) {
        withContext(dispatcher) {
            // An empty object returns before the file is opened, so the file is not rewritten.
            if (metadata.size() == 0) return@withContext
            try {
                val exif = ExifInterface(imageFile)
                metaTags.forEach { tag ->
                    metadata.get(tag)?.takeIf { it.isJsonPrimitive }?.let { exif.setAttribute(tag, it.asString) }
                }
                exif.saveAttributes()
            } catch (e: IOException) {
                // Formats without EXIF support keep the file as it is.
            }
        }
    }

    /** Re-encodes the image as JPEG at quality 80, like core ZCBitmap. */
    override suspend fun compressImageFile(file: File, dispatcher: CoroutineDispatcher) {
        withContext(dispatcher) {
            val bitmap = BitmapFactory.decodeFile(file.absolutePath) ?: return@withContext
            // This overwrites the same file in place, and the decoded bitmap is freed afterwards.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
            bitmap.recycle()
        }
    }
}
