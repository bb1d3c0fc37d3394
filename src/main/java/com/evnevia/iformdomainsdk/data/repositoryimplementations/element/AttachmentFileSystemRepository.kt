/*
 * Stores a downloaded attachment in the user's attachment directory and returns the location to
 * record in its place. The file name comes from the attachment link, the source's bytes are
 * written to that file, and the file's absolute path is returned.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.element

import com.evnevia.iformdomainsdk.data.media.MediaUrlParser
import com.evnevia.iformdomainsdk.domain.media.writeInputStreamToFile
import com.evnevia.iformdomainsdk.domain.repository.element.AttachmentRepository
import java.io.File
import okio.BufferedSource

internal class AttachmentFileSystemRepository(
    private val userAttachmentDir: File
) : AttachmentRepository {

    override suspend fun save(data: Pair<String, BufferedSource>): String? {
        val fileName = MediaUrlParser.parseFileNameFromAttachmentLink(data.first)
        // Without a parsable file name the original link is kept as is
        return if (fileName.isNotEmpty()) {
            val file = File(userAttachmentDir, fileName)
            val inputStream = data.second.inputStream()
            file.writeInputStreamToFile(inputStream)
            // The source is closed only after its stream has been fully written to the file.
            data.second.close()
            file.absolutePath
        } else {
            data.first
        }
    }
}
