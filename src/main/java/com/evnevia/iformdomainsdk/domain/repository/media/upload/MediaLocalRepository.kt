/*
 * Declares local media storage: deleting by field or page, saving drawing assets from Okio
 * sources, and checking whether an icon exists.
 */
package com.evnevia.iformdomainsdk.domain.repository.media.upload

import com.evnevia.iformdomainsdk.domain.repository.Get
import com.evnevia.iformdomainsdk.domain.repository.Save
import java.io.File
import java.io.IOException
import okio.BufferedSource

/**
 * Get yields File? for MediaLocalParams; Save takes SaveMediaParams and returns Unit.
 */
interface MediaLocalRepository: Get<MediaLocalParams, File?>, Save<SaveMediaParams, Unit> {
    suspend fun deleteFile(dataFieldId: Long)
    suspend fun deletePageMedia(pageId: Long)
    @Throws(IOException::class)
    suspend fun saveDrawingIcon(fileName: String, source: BufferedSource)
    @Throws(IOException::class)
    suspend fun saveDrawingBackgroundImage(pageId: Long, elementId: Long, source: BufferedSource)
    suspend fun drawingIconExists(fileName: String): Boolean
}
