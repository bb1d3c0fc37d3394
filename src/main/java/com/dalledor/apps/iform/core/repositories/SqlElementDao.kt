/*
 * Reads and writes form element rows in the ZCElement table of a SQLCipher database, which every
 * method fetches from the EMApplication instance on each call. getElement builds a full ZCElement
 * from one row, joined with a label for the current language. It then attaches dynamic attributes
 * fetched through the injected ElementAttributeDao and checked by AttributeValidator. The
 * page-level lookups return ids, except the sort-ordered list, which calls getElement once per
 * row. saveElement writes the same columns back, storing dates as seconds and the label icon as
 * PNG bytes, and the two bitmap helpers convert between those bytes and Bitmap.
 */
package com.dalledor.apps.iform.core.repositories

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.dalledor.apps.iform.core.EMApplication
import com.dalledor.apps.iform.core.data.ZCElement
import com.dalledor.apps.iform.core.repositories.elementattributes.ElementAttributeDao
import com.dalledor.apps.iform.core.util.AttributeValidator
import com.dalledor.apps.iform.core.util.Util

import java.io.ByteArrayOutputStream
import java.util.ArrayList
import java.util.Date

import net.sqlcipher.database.SQLiteDatabase

/**
 * Besides attributeDao the class keeps no state, so one instance can serve all calls; the element
 * attributes come from attributeDao rather than from this table.
 */
class SqlElementDao(private val attributeDao: ElementAttributeDao) : ElementDao {

    companion object {
        /**
         * Used in every query here, while the label table ZCElementLabel is named directly in the
         * join.
         */
        const val TABLE = "ZCElement"
    }

    /**
     * Always returns an element carrying the requested id; when no row matches, the other fields
     * keep whatever ZCElement sets by default and no attributes are loaded.
     */
    override suspend fun getElement(elementId: Long): ZCElement {
        val db = EMApplication.getInstance().database
        val langCode = Util.langWithRegionFiltered()

        // Prefer the label for the current language, falling back to the element's own label
        val cursor = db.rawQuery(
            "Select $TABLE.*, ZCElementLabel.LABEL, ifnull(ZCElementLabel.LABEL, $TABLE.LABEL) AS " +
                    "LOCALIZED_LABEL from $TABLE left join ZCElementLabel on $TABLE.PAGE_ID = " +
                    "ZCElementLabel.Page_ID AND $TABLE.ID = ZCElementLabel.ELEMENT_ID AND " +
                    "ZCElementLabel.LANG_CODE=? Where $TABLE.ID=?",
            arrayOf(langCode, elementId.toString()))
        // Created before the cursor is checked, so a missing row still yields an object rather
        // than an exception.
        val element = ZCElement(elementId)
        try {
            if (cursor.moveToFirst()) {
                element.pageId = cursor.getInt(cursor.getColumnIndex("PAGE_ID"))
                element.name = cursor.getString(cursor.getColumnIndex("NAME"))
                element.description = cursor.getString(cursor.getColumnIndex("DESCRIPTION"))
                element.version = cursor.getInt(cursor.getColumnIndex("VERSION"))
                // Dates are stored in seconds, as everywhere else. A NULL column gives the epoch.
                element.createdDate = Date((cursor.getDouble(cursor.getColumnIndex("CREATED_DATE")) * 1000).toLong())
                element.createdBy = cursor.getString(cursor.getColumnIndex("CREATED_BY"))
                // Same conversion as CREATED_DATE, for example 1500000000.5 seconds becomes
                // 1500000000500 milliseconds.
                element.modifiedDate = Date((cursor.getDouble(cursor.getColumnIndex("MODIFIED_DATE")) * 1000).toLong())
                element.modifiedBy = cursor.getString(cursor.getColumnIndex("MODIFIED_BY"))
                element.columnName = cursor.getString(cursor.getColumnIndex("COLUMN_NAME"))
                element.dataType = cursor.getInt(cursor.getColumnIndex("DATA_TYPE"))
                element.dataSize = cursor.getInt(cursor.getColumnIndex("DATA_SIZE"))
                element.widgetType = cursor.getString(cursor.getColumnIndex("WIDGET_TYPE"))
                // The select list holds two LABEL columns, one from each table, so the alias
                // LOCALIZED_LABEL is read instead of the ambiguous name.
                element.label = cursor.getString(cursor.getColumnIndex("LOCALIZED_LABEL"))
                element.unitOfMeasurement = cursor.getString(cursor.getColumnIndex("UNIT_OF_MEASUREMENT"))
                element.sortOrder = cursor.getInt(cursor.getColumnIndex("SORT_ORDER"))
                // getOptionListIdsForPage treats values that are not above zero as meaning no
                // option list.
                element.optionListId = cursor.getLong(cursor.getColumnIndex("OPTION_LIST_ID"))
                element.defaultValue = cursor.getString(cursor.getColumnIndex("DEFAULT_VALUE"))
                element.lowValue = cursor.getString(cursor.getColumnIndex("LOW_VALUE"))
                element.highValue = cursor.getString(cursor.getColumnIndex("HIGH_VALUE"))
                // Flags are integer columns; only the exact value 1 reads as true, and any other
                // value reads as false.
                element.setIsRequired(cursor.getInt(cursor.getColumnIndex("IS_REQUIRED")) == 1)
                element.conditionalValue = cursor.getString(cursor.getColumnIndex("CONDITION_VALUE"))
                element.clientValidation = cursor.getString(cursor.getColumnIndex("CLIENT_VALIDATION"))
                element.setIsDisabled(cursor.getInt(cursor.getColumnIndex("IS_DISABLED")) == 1)
                element.referenceId1 = cursor.getString(cursor.getColumnIndex("REFERENCE_ID_1"))
                element.referenceId2 = cursor.getString(cursor.getColumnIndex("REFERENCE_ID_2"))
                element.referenceId3 = cursor.getString(cursor.getColumnIndex("REFERENCE_ID_3"))
                element.referenceId4 = cursor.getString(cursor.getColumnIndex("REFERENCE_ID_4"))
                element.referenceId5 = cursor.getString(cursor.getColumnIndex("REFERENCE_ID_5"))
                element.dynamicValue = cursor.getString(cursor.getColumnIndex("DYNAMIC_VALUE"))
                element.attachmentLink = cursor.getString(cursor.getColumnIndex("ATTACHMENT_LINK"))
                element.setIsReadOnly(cursor.getInt(cursor.getColumnIndex("IS_READONLY")) == 1)
                element.validationMessage = cursor.getString(cursor.getColumnIndex("VALIDATION_MESSAGE"))
                element.smartTblSearch = cursor.getString(cursor.getColumnIndex("SMART_TBL_SEARCH"))
                element.smartTblSearchCol = cursor.getString(cursor.getColumnIndex("SMART_TBL_SEARCH_COL"))
                element.setEncrypt(cursor.getInt(cursor.getColumnIndex("IS_ENCRYPT")) == 1)
                element.setShouldHideTyping(cursor.getInt(cursor.getColumnIndex("IS_HIDE_TYPING")) == 1)
                // The blob goes through createBitmap, so bytes that BitmapFactory cannot decode,
                // such as the empty array saveElement writes for a missing icon, give a null icon.
                element.labelIcon = createBitmap(cursor.getBlob(cursor.getColumnIndex("LABEL_ICON")))
                element.keyboardType = cursor.getInt(cursor.getColumnIndex("KEYBOARD_TYPE"))
                element.dynamicLabel = cursor.getString(cursor.getColumnIndex("DYNAMIC_LABEL"))

                // Runs while the cursor is still open and uses the PAGE_ID just read, so each
                // loaded element costs further queries for its attributes.
                val elementAttributes = attributeDao.getElementAttributes(element.pageId.toLong(), elementId)
                val validator = AttributeValidator(elementAttributes)
                element.dynamicAttributesMap = validator.validateAttributes()
            }
        } finally {
            cursor.close()
        }

        return element
    }

