/*
 * Declares the data-access contract for form data: pages and their elements, data records and
 * their fields, child records, lookup records, and users with their groups. Results come back as
 * arrays, lists, maps or plain ids, and several lookups return nullable values, so callers must
 * handle a missing result. No shared state or call order is defined here; both are left to the
 * implementation.
 */
package com.dalledor.apps.iform.core.data

import java.util.Date

interface ZCDao {

    fun getPages(): Array<ZCPage>

    fun getMainPages(): Array<ZCPage>

    fun getRecordIdWithServerId(serverId: Long, pageId: Long): Long

    fun shouldDownloadRecord(serverRecordId: Long, recordPageId: Long): Boolean

    fun shouldUpdateAssignedRecord(serverRecordId: Long, pageId: Long): Boolean

    /**
     * The answer depends on both the page id and a version number, not on the page id alone.
     */
    fun shouldDownloadPage(pageId: Long, version: Int): Boolean

    fun getElementsForPage(pageId: Long): HashMap<Long, ZCElement>

    fun getUploadDataRecords(): Array<ZCDataRecord>

    fun deleteLookupsForPage(pageId: Long): Int

    fun deleteLookupsForRecordIds(recordIds: List<Long>): Int

    fun deletePagesNotAssigned(assignedPages: ArrayList<Long>)

    fun initializeAllPagesStructureStatus()

    fun getLookupRecordCountLatestModifiedDate(pageId: Long): Int

    fun getLookupRecordServerIdsLatestModifiedDate(pageId: Long): ArrayList<Long>

    fun getLatestLookupModifiedDate(pageId: Long): Date?

    fun getLookupRecordCountOlderThanLatestModifiedDate(pageId: Long): Int

    fun getLookupRecordServerIdsOlderThanLatestModifiedDate(pageId: Long): ArrayList<Long>

    /**
     * loadUser, loadPage, loadElement, loadDataRecord and loadDataField each take an object and
     * return one of the same type; whether the same instance comes back is up to the
     * implementation.
     */
    fun loadUser(user: ZCUser): ZCUser

    fun getUserIdByUserName(username: String): Long

    fun getAllGroupsForUserId(userId: Long): List<Long>

    fun getRecordIdsForPageId(pageId: Long): List<Long>

    fun loadPage(page: ZCPage): ZCPage

    fun getPageIdFromPageName(pageName: String): Long

    fun getPageIdFromRecordId(recordId: Long): Long

    fun loadElement(element: ZCElement): ZCElement

    fun getElementIdFromElementName(elementName: String, pageId: Long): Long

    fun getElementLabelFromNameAndPageId(pageId: Long, dataColumnName: String): String?

    fun getElementNameDataTypeMapFromNamesAndPageId(pageId: Long, names: Array<String>): Map<String, Int>

    fun getElementForPageByDataType(pageId: Long, dataType: Int): Array<ZCElement>

    fun getDataFieldsForRecord(recordId: Long): Array<ZCDataField>

    fun getDataFieldForRecord(recordId: Long, elementId: Long): ZCDataField?

    fun getDataFieldFromLatestRecord(pageId: Long, elementId: Long): ZCDataField?

    fun getDataFieldIdsofFieldTypeForRecordIs(fieldTypes: Array<Int>, recordId: Long): List<Long>

    fun getDownloadUrlForDataFieldMedia(dataFieldId: Long): String?

    fun getDataRecordsForPage(pageId: Long): Array<ZCDataRecord>

    fun getAllChildDataRecordsForRecord(recordId: Long): List<ZCDataRecord>

    /**
     * Each child comes back as a bare Array<Long> rather than a typed object, so callers depend on
     * the element order the implementation uses.
     */
    fun getAllChildrenForParent(recordId: Long, parentPageId: Long, parentServerId: Long): List<Array<Long>>

    /**
     * serverParentId is an Int here, while the other server ids in this interface are Long.
     */
    fun replaceServerParentId(parentId: Long, serverParentId: Int)

    fun getElementsForPageBySortOrder(pageId: Long): Array<ZCElement>

    fun getChildDataRecordsForRecord(recordId: Long, pageId: Long, elementId: Long): Array<ZCDataRecord>

    /**
     * Same query as the three-argument overload, plus an isSorted flag; the order the shorter form
     * uses is left to the implementation.
     */
    fun getChildDataRecordsForRecord(recordId: Long, pageId: Long, elementId: Long, isSorted: Boolean): Array<ZCDataRecord>

    fun hasReadyChildDataRecordForRecord(recordId: Long): Boolean

    fun loadDataRecord(dataRecord: ZCDataRecord): ZCDataRecord

    fun getReadyDataRecordCountForPage(pageId: Long): Int

    fun loadDataField(dataField: ZCDataField): ZCDataField

    /**
     * Returns element names, not ids, filtered by both page and option list.
     */
    fun getElementNamesThatUseOptionListsByPageId(pageId: Long, optionListId: Long): List<String>

}
