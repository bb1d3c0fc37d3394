/*
 * Local store for options, with lookups by key and option list plus icon byte saving.
 */
package com.evnevia.iformdomainsdk.domain.repository.optionlistoptions

import com.evnevia.iformdomainsdk.domain.repository.Save

/**
 * Save takes a pair of a Long id and its options.
 */
interface OptionLocalRepository: Save<Pair<Long, List<Option>>, Unit>{
    suspend fun isValidOption(key:String, elementId: Long): Boolean?
    suspend fun getKeySortOrderMap(optionListId:Long):Map<String, Int>?
    suspend fun saveOptionIcon(optionId: Long, byteArray: ByteArray)
}
