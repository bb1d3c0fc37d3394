/*
 * Parcelable form values; the media variant moves its file to a pending destination the first time
 * data is read, then reads from there.
 */
package com.evnevia.iform.apps.commonresources

import android.os.Parcelable
import java.io.File
import java.io.IOException
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

sealed class FormData<T> : Parcelable {
    abstract val data: T

    @Parcelize
    class MediaData(private var source: File) : FormData<File>() {
        @IgnoredOnParcel
        var destination: File? = null
        override val data get() = copyDataIfNeeded()

        private fun copyDataIfNeeded(): File {
            // With no pending destination, or one equal to the source, there is nothing to move.
            val destination = destination ?: return source

            if (source == destination) return source

            try {
                source.inputStream().use { input ->
                    destination.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }

                // Files whose names start with the media_ prefix, ignoring case, are kept after
                // copying, and all other source files are deleted.
                if (!isInternalMedia(source)) {
                    source.delete()
                }

                // Clearing the destination makes later reads return the copy without copying
                // again.
                source = destination
                this.destination = null
            } catch (e: IOException) {
                // Keep the current source when the copy fails
            }

            return source
        }

        private fun isInternalMedia(file: File) = file.name.startsWith("media_", ignoreCase = true)
    }
}
