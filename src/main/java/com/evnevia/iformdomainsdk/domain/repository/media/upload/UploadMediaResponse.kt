/*
 * Sealed upload result; a when over it covers just Success and Error.
 */
package com.evnevia.iformdomainsdk.domain.repository.media.upload

import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.syncstep.UploadedMedia

sealed class UploadMediaResponse {
    data class Success(val uploadedMedia: List<UploadedMedia>) : UploadMediaResponse()
    /**
     * Partial outcome: succeeded URLs, entries nullable, alongside the failures.
     */
    data class Error(val successUrls: List<String?>, val failures: List<LocalResponse.Failure>) : UploadMediaResponse()
}
