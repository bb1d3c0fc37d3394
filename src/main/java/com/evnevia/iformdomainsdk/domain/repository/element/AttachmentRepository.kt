package com.evnevia.iformdomainsdk.domain.repository.element

import com.evnevia.iformdomainsdk.domain.repository.Save
import okio.BufferedSource

/** Saves (file name, content) and returns the saved file's path, null when it could not be written. */
interface AttachmentRepository : Save<Pair<String, BufferedSource>, String?>
