/*
 * Contract for a media item that downloads on a given dispatcher, IO unless overridden, and
 * returns a byte source.
 */
package com.evnevia.iformdomainsdk.domain.media

import com.evnevia.iformdomainsdk.domain.repository.LocalResponse

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

import okio.BufferedSource

interface Media {
    suspend fun download(ioDispatcher: CoroutineDispatcher = Dispatchers.IO): LocalResponse<BufferedSource>
}
