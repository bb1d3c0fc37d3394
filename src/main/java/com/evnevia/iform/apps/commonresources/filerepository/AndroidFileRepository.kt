/*
 * Copies a media file into the device's shared Pictures collection under a timestamped PNG name,
 * on the IO dispatcher. On Android 10 and later it inserts a MediaStore row and opens a stream
 * through the content resolver. On older versions it opens a file in the public Pictures directory
 * instead. Each branch only produces an output stream, and one shared step then copies the source
 * bytes into it.
 */
package com.evnevia.iform.apps.commonresources.filerepository

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AndroidFileRepository(
    private val context: Context
) : FileRepository {

    override suspend fun saveMediaToExternalStorage(mediaFile: File, prefix: String) {
        withContext(Dispatchers.IO) {
            // FileNotFoundException and IOException are printed and swallowed, so callers never
            // see the failure. FileNotFoundException must be caught first because it is a subclass
            // of IOException.
            try {
                var fos: OutputStream? = null
                val dateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                // The name is the prefix, an underscore, the local time as yyyyMMdd_HHmmss, then
                // .png. Two saves in the same second therefore get the same name.
                val name = "${prefix}_${dateFormat.format(Date())}.png"
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val contentValues = ContentValues(4)
                    contentValues.apply {
                        put(MediaStore.Images.Media.DISPLAY_NAME, name)
                        put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                        put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                    }
                    val contentResolver = context.contentResolver
                    val pictureSource =
                        MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                    contentResolver.apply {
                        // insert returns null when no row can be created; fos then stays null and
                        // the copy below is skipped without an error.
                        insert(pictureSource, contentValues)?.also {
                            fos = openOutputStream(it)
                        }
                    }
                } else {
                    val imageDir =
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)

                    if (!imageDir.exists()) {
                        imageDir.mkdir()
                    }

                    val image = File(imageDir, name)
                    fos = FileOutputStream(image)
                }
                if (fos != null) {
                    // use closes both streams even when copyTo throws.
                    fos!!.use { out ->
                        FileInputStream(mediaFile).use { it.copyTo(out) }
                        out.flush()
                    }
                }
            } catch (e: FileNotFoundException) {
                println(e)
            } catch (e: IOException) {
                println(e)
            }
        }
    }
}
