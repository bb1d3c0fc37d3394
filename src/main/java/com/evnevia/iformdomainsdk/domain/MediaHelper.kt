/*
 * Declares suspendable media operations on files and images: saving a BufferedSource to a temp
 * File, turning ExifInterface metadata into a JsonObject, scaling to a bitmap, writing JSON
 * metadata into an image file, and compressing a file.
 */
package com.evnevia.iformdomainsdk.domain

import android.graphics.Bitmap

import androidx.exifinterface.media.ExifInterface

import com.google.gson.JsonObject

import java.io.File
import java.io.IOException

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

import okio.BufferedSource

interface MediaHelper {
    @Throws(IOException::class)
    suspend fun saveToTempFile(source: BufferedSource): File
    suspend fun getImageMetaData(metadata: ExifInterface): JsonObject
    /**
     * The result is a nullable Bitmap, and the work runs on Dispatchers.Default unless the caller
     * passes another dispatcher.
     */
    suspend fun scaleTo(source: BufferedSource, maxSide: Int, dispatcher: CoroutineDispatcher = Dispatchers.Default): Bitmap?
    suspend fun appendMetadataToImageFile(metadata: JsonObject, imageFile: File, dispatcher: CoroutineDispatcher = Dispatchers.Default)
    suspend fun compressImageFile(file: File, dispatcher: CoroutineDispatcher = Dispatchers.Default)
}
