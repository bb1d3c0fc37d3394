/*
 * Uploads one record's media through SyncStepHelper, using the application's media folder and
 * database, and turns the response into a count paired with a list.
 */
package com.dalledor.apps.iform.core.server

import com.dalledor.apps.iform.core.EMApplication
import com.evnevia.iformdomainsdk.data.SyncStepHelper
import com.evnevia.iformdomainsdk.domain.repository.media.upload.UploadMediaResponse
import com.evnevia.iformdomainsdk.domain.syncstep.UploadedMedia

// Returns the number of uploaded media items with the list, or -1 and an empty list on failure
internal suspend fun uploadMedia(
    username: String,
    password: String,
    server: String,
    pageId: Long,
    recordId: Long,
    recordIsAssigned: Boolean
): Pair<Int, List<UploadedMedia>> {
    val response = SyncStepHelper.uploadMedia(
        username,
        password,
        server,
        pageId,
        recordId,
        recordIsAssigned,
        EMApplication.getInstance().mediaFolder,
        EMApplication.getInstance().database,
    )
    // The size is read before filterNotNull, so the count includes null entries and can be larger
    // than the list's length. Any response other than Success gives -1 with an empty list.
    return when (response) {
        is UploadMediaResponse.Success -> return Pair(
            response.uploadedMedia.size, response.uploadedMedia.filterNotNull()
        )
        else -> Pair(-1, emptyList())
    }


}
