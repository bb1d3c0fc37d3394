/*
 * Keeps element definitions in the ZCElement table of the user database and reads or patches
 * single rows. A page's element list is inserted in one transaction, one row per element, with
 * server dates turned into epoch seconds. A lookup by element name and page returns the id, data
 * type and label. Separate updates later set an attachment's local link or a label icon on the row
 * with a given id.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.element

import android.content.ContentValues
import com.evnevia.iformdomainsdk.data.TimeFormatter
import com.evnevia.iformdomainsdk.domain.repository.element.Element
import com.evnevia.iformdomainsdk.domain.repository.element.ElementLocalRepository
import net.sqlcipher.database.SQLiteDatabase

internal class ElementSqlRepository(
    private val userDatabase: SQLiteDatabase
) : ElementLocalRepository {

    companion object {

        const val TABLE = "ZCElement"
    }

    override suspend fun save(data: Pair<Long, List<Element>>) {
        userDatabase.beginTransaction()
        // The finally makes endTransaction run even when an insert throws. If
        // setTransactionSuccessful was not reached, the whole page's batch is rolled back.
        try {
            data.second.forEach { saveElement(data.first, it) }
            userDatabase.setTransactionSuccessful()
        } finally {
            userDatabase.endTransaction()
        }
    }

    override suspend fun getIdDataTypeFromNamePageId(
        elementName: String,
        pageId: Long
    ): Triple<Long, Int, String>? {
        // Name and page id are bound as string arguments. Only the first matching row is read, and
        // no match returns null instead of throwing.
        val selection = "NAME=? and PAGE_ID=?"
        val selectionArgs = arrayOf(elementName, pageId.toString())
        val cursor = userDatabase.query(
            TABLE,
            arrayOf("ID", "DATA_TYPE", "LABEL"),
            selection,
            selectionArgs,
            null,
            null,
            null
        )
        return cursor.use {
            if (it.moveToFirst()) {
                val id = it.getLong(cursor.getColumnIndex("ID"))
                val dataType = it.getInt(cursor.getColumnIndex("DATA_TYPE"))
                val label = it.getString(cursor.getColumnIndex("LABEL"))
                Triple(id, dataType, label)
            } else {
                null
            }
        }
    }

    /**
     * Replaces ATTACHMENT_LINK on the row whose ID matches. An unknown id changes no row and
     * raises no error.
     */
    override suspend fun saveAttachmentLocalLink(
        elementId: Long,
        localLink: String
    ) {
        userDatabase.update(
            TABLE,
            ContentValues(1).apply {
                put("ATTACHMENT_LINK", localLink)
            },
            "ID=?",
            arrayOf(elementId.toString())
        )
    }

    /**
     * Stores the icon bytes as a blob in LABEL_ICON of the matching row, updated the same way as
     * the attachment link.
     */
    override suspend fun saveLabelIcon(elementId: Long, byteArray: ByteArray) {
        userDatabase.update(
            TABLE,
            ContentValues(1).apply {
                put("LABEL_ICON", byteArray)
            },
            "ID=?",
            arrayOf(elementId.toString())
        )
    }

    private fun saveElement(pageId: Long, element: Element) {
        val contentValues = ContentValues().apply {
            put("ID", element.id)
            put("PAGE_ID", pageId)
            put("NAME", element.name)
            put("DESCRIPTION", element.description)
            put("VERSION", element.version)
            // The parsed date's milliseconds are divided by 1000.0, so seconds keep a fractional
            // part: 1500 ms becomes 1.5.
            put("CREATED_DATE", TimeFormatter.parseServerDateString(element.createdDate).time / 1000.0)
            put("CREATED_BY", element.createdBy)
            put("MODIFIED_DATE", TimeFormatter.parseServerDateString(element.modifiedDate).time / 1000.0)
            put("MODIFIED_BY", element.modifiedBy)
            put("DATA_TYPE", element.dataType)
            put("DATA_SIZE", element.dataSize)
            put("WIDGET_TYPE", element.widgetType)
            put("LABEL", element.label)
            put("SORT_ORDER", element.sortOrder)
            // OPTION_LIST_ID is written only for a positive id. A null, 0 or negative id leaves
            // the column out of the insert, so it takes the table's default.
            if (element.optionListId != null && element.optionListId > 0) {
                put("OPTION_LIST_ID", element.optionListId)
            }
            put("DEFAULT_VALUE", element.defaultValue)
            put("LOW_VALUE", element.lowValue)
            put("HIGH_VALUE", element.highValue)
            put("IS_REQUIRED", element.isRequired)
            put("CONDITION_VALUE", element.conditionValue)
            put("CLIENT_VALIDATION", element.clientValidation)
            put("IS_DISABLED", element.isDisabled)
            put("REFERENCE_ID_1", element.referenceId1)
            put("REFERENCE_ID_2", element.referenceId2)
            put("REFERENCE_ID_3", element.referenceId3)
            put("REFERENCE_ID_4", element.referenceId4)
            put("REFERENCE_ID_5", element.referenceId5)
            put("DYNAMIC_VALUE", element.dynamicValue)
            put("ATTACHMENT_LINK", element.attachmentLink)
            put("IS_READONLY", element.isReadOnly)
            put("VALIDATION_MESSAGE", element.validationMessage)
            put("SMART_TBL_SEARCH", element.smartTableSearch)
            put("SMART_TBL_SEARCH_COL", element.getSmartTableSearchValue())
            put("IS_ENCRYPT", element.isEncrypt)
            put("IS_HIDE_TYPING", element.hideTyping)
            put("IS_ACTION", element.isAction)
            put("KEYBOARD_TYPE", element.keyboardType)
            put("DYNAMIC_LABEL", element.dynamicLabel)
        }
        userDatabase.insert(TABLE, null, contentValues)
    }
}
