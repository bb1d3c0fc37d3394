/*
 * Converts API dependency records into ZCElementDependency rows. For each JSON object, the code
 * reads element_path, drops any imported-element prefix up to the last '|', and splits the rest on
 * '.' into a page name and an element name. For each OptionCountData whose pageName matches, it
 * looks up the element on that page and pairs it, as the parent, with that data's notifyElementId.
 * For example, "12|Main.total" becomes "Main.total", giving page "Main" and element "total".
 */
package com.dalledor.apps.iform.core.server

import com.google.gson.JsonArray
import com.dalledor.apps.iform.core.data.ZCElementDependency
import com.dalledor.apps.iform.core.repositories.ElementRepository

class OptionListDependencyParser(private val elementRepo: ElementRepository) {
    suspend fun parse(array: JsonArray, dataSet: Set<OptionCountData>): List<ZCElementDependency> {
        val elementDependencies = mutableListOf<ZCElementDependency>()
        for (elements in array) {
            val jsonObject = elements.asJsonObject
            val elementPath = jsonObject["element_path"].asString
            var tailElementPath = elementPath
            //check for imported elements. They have the form page_id|page_name.element_name
            //we want to just make sure we get the page_name.element_name part
            //if we see | then trim including that '|'
            val pipeIndex = tailElementPath.lastIndexOf("|")
            if(pipeIndex > -1) {
                tailElementPath = tailElementPath.substring(pipeIndex + 1)
            }
            //split the path
            val split = tailElementPath.split(".")
            val pageName = split[0]
            for (data in dataSet) {
                if (data.pageName == pageName) {
                    // If the element is not found on this page, only this data entry is skipped.
                    val elementId = elementRepo.getElementIdFromElementName(split[1], data.pageId) ?: continue
                    elementDependencies.add(
                        ZCElementDependency(
                            parentId = elementId,
                            notifyId = data.notifyElementId
                        )
                    )
                }
            }
        }
        return elementDependencies
    }
}
