/*
 * Adapts the callback-based TransferObserver to a suspend call: await installs a listener and
 * resumes the coroutine with a buffered source over the downloaded file on completion, or with a
 * Failure carrying the given URL on error.
 */
@file:JvmName("TransferUtilityWrapperKt")

package com.evnevia.iformdomainsdk.data.media.amazons3

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import kotlinx.coroutines.suspendCancellableCoroutine
import okio.BufferedSource
import okio.buffer
import okio.source
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

suspend fun TransferObserver.await(url: String): LocalResponse<out BufferedSource> {
    return suspendCancellableCoroutine { cont ->
        this.setTransferListener(object: TransferListener {
            override fun onStateChanged(id: Int, state: TransferState?) {
                // Only COMPLETED resumes here; other states are ignored and errors arrive through
                // onError. this@await is the observer, since plain this is the listener, and the
                // caller owns and must close the returned source.
                if (state == TransferState.COMPLETED) {
                    try {
                        val source = File(this@await.absoluteFilePath).source()
                        cont.resume(LocalResponse.Success(source.buffer()))
                    } catch (e: Throwable) {
                        cont.resumeWithException(e)
                    }
                }
            }

            override fun onProgressChanged(
                id: Int,
                bytesCurrent: Long,
                bytesTotal: Long
            ) {

            }

            // Both branches resume with a Failure value rather than an exception, so callers never
            // see the transfer error thrown.
            override fun onError(id: Int, ex: Exception?) {
                if (ex?.message != null) {
                    cont.resume(LocalResponse.Failure(ex.message!!, url = url))
                } else {
                    cont.resume(LocalResponse.Failure("Failure Downloading Amazon S3 file", url = url))
                }
            }

        })
    }
}
