/*
 * Declares one suspending operation that persists a bitmap, given a name prefix.
 */
package com.dalledor.apps.iform.core.repositories.filerepository

import android.graphics.Bitmap

interface FileRepository {
    suspend fun saveBitmap(bitmap: Bitmap, prefix: String)
}
