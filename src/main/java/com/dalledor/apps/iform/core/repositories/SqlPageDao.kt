/*
 * Maps ZCPage objects to and from the ZCPage table. getPage reads one row, joined to ZCPageLabel
 * for the current language, and fills a ZCPage field by field. getPageFromName resolves a name to
 * an id and then calls getPage. savePage writes every field, inserting first and updating when the
 * insert is ignored. Dates are stored as fractional seconds and icons as PNG bytes, and the read
 * and write paths convert between those forms and the in-memory ones.
 */
package com.dalledor.apps.iform.core.repositories

import android.content.ContentValues
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.dalledor.apps.iform.core.EMApplication
import com.dalledor.apps.iform.core.data.ZCPage
import com.dalledor.apps.iform.core.util.Util
import java.io.ByteArrayOutputStream
import java.util.ArrayList
import java.util.Date
import net.sqlcipher.database.SQLiteDatabase

class SqlPageDao : PageDao {

    companion object {
         const val TABLE = "ZCPage"
    }

    /**
     * When no row has this id, the method still returns a ZCPage carrying the id, with every other
     * field left as the ZCPage constructor sets it.
     */
    override suspend fun getPage(pageId: Long): ZCPage {
        val db = EMApplication.getInstance().database

        val lang = Util.langWithRegionFiltered()
        // The LEFT JOIN keeps the page when no label exists for the language, and ifnull then
        // falls back to the page's own LABEL. The language test sits in the ON clause rather than
        // in WHERE, which is what keeps pages that have no label row.
        val checkRegionSpecificCursor = db.rawQuery("SELECT ZCPage.*, ZCPageLabel.LABEL, ifnull(ZCPageLabel.LABEL, ZCPage.LABEL) AS LOCALIZED_LABEL from ZCPage LEFT join ZCPageLabel on ZCPage.ID = ZCPageLabel.PAGE_ID AND ZCPageLabel.LANG_CODE = ? WHERE ZCPage.ID = ?",
            arrayOf<Any>(lang, pageId)
        )
        val page = ZCPage(pageId)
        checkRegionSpecificCursor.apply {
            try {
                if(moveToFirst()) {
                    page.name = getString(getColumnIndex("NAME"))
                    page.description = getString(getColumnIndex("DESCRIPTION"))
                    page.version = getInt(getColumnIndex("VERSION"))
                    // Dates are stored as seconds in a real column. Multiplying by 1000 gives the
                    // milliseconds that Date expects, so a stored 1.5 becomes 1500 ms.
                    page.createdDate = Date((getDouble(getColumnIndex("CREATED_DATE")) * 1000).toLong())
                    page.createdBy = getString(getColumnIndex("CREATED_BY"))
                    page.modifiedDate = Date((getDouble(getColumnIndex("MODIFIED_DATE")) * 1000).toLong())
                    page.modifiedBy = getString(getColumnIndex("MODIFIED_BY"))
                    page.isDisabled = getInt(getColumnIndex("IS_DISABLED")) == 1
                    page.referenceId1 = getString(getColumnIndex("REFERENCE_ID_1"))
                    page.referenceId2 = getString(getColumnIndex("REFERENCE_ID_2"))
                    page.referenceId3 = getString(getColumnIndex("REFERENCE_ID_3"))
                    page.referenceId4 = getString(getColumnIndex("REFERENCE_ID_4"))
                    page.referenceId5 = getString(getColumnIndex("REFERENCE_ID_5"))
                    page.isLocked = getInt(getColumnIndex("IS_LOCKED")) == 1
                    // A null blob gives a null icon.
                    page.icon = createBitmap(getBlob(getColumnIndex("ICON")))
                    page.sortOrder = getInt(getColumnIndex("SORT_ORDER"))
                    // The label is taken from the joined LOCALIZED_LABEL alias, not from
                    // ZCPage.LABEL, so the UI receives the translation when one exists.
                    page.label = getString(getColumnIndex("LOCALIZED_LABEL"))
                    page.isSub = getInt(getColumnIndex("IS_SUB")) == 1
                    page.lastRecordDate = Date((getDouble(getColumnIndex("LAST_RECORD_DATE")) * 1000).toLong())
                    page.isLookup = getInt(getColumnIndex("IS_LOOKUP")) == 1
                    page.pageJavascript = getString(getColumnIndex("PAGE_JAVASCRIPT"))
                    page.labelIconsUrl = getString(getColumnIndex("LABEL_ICONS_URL"))
                    page.mStructureStatus = getInt(getColumnIndex("STRUCTURE_STATUS"))

                }
            } finally {
                close()
            }

        }

        return page
    }

