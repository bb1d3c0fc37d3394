/*
 * Lets a coroutine wait on an OkHttp call: await enqueues it, resumes with the Response or the
 * IOException, and cancels the call when the waiting coroutine is cancelled.
 */
package com.evnevia.iformdomainsdk.data.media

import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal suspend  fun Call.await(): Response {
    return suspendCancellableCoroutine { cancellableContinuation ->



        enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Cancelling the call reports an IOException here, which is dropped because the
                // coroutine is already cancelled.
                if (cancellableContinuation.isCancelled) return
                cancellableContinuation.resumeWithException(e)
            }
            override fun onResponse(call: Call, response: Response) {
                // Any HTTP status resumes normally, so the caller must check it and close the
                // response.
                cancellableContinuation.resume(response)
            }
        })

        cancellableContinuation.invokeOnCancellation {
            try {
                this.cancel()
            } catch (ex: Throwable) {
                //Ignore cancel exception
            }
        }

    }
}
