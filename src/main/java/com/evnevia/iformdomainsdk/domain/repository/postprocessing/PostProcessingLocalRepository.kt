package com.evnevia.iformdomainsdk.domain.repository.postprocessing

interface PostProcessingLocalRepository {

    suspend fun insertPostProcessingRecord(postProcessingRecord: PostProcessingRecord)

    suspend fun getPostProcessingRecordsForAction(action: String): List<PostProcessingRecord>

    suspend fun recordHasPostProcessingRecord(recordId: Long): Boolean

    suspend fun removePostProcessingRecord(postProcessingRecord: PostProcessingRecord)
}