    /**
     * When no page matches the name, the method returns a placeholder with id -1 rather than null.
     * If several pages share the name, only the first row is used.
     */
    override suspend fun getPageFromName(name: String): ZCPage {
        val db = EMApplication.getInstance().database
        val cursor = db.query(
            TABLE,
            arrayOf("ID"),
            "NAME=?",
            arrayOf(name),
            null,
            null,
            null
        )

        // getPage opens its own cursor while this one is still open. use closes this cursor once
        // the page is built or if building it throws.
        return cursor.use {
            var page = ZCPage(-1L)
            if (it.moveToFirst()) {
                page = getPage(it.getLong(it.getColumnIndex("ID")))
            }
            return@use page
        }
    }

    /**
     * No ORDER BY is given, so the ids come back in whatever order the database returns them.
     */
    override suspend fun getAllPageIds(): List<Long> {
        val db = EMApplication.getInstance().database
        val cursor: Cursor = db.query(
            TABLE,
            arrayOf("ID"),
            null,
            null,
            null,
            null,
            null
        )

        val pages = ArrayList<Long>()
        cursor.use {
            while (it.moveToNext()) {
                pages.add(it.getLong(it.getColumnIndex("ID")))
            }
        }

        return pages
    }

    override suspend fun savePage(page: ZCPage) {
        val db = EMApplication.getInstance().writeableDatabase
        val content = ContentValues()

        // ID is written explicitly so a page keeps the same key across saves, which lets the
        // update below target it.
        content.put("ID", page.primaryKey)
        content.put("NAME", page.name)
        content.put("DESCRIPTION", page.description)
        content.put("VERSION", page.version)
        // Dividing milliseconds by 1000.0 stores fractional seconds, the inverse of the
        // multiplication in getPage. For example, 1500 ms is stored as 1.5.
        content.put("CREATED_DATE", page.createdDate.time / 1000.0)
        content.put("CREATED_BY", page.createdBy)
        content.put("MODIFIED_DATE", page.modifiedDate.time / 1000.0)
        content.put("MODIFIED_BY", page.modifiedBy)
        content.put("IS_DISABLED", page.isDisabled)
        content.put("REFERENCE_ID_1", page.referenceId1)
        content.put("REFERENCE_ID_2", page.referenceId2)
        content.put("REFERENCE_ID_3", page.referenceId3)
        content.put("REFERENCE_ID_4", page.referenceId4)
        content.put("REFERENCE_ID_5", page.referenceId5)
        content.put("IS_LOCKED", page.isLocked)
        // A null icon is stored as an empty byte array, not as NULL.
        content.put("ICON", getByteArrayFromBitmap(page.icon))
        content.put("SORT_ORDER", page.sortOrder)
        // Only the base label is written; localized labels live in ZCPageLabel and are not touched
        // here.
        content.put("LABEL", page.label)
        content.put("IS_SUB", page.isSub)
        content.put("LAST_RECORD_DATE", page.lastRecordDate.time / 1000.0)
        content.put("IS_LOOKUP", page.isLookup)
        content.put("PAGE_JAVASCRIPT", page.pageJavascript)
        content.put("LABEL_ICONS_URL", page.labelIconsUrl)
        content.put("STRUCTURE_STATUS", page.mStructureStatus)

        // With CONFLICT_IGNORE, insertWithOnConflict returns -1 instead of failing when the row,
        // for example one with the same ID, already exists.
        val id = db.insertWithOnConflict(
            TABLE,
            null,
            content,
            SQLiteDatabase.CONFLICT_IGNORE
        )

        // Row already exists: update it instead
        if (id == -1L) {
            // The update rewrites every column, including ID with its unchanged value, so a save
            // fully replaces the stored row.
            db.update(
                TABLE,
                content,
                "ID=?",
                arrayOf(page.primaryKey.toString())
            )
        }
    }

    /**
     * Only VERSION and STRUCTURE_STATUS are reset, and only for one page. Other columns stay as
     * they were, and an unknown id matches no rows, so nothing changes.
     */
    override suspend fun updateForFailedApiResponse(pageId: Long) {
        val db = EMApplication.getInstance().writeableDatabase
        val content = ContentValues()
        content.put("VERSION", 0)
        // Structure status for a failed download
        content.put("STRUCTURE_STATUS", -2)
        db.update(
            TABLE,
            content,
            "ID=?",
            arrayOf(pageId.toString())
        )
    }

    /**
     * The whole array is decoded. A null array returns null, and BitmapFactory also yields null
     * for bytes it cannot decode.
     */
    fun createBitmap(byteArray: ByteArray?): Bitmap? {
        if (byteArray != null) {
            return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
        }

        return null
    }

    private fun getByteArrayFromBitmap(bitmap: Bitmap?): ByteArray {
        val stream = ByteArrayOutputStream()
        if(bitmap != null) {
            // PNG is lossless, so compress ignores the quality value of 100 for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        }
        return stream.toByteArray()
    }
}
