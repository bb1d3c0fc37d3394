/*
 * Contract for encoding a file's contents as Base64 text, with Dispatchers.Default passed as the
 * dispatcher unless the caller gives another.
 */
package com.evnevia.iformdomainsdk.domain

import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

interface Base64FileEncoder {
    suspend fun encodeFileToBase64(file: File, dispatcher: CoroutineDispatcher = Dispatchers.Default): String
}
