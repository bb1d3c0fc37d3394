/*
 * Local storage contract for elements: saves a Long paired with an element list through Save,
 * stores attachment links and label icon bytes, and looks up elements by name.
 */
package com.evnevia.iformdomainsdk.domain.repository.element

import com.evnevia.iformdomainsdk.domain.repository.Save
import kotlin.Pair
import kotlin.Triple

interface ElementLocalRepository : Save<Pair<Long, List<Element>>, Unit> {
    suspend fun saveAttachmentLocalLink(elementId: Long, localLink: String)
    suspend fun saveLabelIcon(elementId: Long, byteArray: ByteArray)
    suspend fun getIdDataTypeFromNamePageId(elementName: String, pageId: Long): Triple<Long, Int, String>?
}
