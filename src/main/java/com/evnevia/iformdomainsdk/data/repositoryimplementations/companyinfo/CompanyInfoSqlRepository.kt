/*
 * Reads company settings from a SQLCipher database. The row with ID 1 of ZCCompanyInfo is combined
 * with a JSON list of dynamic attributes from ZCCompanyAttribute to build one CompanyInfo.
 * getRsaKey reads only the public key from that same row and strips its PEM header, footer and
 * line breaks. updateCompanyData writes the given column values to the rows matched by name.
 */
package com.evnevia.iformdomainsdk.data.repositoryimplementations.companyinfo

import android.content.ContentValues
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.evnevia.iformdomainsdk.domain.repository.DynamicAttribute
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.companyinfo.CompanyInfo
import com.evnevia.iformdomainsdk.domain.repository.companyinfo.CompanyInfoLocalRepository
import net.sqlcipher.database.SQLiteDatabase

class CompanyInfoSqlRepository(private val companyDatabase: SQLiteDatabase) : CompanyInfoLocalRepository {
    override suspend fun getRsaKey(): String? = companyDatabase.query(TABLE,
        arrayOf("RSA_PUB_KEY"), "ID=1", null, null ,null, null).use {
            // Returns null when there is no row with ID 1 or the column is null. For example,
            // "-----BEGIN PUBLIC KEY-----\nABC\r\nDEF\n-----END PUBLIC KEY-----" becomes "ABCDEF".
            if(it.moveToFirst()) return@use it.getString(it.getColumnIndex("RSA_PUB_KEY"))
                ?.replace("-----BEGIN PUBLIC KEY-----","")
                ?.replace("-----END PUBLIC KEY-----","")
                ?.replace("\n", "")
                ?.replace("\r","")
            else return@use null
        }

    /**
     * Updates every row whose NAME equals name, using the column-to-value pairs in values. If no
     * row matches, the table is left unchanged.
     */
    override suspend fun updateCompanyData(name: String, values: ContentValues) {
        companyDatabase.update(TABLE, values, "NAME=?", arrayOf(name))
    }

    override suspend fun get(params: Unit): LocalResponse<CompanyInfo> {
        val companyAttributes: MutableList<DynamicAttribute> = mutableListOf()


        // Only the first row of ZCCompanyAttribute is read, and any further rows are ignored.
        companyDatabase.query("ZCCompanyAttribute", null, null, null, null, null, null).use {
            if(it.moveToFirst()) {
                val attrStr = it.getString(it.getColumnIndex("Attributes"))

                // If the Attributes JSON fails to parse, the message is printed and
                // companyAttributes stays empty, so the company info still loads without
                // attributes.
                try {
                    val listType =
                        object : TypeToken<List<DynamicAttribute>>() {}.type
                    val dynamicList: MutableList<DynamicAttribute> = Gson().fromJson(attrStr, listType)
                    companyAttributes.addAll(dynamicList)
                } catch (ex: JsonParseException) {
                    println("%%%%%%%%%%%%%%%%%%%%%%% ${ex.message}")
                }
            }
        }

        companyDatabase.query(TABLE, null, "ID=?", arrayOf("1"),
            null, null, null).use { cursor ->
            return if(cursor.moveToFirst()) {
                val profileId = cursor.getLong(cursor.getColumnIndex("PROFILE_ID"))
                val name = cursor.getString(cursor.getColumnIndex("NAME"))
                val version = cursor.getInt(cursor.getColumnIndex("VERSION"))
                val title = cursor.getString(cursor.getColumnIndex("TITLE"))
                val faqUrl = cursor.getString(cursor.getColumnIndex("FAQURL"))
                val appIdleTimeout = cursor.getInt(cursor.getColumnIndex("APP_IDLE_TIMEOUT"))
                val baseColor = cursor.getString(cursor.getColumnIndex("BASE_COLOR"))
                val topTextColor = cursor.getString(cursor.getColumnIndex("TOP_TEXT_COLOR"))
                val textColor = cursor.getString(cursor.getColumnIndex("TEXT_COLOR"))
                val textHlColor = cursor.getString(cursor.getColumnIndex("TEXT_HL_COLOR"))
                val rsaPubKey = cursor.getString(cursor.getColumnIndex("RSA_PUB_KEY"))
                val dropBoxAccessToken = cursor.getString(cursor.getColumnIndex("DROPBOX_ACCESS_TOKEN"))
                val dropBoxTokenSecret = cursor.getString(cursor.getColumnIndex("DROPBOX_TOKEN_SECRET"))
                val dropBoxUserId = cursor.getLong(cursor.getColumnIndex("DROPBOX_USER_ID"))
                val recordDownloadSize = cursor.getInt(cursor.getColumnIndex("RECORDS_DOWNLOAD_SIZE"))
                val buttonTextColor = cursor.getString(cursor.getColumnIndex("BUTTON_TEXT_COLOR"))
                val submitButton = cursor.getInt(cursor.getColumnIndex("SHOW_SUBMIT_BUTTON"))
                val enButtonTextColor = cursor.getInt(cursor.getColumnIndex("ENABLE_BUTTON_TEXT_COLOR"))
                val syncThreshold = cursor.getInt(cursor.getColumnIndex("SYNC_THRESHOLD"))

                // Columns not read here are filled with empty strings, zeros or nulls. The
                // arguments are positional, so they must stay in the order of CompanyInfo's
                // constructor parameters.
                val companyInfo = CompanyInfo(profileId, name, version, title, "", null, faqUrl,
                    null, "", "", appIdleTimeout, "", "", "", baseColor, topTextColor, textColor, textHlColor,
                    "", rsaPubKey, dropBoxAccessToken, dropBoxTokenSecret, dropBoxUserId,
                    "", 0, 0, recordDownloadSize, 0, buttonTextColor,
                    submitButton ,enButtonTextColor,"", 0, 0, syncThreshold, companyAttributes)
                LocalResponse.Success(companyInfo)
            } else LocalResponse.Failure("Failed to load company info")
        }
    }

    override suspend fun save(data: CompanyInfo): LocalResponse<CompanyInfo> {
        TODO("Not yet implemented")
    }


    companion object {
        /**
         * The table read by getRsaKey and get, and updated by updateCompanyData.
         */
        const val TABLE = "ZCCompanyInfo"
    }
}
