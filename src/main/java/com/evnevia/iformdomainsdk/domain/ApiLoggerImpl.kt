/*
 * Writes log lines to the file from LogRotator, all on one dedicated thread so lines never
 * interleave; messages logged before start are dropped while the writer is still null.
 */
package com.evnevia.iformdomainsdk.domain

import com.evnevia.iformdomainsdk.domain.logging.LogRotator
import java.io.FileOutputStream
import java.io.PrintWriter
import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object ApiLoggerImpl : ApiLogger {

    private var writer: PrintWriter? = null
    private val executor = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    var userId : Long = -1
    var appVersion : String = "-1"
    var systemVersion : String = "-1"

    override fun log(message: String) {
        // runBlocking waits for the launched write, so log returns only once the line is flushed.
        runBlocking {
            launch(executor) {
                writer?.println(message)
                writer?.flush()
            }
        }
    }

    fun start() {
        // Append mode keeps whatever the file already holds.
        writer = PrintWriter(FileOutputStream(LogRotator.getLogFile(), true))
    }

    fun stop() {
        writer?.close()
    }
}
