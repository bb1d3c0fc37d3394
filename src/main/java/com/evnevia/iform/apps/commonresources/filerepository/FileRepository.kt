/*
 * Abstraction for saving a media file to shared storage as a suspend call.
 */
package com.evnevia.iform.apps.commonresources.filerepository

import java.io.File

interface FileRepository {
    suspend fun saveMediaToExternalStorage(
        mediaFile: File,
        prefix: String
    )
}
