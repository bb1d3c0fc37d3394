package com.dalledor.apps.iform.core.data

import android.content.ContentValues
import com.dalledor.apps.iform.core.EMApplication
import com.dalledor.apps.iform.core.util.Util
import org.apache.commons.lang3.StringUtils
import java.util.Arrays
import java.util.Date

/**
 * Data query helper class
 */
class ZCDaoImpl : ZCDao {

    /**
     * These names are used by the query() calls. The rawQuery strings spell the table names
     * inline, so a rename has to change both.
     */
    val ZCELEMENT = "ZCElement"
    val ZCDATAFIELD = "ZCDataField"
    val ZCDATARECORD = "ZCDataRecord"
    val ZCDATAFIELDBLOB = "ZCDataFieldBlob"
    val ZCPAGE = "ZCPage"
    val ZCUSERGROUP = "ZCUserGroup"

    /**
     * Function will get child data records for data record, in a depth-first way
     * @param recordId Id of the record to query
     * @return list of all data records below provided record
     */
    override fun getAllChildDataRecordsForRecord(recordId : Long) : List<ZCDataRecord> {

        val dataRecords = ArrayList<ZCDataRecord>()

        // Ids of zero or less return an empty list without a query. This also stops the recursion
        // when a child id is not positive.
        if (recordId > 0) {
            val db = EMApplication.getInstance().database

            // Recursion goes depth first. Each child is added before its own descendants, so a
            // parent always precedes its subtree in the result. The parent's cursor stays open
            // while the subtree is read, and the PARENT_ID links must form a tree.
            val cursor = db.rawQuery("SELECT ID FROM ZCDataRecord WHERE PARENT_ID=? ", arrayOf(recordId.toString()))

            var index = 0

            try {
                while (cursor.moveToNext()) {
                    val id = cursor.getLong(0)

                    val childDataRecord = ZCDataRecord(id)
                    dataRecords.add(childDataRecord)
                    val grandChildren = getAllChildDataRecordsForRecord(id)
                    dataRecords.addAll(grandChildren)
                    // The index is the child's position among the direct children of this parent
                    // only. Descendants get their own indexes inside the recursive call.
                    childDataRecord.setmInternalIndex(index)
                    index++
                }
            } finally {
                cursor.close()
            }
        }
        return dataRecords
    }

    /**
     * Function will get list of arrays of all children of parent in tree order.
     * Array will hold serverId of child, page id of child, 0, parent page id, parent server id
     * @param recordId Id of local record
     * @param parentPageId Page ID of parent
     * @param parentServerId Server Id of parent
     * @return list of arrays (described above) of children of record.
     */
    override fun getAllChildrenForParent(recordId : Long, parentPageId : Long, parentServerId : Long): List<Array<Long>> {

        val result = ArrayList<Array<Long>>()

            val dataRecordColumns = arrayOf("ID", "SERVER_ID", "PAGE_ID")
            val dataRecordWhere = "PARENT_ID=?"
            val dataRecordWhereArgs = arrayOf(recordId.toString())

            val childCursor = EMApplication.getInstance().database.query(ZCDATARECORD, dataRecordColumns, dataRecordWhere, dataRecordWhereArgs, null, null, null)

        try {
            while (childCursor.moveToNext()) {
                val localId = childCursor.getLong(childCursor.getColumnIndex("ID"))
                val serverId = childCursor.getLong(childCursor.getColumnIndex("SERVER_ID"))
                val pageId = childCursor.getLong(childCursor.getColumnIndex("PAGE_ID"))
                // The third slot is always 0. The last two slots are the parent ids given at the
                // top call. They are passed down unchanged, so every descendant reports the
                // top-level parent, not its direct parent.
                result.add(arrayOf(serverId, pageId ,0L, parentPageId, parentServerId))
                // Unlike getAllChildDataRecordsForRecord, there is no check for a positive id
                // before recursing.
                val grandChildren = getAllChildrenForParent(localId, parentPageId, parentServerId)
                result.addAll(grandChildren)
            }
            } finally {
                childCursor.close()
            }
        return result
    }

    /**
     * Get all groups that a user belongs to
     * @param userId user id
     * @return list of child groups ids
     */
    override fun getAllGroupsForUserId(userId: Long): List<Long> {
        val columns = arrayOf("GROUP_ID")
        val where = "USER_ID=?"
        val whereArgs = arrayOf(userId.toString())

        val cursor = EMApplication.getInstance().database
                .query(ZCUSERGROUP,
                        columns,
                        where,
                        whereArgs,
                        null,
                        null,
                        null)
        val groups = ArrayList<Long>()
        try {
            while (cursor.moveToNext()) {
                groups.add(cursor.getLong(cursor.getColumnIndex("GROUP_ID")))
            }
        } finally {
            cursor.close()
        }
    return groups
    }

    /**
     * Get list of data records for a data record. Results are sorted in
     * order of the records
     * @param recordId : Id of data record
     * @param pageId : Id of the page of the children records
     * @param elementId : Id of the parent element of the children records
     * @return array of child records
     */
    override fun getChildDataRecordsForRecord(recordId : Long, pageId: Long, elementId : Long): Array<ZCDataRecord> {
        return getChildDataRecordsForRecord(recordId, pageId, elementId, true)
    }

