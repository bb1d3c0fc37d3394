/*
 * Off the main thread, turns printer field descriptions into a map from field number to text. It
 * matches each field name to a page element and reads that element's value by its primary key.
 */
package com.dalledor.apps.iform.core.zebraprinting

import com.zebra.sdk.printer.FieldDescriptionData
import com.dalledor.apps.iform.core.data.ZCElement
import com.dalledor.apps.iform.core.interfaces.DataMapper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ZebraDataMapper(
    private val elementsOnPage: List<ZCElement>,
    private val data: Map<Long, Any?>,
    private val zebraMapping: Array<FieldDescriptionData>?,
) : DataMapper<Map<Int, String>> {

    override suspend fun map(): Map<Int, String> = withContext(Dispatchers.Default) {
        mutableMapOf<Int, String>().apply {
            zebraMapping?.forEach { fieldNumber ->
                val element = elementsOnPage.find { elementOnPage ->
                    elementOnPage.name == fieldNumber.fieldName
                }
                // Fields with no matching element are left out of the map. A matched element with
                // no data, or null data, gives an empty string.
                element?.let { element ->
                    put(fieldNumber.fieldNumber, data[element.primaryKey]?.toString() ?: "")
                }
            }
        }
    }
}
