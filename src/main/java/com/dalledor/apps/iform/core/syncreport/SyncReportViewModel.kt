/*
 * Writes a sync error report to a file off the main thread and signals completion through an event
 * stream. writeErrorsToFile runs on the IO dispatcher within viewModelScope and writes a header of
 * username, server and profile id, a blank line, then one line per message's toString. Once the
 * writer closes, the file is sent on a channel exposed as eventsFlow, where each file reaches only
 * one collector.
 */
package com.dalledor.apps.iform.core.syncreport

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlin.text.Charsets

class SyncReportViewModel : ViewModel() {
    val filePath: MutableLiveData<Pair<String, File>> by lazy {
        MutableLiveData()
    }

    /**
     * The buffered capacity lets send proceed without a waiting collector until the buffer fills.
     */
    private val eventChannel = Channel<File>(Channel.BUFFERED)
    val eventsFlow: Flow<File> = eventChannel.receiveAsFlow()

    fun writeErrorsToFile(
        file: File,
        errors: List<SyncMessage>,
        username: String,
        server: String,
        profileID: Long
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // Appends to the file if it already has content
            FileOutputStream(file, true).bufferedWriter(Charsets.UTF_8).use {
                it.append("Username: $username")
                it.append("\n")
                it.append("Server: $server")
                it.append("\n")
                it.append("Profile ID: $profileID")
                it.append("\n")
                it.append("\n")
                errors.forEach { message ->
                    it.append(message.toString())
                    it.append("\n")
                }
            }
            // Sent only after use has closed and flushed the writer, so receivers get a complete
            // file; if writing throws, no event is sent.
            eventChannel.send(file)
        }
    }
}