    /**
     * Get data field model object for element belonging to record
     * @param recordId : local id the for the record
     * @param elementId : local id of the element
     * @return data field object
     */
    override fun getDataFieldForRecord(recordId : Long, elementId : Long) : ZCDataField? {

        val db = EMApplication.getInstance().database
        val columns = arrayOf("ID")
        val where = "RECORD_ID=? AND ELEMENT_ID=?"
        val whereArgs = arrayOf(recordId.toString(), elementId.toString())

        val cursor = db.query(ZCDATAFIELD, columns, where, whereArgs, null, null, null)

        try {
            // If several fields share the record and element, the first row returned is used.
            if (cursor.moveToFirst()) {
                val id = cursor.getLong(0)
                return ZCDataField(id)
            }
        } finally {
            cursor.close()
        }

        return null
    }

    /**
     * Get data field from the latest record for a page
     * @param pageId : local Id of the page
     * @param elementId : local Id of element
     * @return data field
     */
    override fun getDataFieldFromLatestRecord(pageId: Long, elementId: Long): ZCDataField? {
        val db = EMApplication.getInstance().database
        val columnsDataRecord = arrayOf("MAX(ID)")
        val whereDataRecord = "PAGE_ID=?"
        val whereArgsDataRecord = arrayOf(pageId.toString())

        // MAX(ID) is grouped by PAGE_ID. A page with no records then gives no row at all, the id
        // stays 0, and null is returned. Latest means highest local id. Lookup and child records
        // are not filtered out.
        val cursorDataRecord = db.query(ZCDATARECORD, columnsDataRecord, whereDataRecord, whereArgsDataRecord, "PAGE_ID", null, null)
        var idDataRecord : Long = 0

        try {
            if (cursorDataRecord.moveToFirst()) {
                idDataRecord = cursorDataRecord.getLong(0)
            }
        } finally {
            cursorDataRecord.close()
        }

        if (idDataRecord > 0) {
            return getDataFieldForRecord(idDataRecord, elementId)
        }

        return null
    }

    /**
     * Get the data field ids of multiple types from data record
     * @param fieldTypes : filter array of data types (int)
     * @param recordId ; ID of the record
     * @return list of IDs of the data fields that match the filter
     */
    override fun getDataFieldIdsofFieldTypeForRecordIs(fieldTypes: Array<Int>, recordId: Long): List<Long> {

        val results = ArrayList<Long>()
        val db = EMApplication.getInstance().database

        // Field types go straight into the IN list instead of through placeholders, as they are
        // integers. For example, [1, 5] gives "FIELD_TYPE IN (1,5) AND RECORD_ID=?".
        val filters = StringUtils.join(fieldTypes, ",")
        val columns = arrayOf("ID")
        val where = "FIELD_TYPE IN ("+filters+") AND RECORD_ID=?"
        val whereArgs = arrayOf(recordId.toString())

        val cursor = db.query(ZCDATAFIELD, columns, where, whereArgs, null, null, null)

        try {
            while (cursor.moveToNext()) {
                results.add(cursor.getLong(cursor.getColumnIndex("ID")))
            }
        } finally {
            cursor.close()
        }
        return results
    }


    /**
     * Get list of data fields for record
     * @param recordId : the Id of the data record
     * @return list of data fields
     */
    override fun getDataFieldsForRecord(recordId : Long) : Array<ZCDataField> {

        val dataFields = ArrayList<ZCDataField>()
        val db = EMApplication.getInstance().database

        val columns = arrayOf("ID")
        val where = "RECORD_ID=?"
        val whereArgs = arrayOf(recordId.toString())

        val cursor = db.query(ZCDATAFIELD, columns, where, whereArgs, null, null, null)

        try {
            while (cursor.moveToNext()) {
                val id = cursor.getLong(0)

                dataFields.add(ZCDataField(id))
            }
        } finally {
            cursor.close()
        }
        return dataFields.toTypedArray()
    }

    /**
     * Get all data records for the page
     * @param pageId : the Id of the page
     * @return list of data recods
     */
    override fun getDataRecordsForPage(pageId : Long) : Array<ZCDataRecord> {

        val dataRecords = ArrayList<ZCDataRecord>()
        val page = loadPage(ZCPage(pageId))
        val db = EMApplication.getInstance().database

        val columns = arrayOf("ID")
        // Only top-level records are returned. Lookup records are excluded, with a NULL IS_LOOKUP
        // counted as not a lookup.
        val where = "PARENT_ID=0 AND PAGE_ID=? AND (IS_LOOKUP IS NULL OR IS_LOOKUP = 0)"
        val whereArgs = arrayOf(pageId.toString())

        val cursor = db.query(ZCDATARECORD, columns, where, whereArgs, null, null, null)

        var index = 0

        try {
            while (cursor.moveToNext()) {
                val id = cursor.getLong(0)

                val record = ZCDataRecord(id)
                // All records share the one page object loaded above.
                record.setPage(page)
                // The index follows cursor order and is set before sorting. After Arrays.sort,
                // which uses ZCDataRecord's own ordering, it may not match the record's position
                // in the result.
                record.setmInternalIndex(index)
                index++
                dataRecords.add(record)
            }

        } finally {
            cursor.close()
        }


        val dataRecordArray = dataRecords.toTypedArray()
        Arrays.sort(dataRecordArray)
        return dataRecordArray
    }

    /**
     * Get media download url for data field
     * @param dataFieldId : local Id of the data field
     * @return url to download media
     */
    override fun getDownloadUrlForDataFieldMedia(dataFieldId: Long): String? {

        val db = EMApplication.getInstance().database

        val mediaColumns = arrayOf("DOWNLOAD_URL")
        val mediaWhere = "DATA_FIELD_ID=?"
        val mediaWhereArgs = arrayOf(dataFieldId.toString())

        val mediaCursor = db.query(ZCDATAFIELDBLOB, mediaColumns, mediaWhere, mediaWhereArgs, null, null, null)

        try {
            if (mediaCursor.moveToFirst()) {
                // The first blob row for the field is used. A NULL DOWNLOAD_URL comes back as
                // null, just like a missing row.
                return mediaCursor.getString(mediaCursor.getColumnIndex("DOWNLOAD_URL"))
            }
        } finally {
            mediaCursor.close()
        }

        return null
    }

