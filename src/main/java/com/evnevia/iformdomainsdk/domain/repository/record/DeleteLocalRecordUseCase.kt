package com.evnevia.iformdomainsdk.domain.repository.record

import android.content.Context

import com.evnevia.iformdomainsdk.data.Iform
import com.evnevia.iformdomainsdk.data.repositoryimplementations.media.MediaFileSystemRepository
import com.evnevia.iformdomainsdk.domain.repository.UseCase
import com.evnevia.iformdomainsdk.domain.repository.datafield.DatafieldLocalRepository
import com.evnevia.iformdomainsdk.domain.repository.postprocessing.PostProcessingLocalRepository

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Delete a record from the local database
 */
class DeleteLocalRecordUseCase(
    private val recordLocalRepository: RecordLocalRepository,
    private val datafieldLocalRepository: DatafieldLocalRepository,
    private val postProcessingLocalRepository: PostProcessingLocalRepository,
    private val mediaLocalRepository: MediaFileSystemRepository,
    private val packageName: String,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : UseCase<Long, Unit> {

    private val TAG = "DeleteLocalRecord"

    /*
     * Nothing is deleted while the record still has a post-processing record.
     * 1. Delete timer started at value
     * 2. Delete the files and blobs of media datafields for this record
     * 3. Delete datafields for this record
     * 4. Delete child records
     * 5. Delete the record
     */
    override suspend fun execute(params: Long) {
        return withContext(ioDispatcher) {

            if (postProcessingLocalRepository.recordHasPostProcessingRecord(params)) {
                return@withContext
            }

            // Delete timer
            Iform.context!!.getSharedPreferences(packageName + ".preference_file_timers", Context.MODE_PRIVATE)
                .edit()
                .remove(params.toString())
                .apply()

            val datafieldsForThisRecord =
                datafieldLocalRepository.getDatafieldIdsForMediaTypes(params)

            for (datafieldsRecord in datafieldsForThisRecord) {

                // Delete the blob (file)
                mediaLocalRepository.deleteFile(datafieldsRecord.first)

                // Delete the media record from the dataField table
                datafieldLocalRepository.deleteBlob(datafieldsRecord.first)
            }

            datafieldLocalRepository.deleteDatafields(params)

            // Delete all child records
            val childRecords = recordLocalRepository.getAllChildRecordIds(params)
            for (childId in childRecords) {
                execute(childId)
            }
            recordLocalRepository.delete(params)
        }
    }
}
