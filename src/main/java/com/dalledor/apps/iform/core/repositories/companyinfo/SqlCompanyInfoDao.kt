/*
 * Persists company settings and branding to a SQLCipher database held by EMApplication. They go
 * into one row with ID 1 in ZCCompanyInfo, plus a JSON list of dynamic attributes in
 * ZCCompanyAttribute keyed by profile id. getCompanyInfo reads the row field by field, decoding
 * image blobs to bitmaps and the comma-joined old server list to an array. It then uses the
 * profile id it just read to look up the attributes. saveCompanyInfo does the reverse, encoding
 * bitmaps as PNG and joining server ids; for each table it tries an insert first and updates the
 * existing row when the insert is ignored.
 */
package com.dalledor.apps.iform.core.repositories.companyinfo

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import androidx.core.content.contentValuesOf

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalledor.apps.iform.core.EMApplication
import com.dalledor.apps.iform.core.data.ZCCompanyInfo
import com.dalledor.apps.iform.core.util.Util
import com.evnevia.iformdomainsdk.domain.repository.DynamicAttribute

import java.io.ByteArrayOutputStream

import net.sqlcipher.database.SQLiteDatabase

import org.apache.commons.lang3.StringUtils

class SqlCompanyInfoDao : CompanyInfoDao {

    companion object {
        const val TABLE_COMPANY_ATTRIBUTES = "ZCCompanyAttribute"
        const val TABLE_COMPANY_INFO = "ZCCompanyInfo"
    }

    /**
     * Encodes a bitmap as PNG bytes for a BLOB column; a null bitmap gives null, so the column is
     * written as NULL. PNG is lossless, so the quality argument of 0 does not reduce fidelity.
     */
    private fun getBitmapAsByteArray(bitmap: Bitmap?): ByteArray? {
        bitmap?.let {
            val outputStream = ByteArrayOutputStream()
            it.compress(Bitmap.CompressFormat.PNG, 0, outputStream)
            return outputStream.toByteArray()
        }

        return null
    }

    /**
     * Splits the stored comma-joined list back into ids: null or "" give an empty array, "a,b"
     * gives ["a","b"], and a trailing comma as in "a," leaves an empty last entry.
     */
    private fun getServersList(serversListString: String?): Array<String> {
        val serverList: Array<String>?

        serverList = if (serversListString == null || serversListString.isEmpty()) {
            emptyArray()
        } else {
            serversListString.split(",").toTypedArray()
        }

        return serverList
    }

