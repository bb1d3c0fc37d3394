/*
 * Builds a JSON object of auto-fill values for a lookup element. It reads the lookup's configured
 * column names, finds the matching elements on the named target page, builds a lookup query on the
 * main dispatcher, and turns that query into a temp table. The record id read from that table is
 * loaded, and its server id plus a display value for each matched element go into the JSON. A
 * missing page, a key of -1 or lower, or a missing record returns the object as built so far.
 */
package com.dalledor.apps.iform.core.lookup

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.dalledor.apps.iform.core.LookupHelper
import com.dalledor.apps.iform.core.data.ZCDataRecord
import com.dalledor.apps.iform.core.data.ZCElement
import com.dalledor.apps.iform.core.datasource.LookupQuery
import com.dalledor.apps.iform.core.repositories.RepositoriesHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AutoFilter(
    val lookupElement: ZCElement,
    val lookupHelper: LookupHelper,
    val repositoryHolder: RepositoriesHolder,
) {
    suspend fun filter(): JsonObject {
        val autoFillFields = JsonObject()
        // Each entry of this array is read with asString and compared to element names.
        val mappings = Gson().fromJson(lookupElement.smartTblSearchCol, JsonArray::class.java)
        val targetPageName = lookupElement.smartTblSearch!!
        val targetPage = repositoryHolder.pageRepository.getPageFromName(targetPageName) ?: return autoFillFields
        if (targetPage.primaryKey <= -1) {
            return autoFillFields
        }
        val targetElements = repositoryHolder.elementRepository.getElementsForPage(targetPage.primaryKey)
        val elementIdNameMap = mutableMapOf<Long, String>()
        val filterElements = mutableListOf<ZCElement>()
        val sourceColumnNames = mutableListOf<String>()
        
        // Every target element goes into the id-to-name map, but only elements named in the
        // mappings are used as filters.
        targetElements.forEach { elem ->
            elementIdNameMap[elem.primaryKey] = elem.name
            // A name repeated in the mappings adds the element again; the later addProperty
            // overwrites the earlier value under the same key.
            mappings.forEach { mapping ->
                if (mapping.asString == elem.name) {
                    filterElements.add(elem)
                    sourceColumnNames.add(elem.name)
                }
            }
        }
        
        // The lookup query is built on the main thread
        var query: LookupQuery? = null
        // The query is assigned to the captured var here, and the !! below relies on it being set.
        withContext(Dispatchers.Main) {
            query = lookupHelper.buildLookupQuery(
                lookupElement.primaryKey,
                elementIdNameMap,
                sourceColumnNames,
                targetPage.primaryKey,
                lookupElement.dynamicAttributesMap
            )
        }
        val tempTableName = query!!.tempTableName
        // The table is dropped first so that creating one with the same name starts from a fresh
        // table.
        repositoryHolder.lookupDataRepository.dropTempTable(tempTableName)
        repositoryHolder.lookupDataRepository.createTempTable(query!!.buildTempLookupTableStatement())
        val firstRecordId = repositoryHolder.lookupDataRepository.getSingleFilteredRecordId(tempTableName)
            .toLong()
        if (firstRecordId <= -1) {
            return autoFillFields
        }

        val record: ZCDataRecord = repositoryHolder.recordRepository.getRecord(firstRecordId)
            ?: return autoFillFields

        autoFillFields.addProperty("server_record_id", record.serverId)

        val dataFields = repositoryHolder.dataFieldRepository.getDataFieldsForRecord(firstRecordId)

        filterElements.forEach {
            val key = it.name
            // The first data field whose element id matches is used.
            val dataField = dataFields.find { field ->
                field.elementId == it.primaryKey
            }
            if (dataField != null) {
                autoFillFields.addProperty(
                    key,
                    it.getDisplayData(
                        dataField.value,
                        it.shouldHideTyping(),
                        it.dynamicAttributesMap
                    )
                )
            } else {
                // The null keeps the element's name present as a key even when the record has no
                // value for it.
                autoFillFields.add(key, JsonNull.INSTANCE)
            }
        }

        return autoFillFields
    }

}
