/*
 * Extension helpers for media bytes: encoding a bitmap as PNG in memory and copying an input
 * stream into a file.
 */
@file:JvmName("MediaKt")

package com.evnevia.iformdomainsdk.domain.media

import android.graphics.Bitmap

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

import kotlin.io.copyTo
import kotlin.io.use

fun Bitmap.toByteArray(): ByteArray {
    ByteArrayOutputStream().use { baos ->
        this.compress(Bitmap.CompressFormat.PNG, 100, baos)
        return baos.toByteArray()
    }
}

fun File.writeInputStreamToFile(inputStream: InputStream) {
    // Closes the output stream when done but leaves the input stream open.
    FileOutputStream(this).use { outputStream -> inputStream.copyTo(outputStream) }
}