    /**
     * Returns -1 when the page has no element with that name; if several match, the first row the
     * query returns wins, as no order is given.
     */
    override suspend fun getElementIdFromName(name: String, pageId: Long): Long {
        val db = EMApplication.getInstance().database
        var elementId = -1L
        val cursor = db.query(TABLE, arrayOf("ID"), "PAGE_ID=? and NAME=?", arrayOf(pageId.toString(), name), null, null, null)

        try {
            if (cursor.moveToFirst()) {
                elementId = cursor.getLong(cursor.getColumnIndex("ID"))
            }
        } finally {
            cursor.close()
        }
        return elementId
    }

    override suspend fun getElementsForPageBySortOrder(pageId: Long): List<ZCElement> {
        val db = EMApplication.getInstance().database
        // A NULL IS_DISABLED makes IS_DISABLED<>1 NULL rather than true, hence the explicit Is
        // Null test so such elements still count as enabled.
        val cursor = db.query(TABLE, arrayOf("ID"), "PAGE_ID=? AND (IS_DISABLED<>1 OR IS_DISABLED Is Null)",
            arrayOf(pageId.toString()), null, null, "SORT_ORDER")
        val returnList = ArrayList<ZCElement>()
        try {
            // Only the ids are read here; each element is then rebuilt in full by getElement, and
            // its attributes are loaded with it.
            while (cursor.moveToNext()) {
                val elementId = cursor.getLong(cursor.getColumnIndex("ID"))
                val element = getElement(elementId)
                returnList.add(element)
            }
        } finally {
            cursor.close()
        }
        return returnList
    }

    /**
     * Unlike getElementsForPageBySortOrder, disabled elements are included here.
     */
    override suspend fun getOptionListIdsForPage(pageId: Long): List<Long> {
        val db = EMApplication.getInstance().database
        val cursor = db.rawQuery("SELECT DISTINCT OPTION_LIST_ID FROM ${SqlElementDao.TABLE} WHERE PAGE_ID=?", arrayOf(pageId.toString()))
        var returnList = ArrayList<Long>()

        cursor.use {
            while (it.moveToNext()) {
                val optionListId = it.getLong(it.getColumnIndex("OPTION_LIST_ID"))
                // DISTINCT already leaves one row per list; this check drops zero and negative
                // ids, so elements without a list add nothing.
                if (optionListId > 0) {
                    returnList.add(optionListId)
                }
            }
        }

        return returnList
    }

