package com.evnevia.iformdomainsdk.domain.repository.media.upload

import com.google.gson.JsonObject
import com.evnevia.iformdomainsdk.domain.DeleteMediaParams
import com.evnevia.iformdomainsdk.domain.MediaUploadParams
import com.evnevia.iformdomainsdk.domain.repository.ApiResponse
import com.evnevia.iformdomainsdk.domain.repository.Delete
import com.evnevia.iformdomainsdk.domain.repository.Update

/** update uploads one file, delete removes uploaded files by URL. */
interface MediaOnlineRepository : Delete<DeleteMediaParams, ApiResponse<List<JsonObject>>>,
    Update<MediaUploadParams, ApiResponse<JsonObject>>