    /**
     * Always returns an object: if no row with ID 1 exists, the ZCCompanyInfo(1, "") built below
     * keeps its defaults, and its profileId is still used for the attribute lookup.
     */
    override suspend fun getCompanyInfo(): ZCCompanyInfo {
        val db: SQLiteDatabase = EMApplication.getInstance().companyInfoReadableDatabase

        // Only the row with ID 1 is read, matching the fixed ID that saveCompanyInfo writes.
        db.query(
            TABLE_COMPANY_INFO,
            null,
            "ID=?",
            arrayOf("1"),
            null,
            null,
            null
        ).use { companyInfoCursor ->

            val companyInfo = ZCCompanyInfo(1, "")
            // get company info
            if (companyInfoCursor.moveToFirst()) {
                companyInfo.version = companyInfoCursor.getInt(companyInfoCursor.getColumnIndex("VERSION"))
                companyInfo.name = companyInfoCursor.getString(companyInfoCursor.getColumnIndex("NAME"))
                companyInfo.title = companyInfoCursor.getString(companyInfoCursor.getColumnIndex("TITLE"))
                companyInfo.faqUrl = companyInfoCursor.getString(companyInfoCursor.getColumnIndex("FAQURL"))
                companyInfo._homeMessageURL = companyInfoCursor.getString(companyInfoCursor.getColumnIndex("HOMEMESSAGEURL"))
                companyInfo._homeMessageFilePath = companyInfoCursor.getString(companyInfoCursor.getColumnIndex("HOMEMESSAGEFILEPATH"))
                companyInfo.background = getBitmapFromByteArray(companyInfoCursor.getBlob(companyInfoCursor.getColumnIndex("BACKGROUND")))
                companyInfo.faqFilePath = companyInfoCursor.getString(companyInfoCursor.getColumnIndex("FAQFILEPATH"))
                companyInfo.backgroundLandscape = getBitmapFromByteArray(companyInfoCursor.getBlob(companyInfoCursor.getColumnIndex("BACKGROUNDLANDSCAPE")))
                companyInfo.appBackground = getBitmapFromByteArray(companyInfoCursor.getBlob(companyInfoCursor.getColumnIndex("APPBACKGROUND")))
                companyInfo.appBackground2 = getBitmapFromByteArray(companyInfoCursor.getBlob(companyInfoCursor.getColumnIndex("APPBACKGROUND2")))
                companyInfo.doneButton = getBitmapFromByteArray(companyInfoCursor.getBlob(companyInfoCursor.getColumnIndex("DONEBUTTON")))
                companyInfo.syncButton = getBitmapFromByteArray(companyInfoCursor.getBlob(companyInfoCursor.getColumnIndex("SYNCBUTTON")))
                companyInfo.baseColor = companyInfoCursor.getString(companyInfoCursor.getColumnIndex("BASE_COLOR"))
                companyInfo.topTextColor = companyInfoCursor.getString(companyInfoCursor.getColumnIndex("TOP_TEXT_COLOR"))
                companyInfo.textColor = companyInfoCursor.getString(companyInfoCursor.getColumnIndex("TEXT_COLOR"))
                companyInfo.textHighlightColor = companyInfoCursor.getString(companyInfoCursor.getColumnIndex("TEXT_HL_COLOR"))
                companyInfo.appIdleTimeout = companyInfoCursor.getInt(companyInfoCursor.getColumnIndex("APP_IDLE_TIMEOUT"))
                companyInfo._loginFailCount = companyInfoCursor.getInt(companyInfoCursor.getColumnIndex("LOGIN_FAIL_COUNT"))
                // A NULL key stays null; otherwise the stored text is passed through
                // Util.getRsaString before it is set.
                companyInfo.rsaPublicKey = getRsaKey(companyInfoCursor.getString(companyInfoCursor.getColumnIndex("RSA_PUB_KEY")))
                companyInfo.dropboxAccessToken = companyInfoCursor.getString(companyInfoCursor.getColumnIndex("DROPBOX_ACCESS_TOKEN"))
                companyInfo.dropboxTokenSecret = companyInfoCursor.getString(companyInfoCursor.getColumnIndex("DROPBOX_TOKEN_SECRET"))
                companyInfo.recordsDownloadSize = companyInfoCursor.getInt(companyInfoCursor.getColumnIndex("RECORDS_DOWNLOAD_SIZE"))
                companyInfo.buttonTextColor = companyInfoCursor.getString(companyInfoCursor.getColumnIndex("BUTTON_TEXT_COLOR"))
                // SHOW_SUBMIT_BUTTON counts as true only when it is exactly 1, while
                // ENABLE_BUTTON_TEXT_COLOR below is true for any positive value.
                companyInfo.showSubmitButton = companyInfoCursor.getInt(companyInfoCursor.getColumnIndex("SHOW_SUBMIT_BUTTON")) == 1
                companyInfo.profileId = companyInfoCursor.getLong(companyInfoCursor.getColumnIndex("PROFILE_ID"))
                companyInfo.serverId = companyInfoCursor.getString(companyInfoCursor.getColumnIndex("SERVER_ID"))
                // old server list
                companyInfo.oldServerIdList =
                    getServersList(companyInfoCursor.getString(companyInfoCursor.getColumnIndex("OLD_SERVER_ID_LIST")))
                companyInfo.enableButtonTextColor = (companyInfoCursor.getInt(companyInfoCursor.getColumnIndex("ENABLE_BUTTON_TEXT_COLOR"))) > 0
                companyInfo.syncThreshold = companyInfoCursor.getInt(companyInfoCursor.getColumnIndex("SYNC_THRESHOLD"))
            }

            // get company attribute
            db.query(
                TABLE_COMPANY_ATTRIBUTES,
                arrayOf("Attributes"),
                "PROFILE_ID=?",
                arrayOf(companyInfo.profileId.toString()),
                null,
                null,
                null
            ).use { companyAttributesCursor ->
                if (companyAttributesCursor.moveToFirst()) {
                    // The PROFILE_ID filter matches the Profile_Id column that saveCompanyInfo
                    // writes because SQLite column names are case-insensitive; only the first
                    // matching row is parsed.
                    val attributesJson = companyAttributesCursor.getString(companyAttributesCursor.getColumnIndex("Attributes"))
                    val type = object : TypeToken<List<DynamicAttribute?>?>() {}.type
                    // Gson parses the JSON array into a list through the TypeToken's generic type;
                    // a NULL column, or the JSON "null" that saveCompanyInfo writes for a null
                    // list, leaves dynamicAttributes null.
                    companyInfo.dynamicAttributes = Gson().fromJson(attributesJson, type)
                }
            }

            // The inner cursor is already closed here; returning from inside use also closes the
            // outer one.
            return companyInfo
        }
    }

