/*
 * Pairs a local file with a URL string as one value.
 */
package com.evnevia.iformdomainsdk.domain.repository.media.upload

import java.io.File

data class FileAndURL(
    val file: File,
    val url: String,
)
