package com.evnevia.iformdomainsdk.domain.logging

import com.evnevia.iformdomainsdk.data.Iform

import java.io.File

internal object LogRotator {

    private const val TOTAL_FILES = 3
    /**
     * Measured in bytes, because File.length() returns bytes.
     */
    private const val FILE_SIZE_LIMIT = 5000000

    /**
     * Returns the file to be used as the log destination, /logs/sync-log.1.
     * The file is created if it does not exist, and the logs are rotated when its size limit is reached.
     * Throws an exception if the SDK is not initialized.
     */
    fun getLogFile(): File {
        val context = Iform.context
            ?: throw IllegalArgumentException("SDK not initialized. You must call Iform.init(context) before using the SDK")

        val logsDirectory = File(context.filesDir, "logs")
        if (!logsDirectory.exists()) {
            logsDirectory.mkdirs()
        }

        val logFile = File(logsDirectory, "sync-log.1")
        if (!logFile.exists()) {
            logFile.createNewFile()
        }

        // The size is checked only when the file is fetched. A single file can exceed the limit by
        // whatever is written between calls.
        if (isLimitReached(logFile)) {
            rotateLogs(logsDirectory)
            // After a successful rotation, sync-log.1 has already become sync-log.2, so this
            // delete has no effect. It only discards the old content if that rename failed.
            logFile.delete()
            logFile.createNewFile()
        }

        return logFile
    }

    /**
     * Returns true if the max size has been reached for the provided file.
     */
    private fun isLimitReached(logFile: File): Boolean {
        return logFile.exists() && logFile.length() > FILE_SIZE_LIMIT
    }

    /**
     * Rotates the logs.
     *      1. sync-log.3 will be deleted.
     *      2. sync-log.2 will be renamed to sync-log.3
     *      3. sync-log.1 will be renamed to sync-log.2
     */
    private fun rotateLogs(logsDirectory: File) {
        // Works from the highest index down, so each file moves into a slot that was just emptied.
        // With 3 files: delete .3, rename .2 to .3, then rename .1 to .2.
        for (i in TOTAL_FILES downTo 2) {
            val nextLog = File(logsDirectory, "sync-log.$i")
            nextLog.delete()
            File(logsDirectory, "sync-log.${i - 1}").renameTo(nextLog)
        }
    }
}
