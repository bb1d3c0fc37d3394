/*
 * Writes a bitmap as a PNG into the device's shared Pictures collection, running on the IO
 * dispatcher. On Android 10 and later it inserts a MediaStore entry and writes through the
 * returned content URI; on older versions it writes a file directly into the public Pictures
 * directory. Open and write failures are logged and swallowed, so the caller gets no signal of
 * success or failure.
 */
package com.dalledor.apps.iform.core.repositories.filerepository

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.threeten.bp.Clock

import timber.log.Timber

class AndroidFileRepository(private val context: Context, private val clock: Clock): FileRepository {

    override suspend fun saveBitmap(bitmap: Bitmap, prefix: String) {
        withContext(Dispatchers.IO) {
            try {
                val dateFormat: DateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                // The name is the prefix, an underscore and the local time, so prefix "scan"
                // yields scan_yyyyMMdd_HHmmss.png with the current time filled in.
                val fileName = prefix+"_"+dateFormat.format(Date())+".png"

                val stream: OutputStream?
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val cv = ContentValues(4)
                    cv.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    cv.put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                    cv.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)

                    val destinationUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                    val uri = context.contentResolver.insert(destinationUri, cv)

                    // If the insert returns null, stream stays null and the use block below is
                    // skipped, so nothing is written.
                    stream = uri?.let { context.contentResolver.openOutputStream(it) }
                } else {
                    val imageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    if(!imageDir.exists())
                        imageDir.mkdir()

                    val image = File(imageDir, fileName)
                    stream = FileOutputStream(image)
                }

                // use closes the stream even if compress throws; the quality value 100 has no
                // effect for lossless PNG.
                stream?.use {
                    //write the compressed bitmap at the destination specified by filename.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                    it.flush()
                }
            } catch (e: FileNotFoundException) {
                Timber.e(e)
            } catch (e: IOException) {
                Timber.e(e)
            }
        }
    }
}