    /**
     * Get elements from page given element type
     * @param pageId : local id of the page
     * @param dataType : data type to filter
     * @return list of elements
     */
    override fun getElementForPageByDataType(pageId: Long, dataType: Int): Array<ZCElement> {

        val db = EMApplication.getInstance().database

        // SORT_ORDER is cast so it sorts numerically. For example, "10" sorts after "9" rather
        // than before "2". A NULL IS_DISABLED counts as enabled. internalIndex is the element's
        // position in this sorted result.
        val cursor = db.rawQuery("SELECT ID FROM ZCElement WHERE (IS_DISABLED IS NULL OR IS_DISABLED<>1) AND PAGE_ID=? AND DATA_TYPE=? ORDER BY CAST(SORT_ORDER as INTEGER)", arrayOf(pageId.toString(), dataType.toString()))
        try {
            val elements = ArrayList<ZCElement>()

            var index = 0

            while (cursor.moveToNext()) {
                val id = cursor.getLong(0)
                val recordElement = ZCElement(id)
                recordElement.internalIndex = index
                index++
                elements.add(recordElement)
            }

            return elements.toTypedArray()
        } finally {
            cursor.close()
        }
    }

    /**
     * Get element local id from element name
     * @param elementName: name of the element
     * @param pageId : local Id of the page
     * @return local Id of the element. If 0, not found
     */
    override fun getElementIdFromElementName(elementName: String, pageId: Long): Long {

        val database = EMApplication.getInstance().database

        val cursor = database.rawQuery("SELECT ID FROM ZCElement WHERE NAME=? AND PAGE_ID=?", arrayOf(elementName, pageId.toString()))

        try {
            // If the name occurs more than once on the page, the first row returned wins. 0 means
            // not found.
            if (cursor.moveToFirst()) {
                return cursor.getLong(0)
            }
        } finally {
            cursor.close()
        }
        return 0
    }

