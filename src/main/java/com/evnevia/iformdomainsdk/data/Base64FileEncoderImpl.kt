/*
 * Reads a whole file on the given dispatcher and returns its bytes as a Base64 string with
 * Base64.DEFAULT line wrapping, streaming them through an encoder into an in-memory buffer.
 */
package com.evnevia.iformdomainsdk.data

import android.util.Base64
import android.util.Base64OutputStream
import com.evnevia.iformdomainsdk.domain.Base64FileEncoder
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

object Base64FileEncoderImpl : Base64FileEncoder {
    override suspend fun encodeFileToBase64(file: File, dispatcher: CoroutineDispatcher): String {
        return withContext(dispatcher) {
            FileInputStream(file).use { fis ->
                ByteArrayOutputStream().use { baos ->
                    Base64OutputStream(baos, Base64.DEFAULT).use { base64Out ->
                        fis.copyTo(base64Out)
                    }
                    // The Base64 stream is closed before this read so its last block and padding
                    // are flushed into baos; reading inside that block could drop trailing
                    // characters.
                    baos.toString()
                }
            }
        }
    }
}
