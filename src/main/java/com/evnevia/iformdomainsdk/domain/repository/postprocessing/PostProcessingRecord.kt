package com.evnevia.iformdomainsdk.domain.repository.postprocessing

data class PostProcessingRecord(
    val dataRecordId: Long,
    val action: String
) {

    companion object {
        const val RECORD_ID = "RECORD_ID"
        const val ACTION = "ACTION"
        var ACTION_REMOVE = "REMOVE"
        var ACTION_REQUIRES_SERVER_POST_PROCESSING = "SERVER_POST_PROCESSING"
    }

}