    override suspend fun saveCompanyInfo(companyInfo: ZCCompanyInfo) {
        val db = EMApplication.getInstance().companyInfoWritableDatabase

        val cv = ContentValues()
        // Every column is written from the object, nulls included, under the fixed ID 1 that
        // getCompanyInfo reads.
        cv.put("ID", 1)
        cv.put("VERSION", companyInfo.version)
        cv.put("NAME", companyInfo.name)
        cv.put("TITLE", companyInfo.title)
        cv.put("FAQURL", companyInfo.faqUrl)
        cv.put("HOMEMESSAGEURL", companyInfo._homeMessageURL)
        cv.put("HOMEMESSAGEFILEPATH", companyInfo._homeMessageFilePath)
        cv.put(
            "BACKGROUND",
            getBitmapAsByteArray(companyInfo.background)
        )
        cv.put("FAQFILEPATH", companyInfo.faqFilePath)
        cv.put(
            "BACKGROUNDLANDSCAPE",
            getBitmapAsByteArray(companyInfo.backgroundLandscape)
        )
        cv.put("APPBACKGROUND", getBitmapAsByteArray(companyInfo.appBackground))
        cv.put(
            "APPBACKGROUND2",
            getBitmapAsByteArray(companyInfo.appBackground2)
        )
        cv.put("DONEBUTTON", getBitmapAsByteArray(companyInfo.doneButton))
        cv.put("SYNCBUTTON", getBitmapAsByteArray(companyInfo.syncButton))
        cv.put("BASE_COLOR", companyInfo.baseColor)
        cv.put("TOP_TEXT_COLOR", companyInfo.topTextColor)
        cv.put("TEXT_COLOR", companyInfo.textColor)
        cv.put("TEXT_HL_COLOR", companyInfo.textHighlightColor)
        cv.put("APP_IDLE_TIMEOUT", companyInfo.appIdleTimeout)
        cv.put("LOGIN_FAIL_COUNT", companyInfo._loginFailCount)
        cv.put("RSA_PUB_KEY", companyInfo.rsaPublicKey)
        cv.put("DROPBOX_ACCESS_TOKEN", companyInfo.dropboxAccessToken)
        cv.put("DROPBOX_TOKEN_SECRET", companyInfo.dropboxTokenSecret)
        cv.put("RECORDS_DOWNLOAD_SIZE", companyInfo.recordsDownloadSize)
        cv.put("BUTTON_TEXT_COLOR", companyInfo.buttonTextColor)
        cv.put("SHOW_SUBMIT_BUTTON", companyInfo.showSubmitButton)
        cv.put("PROFILE_ID", companyInfo.profileId)
        cv.put("SERVER_ID", companyInfo.serverId)
        var oldServerIdsList: String?
        if (companyInfo.oldServerIdList?.isEmpty() == true) {
            oldServerIdsList = ""
        } else {
            oldServerIdsList = StringUtils.join(companyInfo.oldServerIdList, ",")
        }
        cv.put(
            "OLD_SERVER_ID_LIST",
            oldServerIdsList
        )
        cv.put("ENABLE_BUTTON_TEXT_COLOR", companyInfo.enableButtonTextColor)
        cv.put("SYNC_THRESHOLD", companyInfo.syncThreshold)

        // With CONFLICT_IGNORE the insert returns -1 instead of throwing when a constraint blocks
        // it, as with an existing row, and that triggers the update of row ID 1 below.
        var success: Long = db.insertWithOnConflict(
            TABLE_COMPANY_INFO,
            null,
            cv,
            SQLiteDatabase.CONFLICT_IGNORE
        )
        if (success == -1L) {
            // fall back on update
            val whereClause = "ID=?"
            db.update(TABLE_COMPANY_INFO, cv, whereClause, arrayOf("1"))
        }

        // The attribute list is stored as one JSON string per profile id; Gson writes a null list
        // as "null".
        val dynamicAttributeRows = contentValuesOf(
            Pair("Profile_Id", companyInfo.profileId),
            Pair("Attributes", Gson().toJson(companyInfo.dynamicAttributes))
        )

        success = db.insertWithOnConflict(TABLE_COMPANY_ATTRIBUTES,
            null,
            dynamicAttributeRows,
            SQLiteDatabase.CONFLICT_IGNORE)
        if (success == -1L) {
            // Profile_Id is dropped from the update values because it only selects the row; just
            // the Attributes column is rewritten.
            dynamicAttributeRows.remove("Profile_Id")
            val whereClause = "Profile_Id=?"
            db.update(TABLE_COMPANY_ATTRIBUTES,
                dynamicAttributeRows,
                whereClause,
                arrayOf(companyInfo.profileId.toString()))
        }
    }

    /**
     * decodeByteArray returns null when the bytes are not a decodable image, so callers get null
     * for both missing and unreadable blobs.
     */
    private fun getBitmapFromByteArray(byteArray: ByteArray?): Bitmap? {
        return if (byteArray == null) null else BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
    }

    private fun getRsaKey(key: String?): String? {
        return if (key == null) null else Util.getRsaString(key)
    }
}