    /**
     * Get element label form data column name on page
     * @param pageId : local Id of the page
     * @param dataColumnName : name of the data column
     */
    override fun getElementLabelFromNameAndPageId(pageId: Long, dataColumnName: String): String? {

        val db = EMApplication.getInstance().database

        val columns = arrayOf("LABEL")
        val where = "PAGE_ID=? AND NAME=?"
        val whereArgs = arrayOf(pageId.toString(), dataColumnName)

        val cursor = db.query(ZCELEMENT, columns, where, whereArgs, null, null, null)

        var result : String? = null

        try {
            // A label is returned only when exactly one element matches. A duplicate name on the
            // page gives null, the same as no match.
            if (cursor.count == 1 && cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex("LABEL"))
            }
        } finally {
            cursor.close()
        }
        return result
    }

    /**
     * For a list of element names, get a map of their data types
     * @param pageId : local Id of the page
     * @param names : names of data column
     * @return Map from column name to data type
     */
    override fun getElementNameDataTypeMapFromNamesAndPageId(pageId: Long, names: Array<String>): Map<String, Int> {

        val result = HashMap<String, Int>()
        val db = EMApplication.getInstance().database

        val columns = arrayOf("DATA_TYPE")

        for (dataColumnName in names) {

            val where = "PAGE_ID=? AND NAME=?"
            val whereArgs = arrayOf(pageId.toString(), dataColumnName)

            val cursor = db.query(ZCELEMENT, columns, where, whereArgs, null, null, null)

            try {
                // Names with no match, or with more than one, are left out of the map. One query
                // runs per name.
                if (cursor.count == 1 && cursor.moveToFirst()) {
                    val dataType = cursor.getInt(cursor.getColumnIndex("DATA_TYPE"))
                    result.put(dataColumnName, dataType)
                }
            } finally {
                cursor.close()
            }
        }

        return result
    }

    /**
     * Get element that hold option list id. For filtering and searching
     * @param pageId : id of page
     * @param optionListId : id of option list
     * @return list of element names
     */
    override fun getElementNamesThatUseOptionListsByPageId(pageId: Long, optionListId: Long): List<String> {

        val db = EMApplication.getInstance().database

        val columns = arrayOf("NAME")

        val where = "PAGE_ID=? AND OPTION_LIST_ID=?"
        val whereArgs = arrayOf(pageId.toString(), optionListId.toString())

        val cursor = db.query(ZCELEMENT, columns, where, whereArgs, null, null, null)
        var results = ArrayList<String>()


        try {
            while (cursor.moveToNext()) {
                val elementName = cursor.getString(cursor.getColumnIndex("NAME"))
                results.add(elementName)
            }
        } finally {
            cursor.close()
        }

        return results

    }

    /**
     * Get elements on one page
     * @param pageId : local Id of the page
     * @return Map from local Id (key) to element
     */
    override fun getElementsForPage(pageId: Long): HashMap<Long, ZCElement> {

        val pageElements = getElementsForPageBySortOrder(pageId)
        // A LinkedHashMap keeps the sort order from getElementsForPageBySortOrder when callers
        // iterate, even though the declared type is HashMap.
        val mapping = LinkedHashMap<Long, ZCElement>(pageElements.size)
        for (element in pageElements) {
            mapping.put(element.getPrimaryKey(), element)
        }
        return mapping
    }

    /**
     * Get elements on one page
     * @param pageId : local Id of the page
     * @return list of elements
     */
    override fun getElementsForPageBySortOrder(pageId: Long): Array<ZCElement> {

        val db = EMApplication.getInstance().database

        // Ordering and the disabled filter match getElementForPageByDataType, so internalIndex
        // means the same thing in both.
        val cursor = db.rawQuery("SELECT ID FROM ZCElement WHERE (IS_DISABLED IS NULL OR IS_DISABLED<>1) AND PAGE_ID=? ORDER BY CAST(SORT_ORDER as INTEGER)", arrayOf(pageId.toString()))
        try {
            val pageElements = ArrayList<ZCElement>()

            var index = 0

            while (cursor.moveToNext()) {
                val id = cursor.getLong(0)
                val recordElement = ZCElement(id)
                recordElement.internalIndex = index
                index++
                pageElements.add(recordElement)
            }

            return pageElements.toTypedArray()
        } finally {
            cursor.close()
        }
    }

    /**
     * Get latest modified date time for a lookup record
     * @param pageId : Id of the lookup page
     */
    override fun getLatestLookupModifiedDate(pageId: Long): Date? {

        val db = EMApplication.getInstance().database
        // An aggregate with no GROUP BY always yields exactly one row. An empty page therefore
        // still reaches the conversion below, with a NULL maximum, rather than returning null.
        val query = "SELECT MAX(MODIFIED_DATE) FROM ZCDataRecord WHERE PAGE_ID=? AND IS_LOOKUP=1 "
        val args = arrayOf(pageId.toString())
        val cursor = db.rawQuery(query, args)
        try {
            if (cursor.moveToFirst()) {
                val maxModified = cursor.getLong(0)
                // MODIFIED_DATE is stored in seconds. For example, 86400 becomes 86,400,000 ms.
                return Date(maxModified*1000) //convert seconds to milliseconds and convert to date
            }
        } finally {
            cursor.close()
        }

        return null
    }

    override fun getLookupRecordCountLatestModifiedDate(pageId: Long): Int {
        val db = EMApplication.getInstance().database
        // This counts the lookup records that share the newest MODIFIED_DATE. If several were
        // written in the same second, all of them are counted. If the page has no lookups, the
        // subquery is NULL, the comparison never matches, and the count is 0.
        val query = "SELECT COUNT(ID) FROM ZCDataRecord WHERE PAGE_ID=? AND IS_LOOKUP=1 AND MODIFIED_DATE = (SELECT MAX(MODIFIED_DATE) FROM ZCDataRecord WHERE PAGE_ID=? AND IS_LOOKUP=1)"
        // The page id is bound twice because the outer query and the subquery each have a
        // placeholder.
        val args = arrayOf(pageId.toString(), pageId.toString())
        val cursor = db.rawQuery(query, args)
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0)
            }
        } finally {
            cursor.close()
        }

        return 0
    }

    override fun getLookupRecordCountOlderThanLatestModifiedDate(pageId: Long): Int {
        val db = EMApplication.getInstance().database
        // This uses a strict less-than, so records tied at the newest date are excluded. Together
        // with the count above, it covers every lookup record that has a MODIFIED_DATE.
        val query = "SELECT COUNT(ID) FROM ZCDataRecord WHERE PAGE_ID=? AND IS_LOOKUP=1 AND MODIFIED_DATE < (SELECT MAX(MODIFIED_DATE) FROM ZCDataRecord WHERE PAGE_ID=? AND IS_LOOKUP=1)"
        val args = arrayOf(pageId.toString(), pageId.toString())
        val cursor = db.rawQuery(query, args)
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0)
            }
        } finally {
            cursor.close()
        }

        return 0
    }


    override fun getLookupRecordServerIdsLatestModifiedDate(pageId: Long): ArrayList<Long> {

        val db = EMApplication.getInstance().database
        // This returns server ids for the newest batch by the same rule as
        // getLookupRecordCountLatestModifiedDate. It is empty when the page has no lookups.
        val query = "SELECT SERVER_ID FROM ZCDataRecord WHERE PAGE_ID=? AND IS_LOOKUP=1 AND MODIFIED_DATE = (SELECT MAX(MODIFIED_DATE) FROM ZCDataRecord WHERE PAGE_ID=? AND IS_LOOKUP=1)"
        val args = arrayOf(pageId.toString(), pageId.toString())
        val cursor = db.rawQuery(query, args)
        val result = ArrayList<Long>()
        try {
            while (cursor.moveToNext()) {
                result.add(cursor.getLong(0))
            }
        } finally {
            cursor.close()
        }

        return result
    }

    override fun getLookupRecordServerIdsOlderThanLatestModifiedDate(pageId: Long): ArrayList<Long> {
        val db = EMApplication.getInstance().database
        // This returns server ids strictly older than the newest batch. It is empty when there are
        // no lookups or when they all share one date.
        val query = "SELECT SERVER_ID FROM ZCDataRecord WHERE PAGE_ID=? AND IS_LOOKUP=1 AND MODIFIED_DATE < (SELECT MAX(MODIFIED_DATE) FROM ZCDataRecord WHERE PAGE_ID=? AND IS_LOOKUP=1)"
        val args = arrayOf(pageId.toString(), pageId.toString())
        val cursor = db.rawQuery(query, args)
        val result = ArrayList<Long>()
        try {
            while (cursor.moveToNext()) {
                result.add(cursor.getLong(0))
            }
        } finally {
            cursor.close()
        }

        return result
    }

    /**
     * Query for main pages (not sub pages)
     * @return list of pages
     */
    override fun getMainPages(): Array<ZCPage> {

        val db = EMApplication.getInstance().database
        val pages = ArrayList<ZCPage>()

        // SORT_ORDER is not cast here, so it orders by the stored value, unlike the integer cast
        // used for elements. Pages with a NULL IS_SUB are excluded.
        val cursor = db.rawQuery("SELECT ID FROM ZCPage WHERE IS_SUB=0 ORDER BY SORT_ORDER", null)

        try {

            pages.ensureCapacity(cursor.count)

            while (cursor.moveToNext()) {
                val id = cursor.getLong(0)
                val page = ZCPage(id)
                pages.add(page)
            }
        } finally {
            cursor.close()
        }

        return pages.toTypedArray()
    }

    /**
     * Get page id from page name (page name should be unique)
     * @param  pageName : name of page
     * @return id of page or 0
     */
    override fun getPageIdFromPageName(pageName: String): Long {

        val db = EMApplication.getInstance().database

        val cursor = db.rawQuery("SELECT ID FROM ZCPage where NAME=?", arrayOf(pageName))

        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0)
            }
        } finally {
            cursor.close()
        }

        return 0
    }

    /**
     * Get page id from record id
     * @param  recordId : dataRecord id
     * @return pageId id or -1
     */
    override fun getPageIdFromRecordId(recordId: Long): Long {

        val db = EMApplication.getInstance().database
        val columns = arrayOf("PAGE_ID")
        val where = "ID=?"
        val whereArgs = arrayOf(recordId.toString())

        val cursor = db.query(ZCDATARECORD, columns, where, whereArgs, null, null, null)

        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(cursor.getColumnIndex("PAGE_ID"))
            }
        } finally {
            cursor.close()
        }
        // -1 is the not-found value here, while most other id lookups in this class use 0.
        return -1
    }

    /**
     * Delete lookup records and their fields
     *
     */
    override fun deleteLookupsForPage(pageId: Long) : Int{
        val db = EMApplication.getInstance().database

        // Every field and record row with this PAGE_ID is removed, whatever its IS_LOOKUP value.
        // Fields are deleted first. Only the record count is returned.
        val whereClause = "PAGE_ID=?"
        val whereArgs = arrayOf(pageId.toString())
        db.delete(ZCDATAFIELD, whereClause, whereArgs)
        return db.delete(ZCDATARECORD, whereClause, whereArgs)
    }

    /**
     * Delete lookup records with the given ids and their fields
     * @param recordIds : local ids of the records
     * @return number of deleted records
     */
    override fun deleteLookupsForRecordIds(recordIds: List<Long>) : Int {
        val db = EMApplication.getInstance().database

        // Ids are joined into the IN list, e.g. [4, 9] gives "ID IN (4,9)". Fields go first so no
        // field rows outlive their record. The returned count covers records only.
        val ids = StringUtils.join(recordIds, ",")
        db.delete(ZCDATAFIELD, "RECORD_ID IN (" + ids + ")", null)
        return db.delete(ZCDATARECORD, "ID IN (" + ids + ")", null)
    }

    /**
     * Delete all pages whose id is not in the assigned list
     * @param assignedPages : local ids of the assigned pages
     */
    override fun deletePagesNotAssigned(assignedPages: ArrayList<Long>) {
        // A page is deleted unless its primary key is in assignedPages. An empty list deletes
        // every page.
        for (page in getPages()) {
            if (!assignedPages.contains(page.getPrimaryKey())) {
                page.deleteFromDatabase()
            }
        }
    }




    /**
     * Query for pages
     * @return list of pages
     */
    override fun getPages(): Array<ZCPage> {

        val db = EMApplication.getInstance().database
        val pages = ArrayList<ZCPage>()

        // Unlike getMainPages, this includes sub pages.
        val cursor = db.rawQuery("SELECT ID FROM ZCPage ORDER BY SORT_ORDER", null)



        try {

            pages.ensureCapacity(cursor.count)

            while (cursor.moveToNext()) {
                val id = cursor.getLong(0)
                val page = ZCPage(id)
                pages.add(page)
            }
        } finally {
            cursor.close()
        }

        return pages.toTypedArray()
    }


    /**
     * Get count of ready data records for page
     * @param pageId : Id of the page
     * @return count of ready records
     */
    override fun getReadyDataRecordCountForPage(pageId: Long): Int {

        val db = EMApplication.getInstance().database


        // Ready uses the same criteria as the first query in getUploadDataRecords: top level, not
        // a draft, and UPLOADSTATUS below 100 or NULL.
        val query = "SELECT COUNT(ID) FROM ZCDataRecord WHERE PARENT_ID=0 AND PAGE_ID=? AND " +
                "(UPLOADSTATUS < 100 OR UPLOADSTATUS IS NULL) AND IS_DRAFT=0"
        val cursor = db.rawQuery(query, arrayOf(pageId.toString()))
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0)
            }
        } finally {
            cursor.close()
        }
        return 0
    }

    /**
     * Get dataRecord record match given serverId and pageId
     * @param serverId : server id of the server record
     * @param pageId : local id of the page
     * @return local id of the record or 0
     */
    override fun getRecordIdWithServerId(serverId: Long, pageId: Long): Long {

        val db = EMApplication.getInstance().database
        val query = "SELECT ID FROM ZCDataRecord WHERE PAGE_ID=? AND SERVER_ID=?"
        val args = arrayOf(pageId.toString(), serverId.toString())

        val cursor = db.rawQuery(query, args)
        try {
        if (cursor.moveToFirst()) {
            return cursor.getLong(0)
        }
        } finally {
         cursor.close()
         }
        return 0

    }

    override fun getRecordIdsForPageId(pageId: Long): List<Long> {

        val db = EMApplication.getInstance().database

        val where = "PAGE_ID=?"
        val whereArgs = arrayOf(pageId.toString())
        val columns = arrayOf("ID")

        val resultArray = ArrayList<Long>()

        val cursor = db.query(ZCDATARECORD, columns, where, whereArgs, null, null, null)

        try {
            while (cursor.moveToNext()) {
                resultArray.add(cursor.getLong(cursor.getColumnIndex("ID")))
            }
        } finally {
            cursor.close()
        }

        return resultArray
    }

    /**
     * Query for records pending upload
     *
     * @return list of records
     */
    override fun getUploadDataRecords(): Array<ZCDataRecord> {

        val dataRecords = ArrayList<ZCDataRecord>()

        val db = EMApplication.getInstance().database

        // A record qualifies here when it is top level, not a draft, and has UPLOADSTATUS below
        // 100 or NULL. Each one is followed by its whole subtree, whatever the children's own
        // status is. PARENT_ID is selected but never read.
        val cursor = db.rawQuery("SELECT ID, PARENT_ID FROM ZCDataRecord WHERE PARENT_ID=0 AND (UPLOADSTATUS < 100 OR UPLOADSTATUS IS NULL) AND IS_DRAFT=0", null)

        try {

            while (cursor.moveToNext()) {

                val recordId = cursor.getLong(0)

                val headDataRecord = ZCDataRecord(recordId)
                dataRecords.add(headDataRecord)

                val subDataRecords = getAllChildDataRecordsForRecord(recordId)
                dataRecords.addAll(subDataRecords)

            }
        } finally {
            cursor.close()
        }

        // unsent children of records that are already uploaded
        val subPageCursor = db.rawQuery("SELECT ID, PARENT_ID FROM ZCDataRecord WHERE PARENT_ID IN (SELECT ID FROM ZCDataRecord WHERE UPLOADSTATUS in (100, 200)) AND (UPLOADSTATUS < 100 OR UPLOADSTATUS IS NULL) AND IS_DRAFT=0", null)

        try {

            while (subPageCursor.moveToNext()) {

                val recordId = subPageCursor.getLong(0)

                val headDataRecord = ZCDataRecord(recordId)
                dataRecords.add(headDataRecord)

                val subDataRecords = getAllChildDataRecordsForRecord(recordId)
                dataRecords.addAll(subDataRecords)

            }
        } finally {
            subPageCursor.close()
        }

        return dataRecords.toTypedArray()
    }

    /**
     * Function will look up user id with user name
     * @return user id or 0
     */
    override fun getUserIdByUserName(username: String): Long {

        try {
            val db = EMApplication.getInstance().database
            // COLLATE NOCASE makes the match case-insensitive. SQLite folds only ASCII letters for
            // this.
            val cursor = db.rawQuery("SELECT ID FROM ZCUser WHERE USERNAME=? COLLATE NOCASE", arrayOf(username))

            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0)
                }
            } finally {
                cursor.close()
            }

        } catch (e: Throwable) {
            e.printStackTrace()
        }

        return 0
    }

    /**
     * Function will check whether the record has a ready child record
     * @param recordId Id of record to query
     * @return true if child record is unsent
     */
    override fun hasReadyChildDataRecordForRecord(recordId : Long) : Boolean {

        if (recordId > 0) {
            val db = EMApplication.getInstance().database

            val cursor = db.rawQuery("SELECT ID FROM ZCDataRecord WHERE PARENT_ID=? AND IS_DRAFT=0 ", arrayOf(recordId.toString()))

            try {
                // Only non-draft children are checked. A draft child's subtree is not searched,
                // even if it holds non-draft descendants.
                while (cursor.moveToNext()) {
                    val id = cursor.getLong(0)
                    var childDataRecord = ZCDataRecord(id)
                    childDataRecord = loadDataRecord(childDataRecord)
                    // Ready means an upload status of 0 or 1. The first match returns at once, and
                    // the finally block still closes this level's cursor.
                    if (childDataRecord.uploadStatus == 0 ||
                            childDataRecord.uploadStatus == 1) {
                        return true
                    }
                    if (hasReadyChildDataRecordForRecord(id)) {
                        return true
                    }
                }
            } finally {
                cursor.close()
            }
        }
        return false
    }

    /**
     * Set all pages to no structure
     *
     */
    override fun initializeAllPagesStructureStatus() {
        val writeDB = EMApplication.getInstance().writeableDatabase
        // This resets STRUCTURE_STATUS to 0 on every page, through the writeable database.
        writeDB.execSQL("UPDATE ZCPage SET STRUCTURE_STATUS = 0")
    }

    /**
     * Load model object with data from database
     * @param dataField model object to be loaded with database values
     * @return loaded model object
     */
    override fun loadDataField(dataField: ZCDataField): ZCDataField {

        if (dataField.isLoaded) {
            return  dataField
        }

        val db = EMApplication.getInstance().database
        val columns = arrayOf("ID", "PAGE_ID", "ELEMENT_ID", "RECORD_ID", "FIELD_TYPE", "VALUE_TXT", "VALUE_NUM")
        val where = "ID=?"
        val whereArgs = arrayOf(dataField.getPrimaryKey().toString())

        val cursorDataField = db.query(ZCDATAFIELD, columns, where, whereArgs, null, null, null)

        // A field that is already loaded returns without a query. Otherwise the cursor is handed
        // to processData and is not closed here.
        dataField.processData(cursorDataField)
        return dataField
    }

    /**
     * Load model object with data from database
     * @param dataRecord model object to be loaded with database values
     * @return loaded model object
     */
    override fun loadDataRecord(dataRecord: ZCDataRecord) : ZCDataRecord {

        if (dataRecord.isLoaded) {
            return  dataRecord
        }

        val db = EMApplication.getInstance().database
        val columns = arrayOf("ID",
                "PAGE_ID", "CREATED_DATE", "MODIFIED_DATE", "NAME", "UPLOADSTATUS", "IS_DRAFT", "CREATED_LOCATION",
                "MODIFIED_LOCATION", "PARENT_ID", "PARENT_SERVER_ID", "PARENT_ELEMENT_ID",
                "SERVER_ID", "IS_FROM_SERVER", "IS_LOOKUP","JAVASCRIPT_STATE")
        val where = "ID=?"
        val whereArgs = arrayOf(dataRecord.getPrimaryKey().toString())

        val cursorDataRecord = db.query(ZCDATARECORD, columns, where, whereArgs, null, null, null)
        // The cursor is passed on to processData and is not closed in this method.
        dataRecord.processData(cursorDataRecord)
        return dataRecord
    }

    /**
     * Load model object with data from database
     * @param element model object to be loaded with database values
     * @return loaded model object
     */
    override fun loadElement(element: ZCElement): ZCElement {
        if (element.loaded) {
            return element
        }

        val language = Util.langWithRegionFiltered()

        val db = EMApplication.getInstance().database
        val columns = "e.ID, e.PAGE_ID, e.NAME, e.DESCRIPTION, e.VERSION, e.CREATED_DATE, e.CREATED_BY," +
                " e.MODIFIED_DATE, e.MODIFIED_BY, e.COLUMN_NAME, e.DATA_TYPE, e.DATA_SIZE, e.WIDGET_TYPE," +
                " ifnull(el.LABEL, ifnull(el2.LABEL, e.LABEL)) AS LABEL, e.UNIT_OF_MEASUREMENT, e.SORT_ORDER, e.OPTION_LIST_ID, e.DEFAULT_VALUE, e.LOW_VALUE," +
                " e.HIGH_VALUE, e.IS_NOTABLE, e.IS_REQUIRED, e.IS_CONDITIONAL, e.CONDITIONAL_ELEMENT_ID," +
                " e.CONDITION_VALUE, e.IS_SERVER_VALIDATE, e.CLIENT_VALIDATION, e.IS_DISABLED, e.REFERENCE_ID_1," +
                " e.REFERENCE_ID_2, e.REFERENCE_ID_3, e.REFERENCE_ID_4, e.REFERENCE_ID_5, e.DYNAMIC_VALUE," +
                " e.ATTACHMENT_LINK, e.IS_READONLY, e.VALIDATION_MESSAGE, e.SMART_TBL_SEARCH, e.SMART_TBL_SEARCH_COL, e.LABEL_ICON, e.KEYBOARD_TYPE, e.DYNAMIC_LABEL"
        val joinString = "FROM ZCElement AS e" +
                " left join ZCElementLabel AS el on e.PAGE_ID = el.PAGE_ID AND e.ID = el.ELEMENT_ID AND el.LANG_CODE=?" +
                " left join ZCElementLabel AS el2 on e.PAGE_ID = el2.PAGE_ID AND e.ID = el2.ELEMENT_ID AND el2.LANG_CODE=?"
        val where = "WHERE e.ID=?"
        val query = "SELECT $columns $joinString $where"

        // The arguments follow placeholder order: the two LANG_CODE values first, then the element
        // id.
        val cursorElement = db.rawQuery(query, arrayOf(language, language, element.getPrimaryKey().toString()))

        val cols = arrayOf("IS_ENCRYPT", "IS_HIDE_TYPING")
        val whr = "ID=?"
        val argv = arrayOf(element.getPrimaryKey().toString())
        // The encryption flags come from a separate cursor, and both cursors go to processData.
        // Neither cursor is closed here.
        val cursorEncryptionCols = db.query(ZCELEMENT, cols, whr, argv, null, null, null)

        element.processData(cursorElement, cursorEncryptionCols)
        return element
    }

    override fun loadPage(page: ZCPage): ZCPage {
        if (page.isLoaded) {
            return page
        }


        val language = Util.langWithRegionFiltered()
        val db = EMApplication.getInstance().database

        // Define the columns to retrieve
        val columns = "p.ID, p.NAME, p.DESCRIPTION, p.VERSION, p.CREATED_DATE, p.CREATED_BY," +
                " p.MODIFIED_DATE, p.MODIFIED_BY, p.IS_DISABLED, p.REFERENCE_ID_1, p.REFERENCE_ID_2," +
                " p.REFERENCE_ID_3, p.REFERENCE_ID_4, p.REFERENCE_ID_5, p.IS_LOCKED, p.ICON, p.SORT_ORDER," +
                " ifnull(pl.LABEL, ifnull(pl2.LABEL, p.LABEL)) AS LABEL, p.IS_SUB, p.LAST_RECORD_DATE," +
                " p.IS_LOOKUP, p.PAGE_JAVASCRIPT, p.STRUCTURE_STATUS"

        // Define the table names and join condition
        val tables = "ZCPage AS p" +
                " left join ZCPageLabel AS pl on p.ID = pl.PAGE_ID AND pl.LANG_CODE=?" +
                " left join ZCPageLabel AS pl2 on p.ID = pl2.PAGE_ID AND pl2.LANG_CODE=?"

        // Define the selection criteria (WHERE clause)
        val selection = "WHERE p.ID=?"

        // Construct the arguments for the selection criteria
        val selectionArgs = arrayOf<String?>(language, language, page.getPrimaryKey().toString())

        // Construct the final SQL query string
        val query = "SELECT $columns FROM $tables $selection"

        // Execute the query
        val pageCursor = db.rawQuery(query, selectionArgs)



        page.processData(pageCursor)
        return page
    }


    /**
     * Load model object with data from database
     * @param user model object to be loaded with database values
     * @return loaded model object
     */
    override fun loadUser(user: ZCUser): ZCUser {

        val db = EMApplication.getInstance().database

        // Unlike the other load methods, this one has no loaded check and always queries.
        val cursor = db.rawQuery("SELECT USERNAME, PROFILE_ID, IS_ACTIVE, IS_GROUP, FIRSTNAME, LASTNAME, EMAIL FROM ZCUser WHERE ID=?", arrayOf(user.getPrimaryKey().toString()))

        user.processData(cursor)
        return user
    }


    /**
     * Function will replace server id of parent on child records
     * @param parentId Id of the parent record
     * @param serverParentId new server id of the parent
     */
    override fun replaceServerParentId(parentId: Long, serverParentId: Int) {
        val writeableDB = EMApplication.getInstance().writeableDatabase
        val values = ContentValues()
        values.put("PARENT_SERVER_ID", serverParentId)
        // Only direct children of parentId are updated. Grandchildren keep their own
        // PARENT_SERVER_ID.
        writeableDB.update(ZCDATARECORD, values, "PARENT_ID=?", arrayOf(parentId.toString()))
    }

    /**
     * Check if page should be downloaded
     * @param pageId : ID of page
     * @param version : the version of the page from server
     * @return true if no stored page has this version or a newer one
     */
    override fun shouldDownloadPage(pageId: Long, version: Int): Boolean {

        val db = EMApplication.getInstance().database
        // COUNT always returns one row, so matchingCount is set whenever the query succeeds. Suppose
        // a stored version is 3. A server version of 4 gives a count of 0 and a download. A server
        // version of 3 gives a count of 1 and no download. A page not stored at all is always
        // downloaded.
        val query = "SELECT COUNT(ID) FROM ZCPage where ID=? and VERSION>=?"
        val args = arrayOf(pageId.toString(), version.toString())

        val cursor = db.rawQuery(query, args)
        var matchingCount : Int? = null
        try {
            if (cursor.moveToFirst()) {
                matchingCount = cursor.getInt(0)
            }
        } finally {
            cursor.close()
        }


        if (matchingCount == 0) {
            return true
        } else {
            return false
        }

    }

    override fun shouldUpdateAssignedRecord(serverRecordId: Long, pageId: Long) : Boolean {

        val db = EMApplication.getInstance().database

        val columns = arrayOf("ID")
        val where = "PAGE_ID=? AND SERVER_ID=?"
        val whereArgs = arrayOf(pageId.toString(), serverRecordId.toString())

        val cursor = db.query(ZCDATARECORD, columns, where, whereArgs, null, null, null)

        try {
            if (cursor.moveToFirst()) {
                val recordId = cursor.getLong(cursor.getColumnIndex("ID"))
                val record = loadDataRecord(ZCDataRecord(recordId))

                // This returns true only for an existing local record that either came from the
                // server or has UPLOADSTATUS 100. Any other local record, and a missing one, give
                // false.
                if (record.isDownloadedFromServer || record.uploadStatus == 100) {
                    return true
                }
            }
        } finally {
            cursor.close()
        }

        return false
    }

    /**
     * Function to get all child records for a record.
     * @param recordId : ID of the record to get children for
     * @param pageId : ID of the page of the children
     * @param elementId : ID of the parent element of the children
     * @param isSorted : if sort results
     * @return array of records
     */
    override fun getChildDataRecordsForRecord(recordId: Long, pageId : Long, elementId : Long, isSorted : Boolean): Array<ZCDataRecord> {

        val dataRecords = ArrayList<ZCDataRecord>()


        // The returned page is not kept. Ids of zero or less still cause this load, but return an
        // empty array.
        loadPage(ZCPage(pageId))

        if (recordId > 0) {
            val db = EMApplication.getInstance().database

            val columns = arrayOf("ID")
            // Only direct children under the given parent element are returned. There is no
            // recursion into deeper records.
            val where = "PARENT_ID=? AND PAGE_ID=? AND PARENT_ELEMENT_ID=?"
            val whereArgs = arrayOf(recordId.toString(), pageId.toString(), elementId.toString())

            val cursor = db.query(ZCDATARECORD, columns, where, whereArgs, null, null, null)

            try {

                dataRecords.ensureCapacity(cursor.count)

                var index = 0

                while (cursor.moveToNext()) {
                    val childId = cursor.getLong(0)

                    val childDataRecord = ZCDataRecord(childId)
                    // The index is assigned in query order, before any sort, so with isSorted it
                    // reflects database order rather than the final order.
                    childDataRecord.setmInternalIndex(index)
                    index++
                    dataRecords.add(childDataRecord)
                }
            } finally {
                cursor.close()
            }

        }

        val dataRecordArray = dataRecords.toTypedArray()

        if (isSorted) {

            Arrays.sort(dataRecordArray)

        }
        return dataRecordArray
    }

    /**
     * Function will query for data records that match server id and page Id
     * @param serverRecordId : server id of the data record
     * @param recordPageId : Id of the page for the record
     * @return true if record is not in database
     */
    override fun shouldDownloadRecord(serverRecordId: Long, recordPageId: Long): Boolean {

        val localRecordId = getRecordIdWithServerId(serverRecordId, recordPageId)
        // A local id of 0 is the not-found result of getRecordIdWithServerId, so true means the
        // server record has no local copy on this page.
        return localRecordId == 0L
    }
}