    override suspend fun getSubformPageIdsForPage(pageId: Long): List<Long> {
        val db = EMApplication.getInstance().database
        // For subform elements (data type 18) DATA_SIZE holds the subform's page id
        val cursor = db.rawQuery("SELECT DISTINCT DATA_SIZE FROM $TABLE WHERE DATA_TYPE=18 AND PAGE_ID=?", arrayOf(pageId.toString()))
        val returnList = ArrayList<Long>()

        cursor.use {
            while (it.moveToNext()) {
                // Values are returned as stored, with no check that they are positive or name an
                // existing page.
                returnList.add(it.getLong(it.getColumnIndex("DATA_SIZE")))
            }
        }

        return returnList
    }

    /**
     * Insert-or-update keyed on ID: a new element is inserted, an existing one is overwritten
     * column by column.
     */
    override suspend fun saveElement(element: ZCElement) {
        val db = EMApplication.getInstance().writeableDatabase

        val values = ContentValues()
        values.put("ID", element.primaryKey)
        values.put("PAGE_ID", element.pageId)
        values.put("NAME", element.name)
        values.put("DESCRIPTION", element.description)
        values.put("VERSION", element.version)
        // Milliseconds become fractional seconds, for example 1500000000500 ms becomes
        // 1500000000.5, which getElement multiplies back by 1000.
        values.put("CREATED_DATE", element.createdDate.time / 1000.0)
        values.put("CREATED_BY", element.createdBy)
        values.put("MODIFIED_DATE", element.modifiedDate.time / 1000.0)
        values.put("MODIFIED_BY", element.modifiedBy)
        values.put("COLUMN_NAME", element.columnName)
        values.put("DATA_TYPE", element.dataType)
        values.put("DATA_SIZE", element.dataSize)
        values.put("WIDGET_TYPE", element.widgetType)
        values.put("LABEL", element.label)
        values.put("UNIT_OF_MEASUREMENT", element.unitOfMeasurement)
        values.put("SORT_ORDER", element.sortOrder)
        values.put("OPTION_LIST_ID", element.optionListId)
        values.put("DEFAULT_VALUE", element.defaultValue)
        values.put("LOW_VALUE", element.lowValue)
        values.put("HIGH_VALUE", element.highValue)
        values.put("IS_REQUIRED", element.isRequired)
        values.put("CONDITION_VALUE", element.conditionalValue)
        values.put("CLIENT_VALIDATION", element.clientValidation)
        values.put("IS_DISABLED", element.isDisabled)
        values.put("REFERENCE_ID_1", element.referenceId1)
        values.put("REFERENCE_ID_2", element.referenceId2)
        values.put("REFERENCE_ID_3", element.referenceId3)
        values.put("REFERENCE_ID_4", element.referenceId4)
        values.put("REFERENCE_ID_5", element.referenceId5)
        values.put("DYNAMIC_VALUE", element.dynamicValue)
        values.put("ATTACHMENT_LINK", element.attachmentLink)
        values.put("IS_READONLY", element.isReadOnly)
        values.put("VALIDATION_MESSAGE", element.validationMessage)
        values.put("SMART_TBL_SEARCH", element.smartTblSearch)
        values.put("SMART_TBL_SEARCH_COL", element.smartTblSearchCol)
        values.put("IS_ENCRYPT", element.isElementEncrypted)
        values.put("IS_HIDE_TYPING", element.shouldHideTyping())

        // A null icon gives an empty byte array, not NULL, so the column is always written.
        val iconBytes = getByteArrayFromBitmap(element.labelIcon)
        values.put("LABEL_ICON", iconBytes)
        values.put("KEYBOARD_TYPE", element.keyboardType)
        values.put("DYNAMIC_LABEL", element.dynamicLabel)

        // Insert, or update the existing row when one with this ID is already there
        val id = db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE)
        // With CONFLICT_IGNORE the insert returns -1 when it is skipped; the update then rewrites
        // all columns of the row with this ID.
        if (id == -1L) {
            db.update(TABLE, values, "ID=?", arrayOf(element.primaryKey.toString()))
        }
    }

    /**
     * PNG is lossless, so the quality argument of 100 has no effect; a null bitmap writes nothing
     * and yields an empty array.
     */
    private fun getByteArrayFromBitmap(bitmap: Bitmap?): ByteArray {
        val stream = ByteArrayOutputStream()
        bitmap?.compress(Bitmap.CompressFormat.PNG, 100, stream)
        return stream.toByteArray()
    }

    /**
     * Returns null both for null input and for bytes that do not decode as an image.
     */
    fun createBitmap(byteArray: ByteArray?): Bitmap? {
        var bitmap: Bitmap? = null
        if (byteArray != null) {
            bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
        }
        return bitmap
    }
}
