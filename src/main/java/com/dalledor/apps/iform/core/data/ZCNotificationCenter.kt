/*
 * Stores notification-center entries in an SQLite table and keeps a JSON array in
 * SharedPreferences as a holding area for entries that are not yet in the table. New entries go
 * into that holding area through insertIntoTempStorage. processTempStorage or
 * processTempStorageFull then move them into the table through insertIntoDatabase. Both load
 * overloads first call updateNotificationTaskStatus, which drains the holding area and moves task
 * entries forward using the upload status of the matching data record. The nested ZCNotification
 * holds a raw JSON payload in mData, reparses type, record id, form name, server time and alert
 * from it on every access, and builds the styled text used for display and search. Dates are
 * stored as seconds and turned back into Date by multiplying by 1000.
 */
package com.dalledor.apps.iform.core.data

import android.content.ContentValues
import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.dalledor.apps.iform.core.EMApplication
import com.dalledor.apps.iform.core.R
import com.dalledor.apps.iform.core.mnc.RoundedBackgroundSpan
import com.dalledor.apps.iform.core.repositories.RepositoriesObject
import com.dalledor.apps.iform.core.repositories.SharedPreferenceRepository.SharedPreferenceRepository
import com.evnevia.iformdomainsdk.data.TimeFormatter
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import timber.log.Timber

/**
 * Has no instance state; all table and temp-storage access goes through the companion object, and
 * rows are carried by the nested ZCNotification.
 */
class ZCNotificationCenter {
    companion object {
        const val TABLE_NAME = "ZCNotificationCenter"
        /**
         * Values of the IS_READ column; load(type, selectedFilter) and deleteNotificationByStatus
         * filter on them.
         */
        const val STATUS_UNREAD = 0
        const val STATUS_READ = 1

        // Record Status
        const val RECORD_STATUS_ASSIGNED = 1
        /**
         * updateNotificationTaskStatus moves task rows from ASSIGNED to DOWNLOADED, then to
         * COMPLETED or DELETED.
         */
        const val RECORD_STATUS_DOWNLOADED = 2
        const val RECORD_STATUS_COMPLETED = 3
        const val RECORD_STATUS_DELETED = 4

        /**
         * Used both as the column name for the JSON payload and as the SharedPreferences key
         * holding the temp array.
         */
        const val CONTENT_DATA = "CONTENT_DATA"

        // Notification Type
        const val NOTIFICATION_TYPE_TASKS = 1
        /**
         * load and deleteNotificationByStatus treat any type greater than TASKS as one group, so
         * NOTIFICATION and ADMIN rows are always selected together.
         */
        const val NOTIFICATION_TYPE_NOTIFICATION = 2
        const val NOTIFICATION_TYPE_ADMIN = 3

        /**
         * Only reads. Returns true when the table has an unread row or the temp array is
         * non-empty; temp entries count whatever their read flag is.
         */
        fun setNotificationBadge(): Boolean {
            var result = false
            val sqLiteDatabase = EMApplication.getInstance().database
            sqLiteDatabase.rawQuery("SELECT count(*) FROM $TABLE_NAME WHERE IS_READ = $STATUS_UNREAD", null)?.use {
                if (it.moveToFirst()) {
                    Timber.d("noti count: %s", it.getInt(0))
                    result = it.getInt(0) > 0
                }
            }
            // The || short-circuits, so temp storage is read only when the table has no unread
            // rows.
            result = result || checkIfTempStorageHasNotification()
            return result
        }

        /**
         * Adding notification object to Temp Storage (SharedPreference) only
         */
        fun insertIntoTempStorage(notification: ZCNotification) {
            // Read-modify-write of the whole array. The read goes through the repository and the
            // write goes directly to the same preferences file name, so both touch the same stored
            // string.
            val sharedPreferenceRepository: SharedPreferenceRepository =
                RepositoriesObject.getSharedPreferenceRepository("preference_mnc_stored_data")
            var jsonArray = JsonArray()
            // A missing or empty stored string starts a fresh array; otherwise the new entry is
            // appended after the existing ones.
            if (sharedPreferenceRepository.getString(CONTENT_DATA) != null && sharedPreferenceRepository.getString(
                    CONTENT_DATA
                )!!.isNotEmpty()
            ) {
                jsonArray =
                    Gson().fromJson(sharedPreferenceRepository.getString(CONTENT_DATA), JsonArray::class.java)
                Timber.d("OLD jsonArray length: %s", jsonArray.size())
            }
            // Only entries whose payload has record_id > 0 get a status. insertIntoDatabase writes
            // RECORD_STATUS under the same condition.
            if (notification.recordIDFromData > 0) {
                notification.mRecordStatus = RECORD_STATUS_ASSIGNED
            }

            // Gson serializes backing fields only, so the stored JSON holds mPrimaryKey, mData,
            // the flags and the dates, while type, formName and the other getters are recomputed
            // from mData after reading back.
            jsonArray.add(Gson().toJsonTree(notification).asJsonObject)
            Timber.e("NEW jsonArray length: " + jsonArray.size())
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            EMApplication.getInstance().applicationContext.apply {
                getSharedPreferences("preference_mnc_stored_data", Context.MODE_PRIVATE).edit()
                    .putString(CONTENT_DATA, Gson().toJson(jsonArray)).apply()
            }
            Timber.d("Notification Inserted (TEMP STORAGE)")
        }

        /**
         * A stored "[]" is not empty as a string but has size 0, so it reports false.
         */
        private fun checkIfTempStorageHasNotification(): Boolean {
            val sharedPreferenceRepository: SharedPreferenceRepository =
                RepositoriesObject.getSharedPreferenceRepository("preference_mnc_stored_data")
            if (sharedPreferenceRepository.getString(CONTENT_DATA) != null && sharedPreferenceRepository.getString(
                    CONTENT_DATA
                )!!.isNotEmpty()
            ) {
                val jsonArray =
                    Gson().fromJson(sharedPreferenceRepository.getString(CONTENT_DATA), JsonArray::class.java)
                Timber.d("OLD jsonArray length: %s", jsonArray.size())
                return jsonArray.size() > 0
            }
            Timber.e("checkIfTempStorageHasNotification() -> No Temp Notification found")
            return false
        }

        /**
         * Picks only task rows still in ASSIGNED or DOWNLOADED, the two states
         * updateNotificationTaskStatus can advance. No order is requested.
         */
        private fun getTaskNotificationArrayWithRecordStatus(): java.util.ArrayList<ZCNotification> {
            val columns = arrayOf(
                "ID",
                CONTENT_DATA,
                "NOTIFICATION_TYPE",
                "IS_READ",
                "RECORD_ID",
                "RECORD_STATUS",
                "CREATED_DATE",
                "MODIFIED_DATE"
            )
            val selection = "NOTIFICATION_TYPE=$NOTIFICATION_TYPE_TASKS AND RECORD_STATUS IN ($RECORD_STATUS_ASSIGNED,$RECORD_STATUS_DOWNLOADED)"

            val sqLiteDatabase = EMApplication.getInstance().database
            val cursor = sqLiteDatabase.query(TABLE_NAME, columns, selection, null, null, null, null)
            val returnArray = java.util.ArrayList<ZCNotification>()
            cursor?.use {
                if (it.moveToFirst()) {
                    do {
                        val primaryKey = it.getLong(it.getColumnIndexOrThrow("ID"))
                        val data = it.getString(it.getColumnIndexOrThrow(CONTENT_DATA))
                        val isRead = it.getInt(it.getColumnIndexOrThrow("IS_READ"))
                        val recordId = it.getLong(it.getColumnIndexOrThrow("RECORD_ID"))
                        val recordStatus = it.getInt(it.getColumnIndexOrThrow("RECORD_STATUS"))
                        // Stored seconds become milliseconds, e.g. 90 becomes Date(90000).
                        val createdDate = Date(it.getLong(it.getColumnIndexOrThrow("CREATED_DATE")) * 1000)
                        val modifiedDate = Date(it.getLong(it.getColumnIndexOrThrow("MODIFIED_DATE")) * 1000)
                        returnArray.add(
                            ZCNotification(
                                primaryKey,
                                data,
                                isRead,
                                recordId,
                                recordStatus,
                                createdDate,
                                modifiedDate
                            )
                        )
                    } while (it.moveToNext())
                }
            }
            return returnArray
        }

        /**
         * Insert Notification to local database(SQLITE)
         *
         *
         */
        fun insertIntoDatabase(notification: ZCNotification): Long {
            // Returns the result of SQLiteDatabase.insert, which is the new row id or -1 on
            // failure; callers treat only id > 0 as stored.
            val sqLiteDatabase = EMApplication.getInstance().writeableDatabase

            val values = ContentValues().apply {
                put(CONTENT_DATA, notification.mData)
                put("NOTIFICATION_TYPE", notification.type)
                put("IS_READ", notification.mIsRead)
                put("RECORD_ID", notification.recordIDFromData)
                // Without a record id, RECORD_STATUS is left out of the insert, so the row gets
                // whatever value the table supplies.
                if (notification.recordIDFromData > 0) {
                    put("RECORD_STATUS", notification.mRecordStatus)
                }
                // CREATED_DATE comes from the payload's server_time, not from mCreatedDate. It is
                // divided by 1000.0, so 1500 ms is stored as 1.5; readers take it back with
                // getLong.
                put("CREATED_DATE", (TimeFormatter.parseServerDateString(notification.serverTime).time / 1000.0))
                // Integer division truncates to whole seconds, e.g. 1999 ms becomes 1.
                put("MODIFIED_DATE", (notification.mModifiedDate.time / 1000))
            }

            val id = sqLiteDatabase.insert(TABLE_NAME, null, values)
            Timber.d("Notification Inserted: %s", id)
            return id
        }

        /**
         * Process the saved notification objects in the temp storage
         * and save it to DB, then remove it from temp storage if successful
         * - we then load the saved notification obj from DB then return it
         */
        fun processTempStorage(tempNoti: ZCNotification): ZCNotification? {
            // Inserts the given entry first; the temp array is rewritten only when that insert
            // returns an id > 0.
            val id = insertIntoDatabase(tempNoti)
            if (id > 0) {
                val allTempNotificationList = loadTempStorage()
                // remove uses the overridden equals, so the argument must match a stored copy in
                // primary key, payload, read flag, server time and modified second. When nothing
                // matches, the array is written back unchanged.
                val isRemoved = allTempNotificationList.remove(tempNoti)
                Timber.d("Removed obj from Temp storage: %s", isRemoved)
                // The whole remaining list replaces the stored array; no merge with entries added
                // meanwhile takes place.
                val jsonArrayToStore = Gson().toJsonTree(allTempNotificationList).asJsonArray
                Timber.d("NEW jsonArray after remove: %s", jsonArrayToStore)
                EMApplication.getInstance().applicationContext.apply {
                    getSharedPreferences("preference_mnc_stored_data", Context.MODE_PRIVATE).edit()
                        .putString(CONTENT_DATA, Gson().toJson(jsonArrayToStore)).apply()
                }
            } else {
                FirebaseCrashlytics.getInstance().log("Failed to store temp notification to DB")
            }

            // Runs even after a failed insert, with id -1. load itself calls
            // processTempStorageFull, which inserts every entry still in temp storage.
            return load(id)
        }

        /**
         * Check if there is Notification objects in the temp storage of SharedPreference
         * then insert it in the DB
         * - clear the sharedPref if Saving to DB successfull
         */
        fun processTempStorageFull() {
            Timber.d("***** processTempStorageFull() **** ")
            if (checkIfTempStorageHasNotification()) {
                val allTempNotificationList = loadTempStorage()
                // Collects entries whose insert returned <= 0 so they can be written back as the
                // new temp array.
                val failedList = mutableListOf<ZCNotification>()
                // Every entry is attempted even after one fails. On any failure only the entries
                // that did not insert are kept in temp storage for the next call.
                allTempNotificationList.forEach {
                    val id = insertIntoDatabase(it)
                    if (id <= 0) {
                        failedList.add(it)
                    }
                }
                if (failedList.isNotEmpty()) {
                    FirebaseCrashlytics.getInstance().log("Failed to store temp notification to DB")
                    EMApplication.getInstance().applicationContext.apply {
                        getSharedPreferences("preference_mnc_stored_data", Context.MODE_PRIVATE).edit()
                            .putString(CONTENT_DATA, Gson().toJson(Gson().toJsonTree(failedList).asJsonArray)).apply()
                    }
                } else {
                    // Clears every key in the preferences file, not just CONTENT_DATA.
                    clearTempStorage()
                }
            } else {
                Timber.d("No notification in Temp storage yet!!")
            }
        }

        private fun clearTempStorage() {
            EMApplication.getInstance().applicationContext.getSharedPreferences(
                "preference_mnc_stored_data",
                Context.MODE_PRIVATE
            ).edit().clear().apply()
            Timber.d("*** clearTempStorage SUCCESS ***")
        }

        /**
         * Rebuilds the entries in stored order. Each array element is turned back into text and
         * parsed as a ZCNotification by Gson.
         */
        private fun loadTempStorage(): java.util.ArrayList<ZCNotification> {
            val sharedPreferenceRepository: SharedPreferenceRepository =
                RepositoriesObject.getSharedPreferenceRepository("preference_mnc_stored_data")
            val allTempNotificationList = java.util.ArrayList<ZCNotification>()

            if (sharedPreferenceRepository.getString(CONTENT_DATA) != null && sharedPreferenceRepository.getString(
                    CONTENT_DATA
                )!!.isNotEmpty()
            ) {
                val jsonArray: JsonArray =
                    Gson().fromJson(sharedPreferenceRepository.getString(CONTENT_DATA), JsonArray::class.java)
                jsonArray.forEachIndexed { index, _ ->
                    val zcNotification: ZCNotification = Gson().fromJson(
                        jsonArray[index].toString(),
                        ZCNotification::class.java
                    )
                    allTempNotificationList.add(zcNotification)
                }
            }
            Timber.d("allTempNotification length: %s", allTempNotificationList.size)
            return allTempNotificationList
        }

        /**
         * Has side effects: through updateNotificationTaskStatus it drains temp storage and may
         * change RECORD_STATUS on task rows before the lookup. Only the first matching row is
         * read, and null is returned when none matches.
         */
        fun load(id: Long): ZCNotification? {
            updateNotificationTaskStatus()
            val sqLiteDatabase = EMApplication.getInstance().database

            val cursor = sqLiteDatabase.query(
                TABLE_NAME,
                arrayOf(
                    "ID",
                    CONTENT_DATA,
                    "NOTIFICATION_TYPE",
                    "IS_READ",
                    "RECORD_ID",
                    "RECORD_STATUS",
                    "CREATED_DATE",
                    "MODIFIED_DATE"
                ),
                "ID=?",
                arrayOf(id.toString()),
                null,
                null,
                "CREATED_DATE DESC"
            )
            var returnObj: ZCNotification? = null
            cursor?.use {
                if (it.moveToFirst()) {
                    val primaryKey = it.getLong(it.getColumnIndexOrThrow("ID"))
                    val data = it.getString(it.getColumnIndexOrThrow(CONTENT_DATA))
                    val isRead = it.getInt(it.getColumnIndexOrThrow("IS_READ"))
                    val recordId = it.getLong(it.getColumnIndexOrThrow("RECORD_ID"))
                    val recordStatus = it.getInt(it.getColumnIndexOrThrow("RECORD_STATUS"))
                    val createdDate = Date(it.getLong(it.getColumnIndexOrThrow("CREATED_DATE")) * 1000)
                    val modifiedDate = Date(it.getLong(it.getColumnIndexOrThrow("MODIFIED_DATE")) * 1000)
                    returnObj = ZCNotification(
                        primaryKey,
                        data,
                        isRead,
                        recordId,
                        recordStatus,
                        createdDate,
                        modifiedDate
                    )
                }
            }
            return returnObj
        }

        /**
         * type greater than TASKS selects every non-task row. A negative selectedFilter keeps both
         * read states; 0 or 1 adds an IS_READ filter. For example, load(2, 0) gives
         * "NOTIFICATION_TYPE > 1 AND IS_READ=0", newest first.
         */
        fun load(type: Int, selectedFilter: Int = -1): java.util.ArrayList<ZCNotification> {
            updateNotificationTaskStatus()
            val sqLiteDatabase = EMApplication.getInstance().database
            val columns = arrayOf(
                "ID",
                CONTENT_DATA,
                "NOTIFICATION_TYPE",
                "IS_READ",
                "RECORD_ID",
                "RECORD_STATUS",
                "CREATED_DATE",
                "MODIFIED_DATE"
            )
            var selection =
                if (type > NOTIFICATION_TYPE_TASKS) "NOTIFICATION_TYPE > $NOTIFICATION_TYPE_TASKS" else "NOTIFICATION_TYPE = '$NOTIFICATION_TYPE_TASKS'"
            // selectedFilter is an Int put straight into the SQL text, so only numbers can reach
            // the query.
            if (selectedFilter >= 0) {
                selection = "$selection AND IS_READ=$selectedFilter"
            }
            val cursor =
                sqLiteDatabase.query(
                    TABLE_NAME,
                    columns,
                    selection,
                    null,
                    null,
                    null,
                    "CREATED_DATE DESC"
                )
            val notificationArray = java.util.ArrayList<ZCNotification>()
            cursor?.use {
                if (it.moveToFirst()) {
                    do {
                        val primaryKey = it.getLong(it.getColumnIndexOrThrow("ID"))
                        val data = it.getString(it.getColumnIndexOrThrow(CONTENT_DATA))
                        val isRead = it.getInt(it.getColumnIndexOrThrow("IS_READ"))
                        val recordId = it.getLong(it.getColumnIndexOrThrow("RECORD_ID"))
                        val recordStatus = it.getInt(it.getColumnIndexOrThrow("RECORD_STATUS"))
                        val createdDate = Date(it.getLong(it.getColumnIndexOrThrow("CREATED_DATE")) * 1000)
                        val modifiedDate = Date(it.getLong(it.getColumnIndexOrThrow("MODIFIED_DATE")) * 1000)
                        notificationArray.add(
                            ZCNotification(
                                primaryKey,
                                data,
                                isRead,
                                recordId,
                                recordStatus,
                                createdDate,
                                modifiedDate
                            )
                        )
                    } while (it.moveToNext())
                }
            }
            return notificationArray
        }

        /**
         * Drains temp storage first, so task entries received since the last call are moved to the
         * table and checked in this same pass.
         */
        fun updateNotificationTaskStatus() {
            Timber.d("updateNotificationTaskStatus()")
            processTempStorageFull()
            val allTasks = getTaskNotificationArrayWithRecordStatus()
            allTasks.forEach { zcNotification ->
                Timber.d("notification record - " + zcNotification.mRecordID + " status: " + zcNotification.mRecordStatus)
                // Each row moves at most one step per call, because the branch follows the status
                // read before the loop. A row moved to DOWNLOADED here is checked for COMPLETED
                // only on the next call.
                when (zcNotification.mRecordStatus) {
                    RECORD_STATUS_ASSIGNED -> {
                        // mRecordID holds the server id from the payload, and only a result > 0 is
                        // treated as a local record. An ASSIGNED row with no local record stays
                        // ASSIGNED.
                        val zcDataRecordId: Long = ZCDataRecord.getRecordIdWithServerId(zcNotification.mRecordID)
                        if (zcDataRecordId > 0) {
                            val zcDataRecord: ZCDataRecord = ZCDataRecord(zcDataRecordId)
                            zcDataRecord.load()
                            Timber.d(
                                "notification dataRecord uploadStatus: " + zcDataRecord.uploadStatus + " & " +
                                        zcDataRecord.isLookup
                            )
                            // upload status 0 or 1: record is on the device and not uploaded yet
                            if (zcDataRecord.uploadStatus == 0 || zcDataRecord.uploadStatus == 1) {
                                Timber.e("Calling updateRecordStatus()")
                                zcNotification.updateRecordStatus(RECORD_STATUS_DOWNLOADED)
                            }
                        }
                    }
                    RECORD_STATUS_DOWNLOADED -> {
                        val zcDataRecordId: Long = ZCDataRecord.getRecordIdWithServerId(zcNotification.mRecordID)
                        if (zcDataRecordId > 0) {
                            val zcDataRecord: ZCDataRecord = ZCDataRecord(zcDataRecordId)
                            zcDataRecord.load()
                            Timber.d("notification dataRecord uploadStatus: %s", zcDataRecord.uploadStatus)
                            // upload status 100: record upload completed
                            if (zcDataRecord.uploadStatus == 100) {
                                zcNotification.updateRecordStatus(RECORD_STATUS_COMPLETED)
                            }
                        } else {
                            Timber.d("notification dataRecord DELETED!!")
                            zcNotification.updateRecordStatus(RECORD_STATUS_DELETED)
                        }
                    }
                }
            }
        }

        /**
         * Clears the notifications of the given [type] (NOTIFICATION/TASKS),
         * limited to the READ/UNREAD state given by [option] (-1 for both)
         */
        fun deleteNotificationByStatus(option: Int, type: Int) {
            Timber.d("deleteNotificationByStatus() option: $option type: $type")
            val sqLiteDatabase = EMApplication.getInstance().writeableDatabase

            // The delete is committed only when setTransactionSuccessful is reached; an exception
            // before that makes endTransaction roll it back.
            sqLiteDatabase.beginTransaction()
            try {
                val statusSelection =
                    if (type > NOTIFICATION_TYPE_TASKS) "NOTIFICATION_TYPE > $NOTIFICATION_TYPE_TASKS" else "NOTIFICATION_TYPE = '$NOTIFICATION_TYPE_TASKS'"

                val selection =
                    if (option > -1) "$statusSelection AND IS_READ = ?" else statusSelection
                // Built every time but passed only when option > -1, because only then does the
                // selection contain the single ? placeholder.
                val selectionArgs = arrayOf(option.toString())

                val deletedRows = sqLiteDatabase.delete(TABLE_NAME, selection, if (option > -1) selectionArgs else null)
                Timber.d("deletedRows: $deletedRows")
                sqLiteDatabase.setTransactionSuccessful()
            } finally {
                sqLiteDatabase.endTransaction()
            }
        }
    }

    /**
     * One notification row. mPrimaryKey is the table ID, mData is the JSON payload, mIsRead uses
     * STATUS_UNREAD/STATUS_READ, and mRecordStatus stays null until a status is assigned. Both
     * dates default to construction time, and equals and hashCode replace the data-class versions.
     */
    data class ZCNotification(
        var mPrimaryKey: Long,
        var mData: String,
        var mIsRead: Int,
        var mRecordID: Long,
        var mRecordStatus: Int?,
        val mCreatedDate: Date = Date(),
        val mModifiedDate: Date = Date()
    ) : Serializable {

        /**
         * Primary key -1, unread, record id 0 and null status describe an entry not yet written to
         * the table.
         */
        constructor(data: String) : this(-1, data, 0, 0, null)

        companion object {
            // Keys read from the JSON payload in mData by the getters below.
            const val DATA_KEY_ALERT = "alert"
            const val DATA_KEY_RECORD_ID = "record_id"
            const val DATA_KEY_FORM_NAME = "form_name"
            const val DATA_KEY_TYPE = "type"
            const val DATA_KEY_SERVER_TIME = "server_time"
        }

        /**
         * Changes only the table row with this ID; the in-memory mIsRead and mModifiedDate stay as
         * they were.
         */
        fun updateReadStatus(isRead: Boolean) {
            val sqLiteDatabase = EMApplication.getInstance().writeableDatabase
            val values = ContentValues(2).apply {
                put("IS_READ", if (isRead == true) 1 else 0)
                put("MODIFIED_DATE", Date().time / 1000)
            }
            sqLiteDatabase.update(TABLE_NAME, values, "ID=?", arrayOf(mPrimaryKey.toString()))
        }

        /**
         * Like updateReadStatus, this changes only the row and leaves mRecordStatus on the object
         * unchanged.
         */
        fun updateRecordStatus(newRecordStatus: Int) {
            val sqLiteDatabase = EMApplication.getInstance().writeableDatabase
            val values = ContentValues(2).apply {
                put("RECORD_STATUS", newRecordStatus)
                put("MODIFIED_DATE", Date().time / 1000)
            }
            val updatedRow = sqLiteDatabase.update(TABLE_NAME, values, "ID=?", arrayOf(mPrimaryKey.toString()))
            Timber.d("updateRecordStatus() to $newRecordStatus for $updatedRow")
        }

        /**
         * Deletes by mPrimaryKey, so the object must have come from the table.
         */
        fun deleteFromDatabase() {
            val sqLiteDatabase = EMApplication.getInstance().writeableDatabase
            sqLiteDatabase.beginTransaction()
            try {
                sqLiteDatabase.delete(TABLE_NAME, "ID=?", arrayOf(mPrimaryKey.toString()))
                sqLiteDatabase.setTransactionSuccessful()
            } finally {
                sqLiteDatabase.endTransaction()
            }
        }

        /**
         * Case-insensitive substring match, using Locale.ROOT lowercasing, against the displayed
         * message, the date text and the record text. An empty query matches any entry with a
         * non-empty field.
         */
        fun isObjContainsSearchQuery(context: Context, searchQuery: String): Boolean {
            val formattedMsg = formatMsgPerType(context).toString()
            var formattedDate = ""
            // Only TASKS and NOTIFICATION have a date text; ADMIN and other types are searched
            // without one.
            when (type) {
                NOTIFICATION_TYPE_TASKS -> {
                    formattedDate = taskFormattedDate(context)
                }
                NOTIFICATION_TYPE_NOTIFICATION -> {
                    formattedDate = notificationFormattedDate(context)
                }
            }
            var formattedRecord = ""
            if (mRecordID > 0) {
                formattedRecord = formatRecordIdWithStatus(context).toString()
            }

            if (formattedMsg.isNotEmpty() && formattedMsg.lowercase(Locale.ROOT)
                    .contains(searchQuery.lowercase(Locale.ROOT))
            ) {
                return true
            }
            if (formattedDate.isNotEmpty() && formattedDate.lowercase(Locale.ROOT)
                    .contains(searchQuery.lowercase(Locale.ROOT))
            ) {
                return true
            }
            if (formattedRecord.isNotEmpty() && formattedRecord.lowercase(Locale.ROOT)
                    .contains(searchQuery.lowercase(Locale.ROOT))
            ) {
                return true
            }
            return false
        }

        /**
         * NOTIFICATION and ADMIN show a bold localized label with ": " followed by the alert at
         * 90% size. TASKS shows the bold alert with ": " followed by the form name at 90% size.
         * Any other type shows the plain alert. For example, type 2 with alert "Hi" gives
         * "<label>: Hi" with "<label>: " in bold.
         */
        fun formatMsgPerType(context: Context): SpannableStringBuilder {
            val builtMessage = SpannableStringBuilder()
            when (type) {
                NOTIFICATION_TYPE_NOTIFICATION -> {
                    var start = builtMessage.length
                    builtMessage.append(context.getString(R.string.msg_type_msg)).append(": ")
                    builtMessage.setSpan(
                        StyleSpan(Typeface.BOLD),
                        start,
                        builtMessage.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    start = builtMessage.length
                    builtMessage.append(msgFromData)
                    builtMessage.setSpan(
                        RelativeSizeSpan(0.9f),
                        start,
                        builtMessage.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
                NOTIFICATION_TYPE_ADMIN -> {
                    var start = builtMessage.length
                    builtMessage.append(context.getString(R.string.msg_type_system_msg)).append(": ")
                    builtMessage.setSpan(
                        StyleSpan(Typeface.BOLD),
                        start,
                        builtMessage.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    start = builtMessage.length
                    builtMessage.append(msgFromData)
                    builtMessage.setSpan(
                        RelativeSizeSpan(0.9f),
                        start,
                        builtMessage.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
                NOTIFICATION_TYPE_TASKS -> {
                    var start = builtMessage.length
                    builtMessage.append(msgFromData).append(": ")
                    builtMessage.setSpan(
                        StyleSpan(Typeface.BOLD),
                        start,
                        builtMessage.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    start = builtMessage.length
                    // formName falls back to Date().toString() when the payload has no form_name.
                    builtMessage.append(formName)
                    builtMessage.setSpan(
                        RelativeSizeSpan(0.9f),
                        start,
                        builtMessage.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
                else -> {
                    builtMessage.append(msgFromData)
                }
            }
            return builtMessage
        }

        /**
         * Returns an empty builder when there is no record id. Otherwise it builds the record id
         * text, a tab, the status text and a trailing newline. A null or unknown status is shown
         * as assigned.
         */
        fun formatRecordIdWithStatus(context: Context): SpannableStringBuilder {
            val builtMessage = SpannableStringBuilder()
            if (mRecordID > 0) {
                val recordID = String.format(context.getString(R.string.msg_record_id), mRecordID)
                builtMessage.append(recordID)
                builtMessage.append("\t")
                val statusStr = when (mRecordStatus) {
                    RECORD_STATUS_ASSIGNED -> context.getString(R.string.msg_record_status_assigned)
                    RECORD_STATUS_DOWNLOADED -> context.getString(R.string.msg_record_status_downloaded)
                    RECORD_STATUS_COMPLETED -> context.getString(R.string.msg_record_status_completed)
                    RECORD_STATUS_DELETED -> context.getString(R.string.msg_record_status_deleted)
                    else -> context.getString(R.string.msg_record_status_assigned)
                }
                val formattedStatus =
                    String.format(context.getString(R.string.msg_record_status), statusStr)
                builtMessage.append(formattedStatus)

                // The span covers exactly the status text just appended. For example, a total
                // length of 30 with a status of length 12 gives the span 18..30.
                builtMessage.setSpan(
                    RoundedBackgroundSpan(
                        context,
                        ZCCompanyInfo.getSharedCompanyInfo().baseColorInt,
                        ZCCompanyInfo.getSharedCompanyInfo().topTextColorInt
                    ),
                    builtMessage.length - formattedStatus.length,
                    builtMessage.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                builtMessage.append("\n")
            }
            return builtMessage
        }

        fun taskFormattedDate(context: Context): String {
            // The US locale and fixed patterns give month/day/year and 12-hour time with an AM/PM
            // marker whatever the device locale. The time comes from mCreatedDate, which load
            // fills from CREATED_DATE.
            val dateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.US)
            val timeFormat = SimpleDateFormat("hh:mm a", Locale.US)
            val formattedString =
                String.format(
                    context.getString(R.string.mnc_task_date_format),
                    dateFormat.format(mCreatedDate),
                    timeFormat.format(mCreatedDate)
                )
            return formattedString
        }

        fun notificationFormattedDate(context: Context): String {
            val dateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.US)
            val timeFormat = SimpleDateFormat("hh:mm a", Locale.US)
            val formattedString =
                String.format(
                    context.getString(R.string.mnc_notification_date_format),
                    dateFormat.format(mCreatedDate),
                    timeFormat.format(mCreatedDate)
                )
            return formattedString
        }

        /**
         * Only the value 1 counts as read; any other number is unread.
         */
        val isRead: Boolean
            get() = (mIsRead == 1)

        /**
         * Reparses mData with Gson on every access and gives 0 when record_id is absent.
         * insertIntoDatabase writes this value into RECORD_ID, which load returns as mRecordID.
         */
        val recordIDFromData: Long
            get() {
                val jsonObject = Gson().fromJson(mData, JsonObject::class.java)
                return if (jsonObject.has(DATA_KEY_RECORD_ID)) {
                    jsonObject.get(DATA_KEY_RECORD_ID).asLong
                } else 0
            }

        val formName: String
            get() {
                val jsonObject = Gson().fromJson(mData, JsonObject::class.java)
                return if (jsonObject.has(DATA_KEY_FORM_NAME)) {
                    jsonObject.get(DATA_KEY_FORM_NAME).asString
                } else Date().toString()
            }

        /**
         * Falls back to NOTIFICATION when the payload has no type.
         */
        val type: Int
            get() {
                val jsonObject = Gson().fromJson(mData, JsonObject::class.java)
                return if (jsonObject.has(DATA_KEY_TYPE)) {
                    jsonObject.get(DATA_KEY_TYPE).asInt
                } else NOTIFICATION_TYPE_NOTIFICATION
            }

        /**
         * Falls back to the text of the current time when server_time is absent, so two calls can
         * return different values.
         */
        val serverTime: String
            get() {
                val jsonObject = Gson().fromJson(mData, JsonObject::class.java)
                return if (jsonObject.has(DATA_KEY_SERVER_TIME)) {
                    jsonObject.get(DATA_KEY_SERVER_TIME).asString
                } else Date().toString()
            }

        /**
         * Empty when the payload has no alert, which leaves only the label part in
         * formatMsgPerType.
         */
        private val msgFromData: String
            get() {
                val jsonObject = Gson().fromJson(mData, JsonObject::class.java)
                return if (jsonObject.has(DATA_KEY_ALERT)) {
                    jsonObject.get(DATA_KEY_ALERT).asString
                } else ""
            }

        /**
         * Compares primary key, payload, type, read flag, parsed server time and modified date in
         * whole seconds; mRecordID, mRecordStatus and mCreatedDate are ignored. Modified times of
         * 1000 ms and 1999 ms therefore count as equal. Each comparison is logged before the
         * result is returned.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (null == other || javaClass != other.javaClass) return false
            val that = other as ZCNotification
            Timber.d("mPrimaryKey: %s", mPrimaryKey == that.mPrimaryKey)
            Timber.d("mData: %s", mData == that.mData)
            Timber.d("mIsRead: %s", mIsRead == that.mIsRead)
            Timber.d(
                "serverTime: ${(TimeFormatter.parseServerDateString(serverTime).time / 1000.0)} \t=\t ${(TimeFormatter.parseServerDateString(that.serverTime).time / 1000.0)} = %s",
                (TimeFormatter.parseServerDateString(serverTime).time / 1000.0) == (TimeFormatter.parseServerDateString(that.serverTime).time / 1000.0)
            )
            Timber.d(
                "mModifiedDate: ${mModifiedDate.time / 1000} \t=\t ${that.mModifiedDate.time / 1000} = %s",
                mModifiedDate.time / 1000 == that.mModifiedDate.time / 1000
            )
            return mPrimaryKey == that.mPrimaryKey && mData == that.mData && type == that.type && mIsRead == that.mIsRead &&
                    (TimeFormatter.parseServerDateString(serverTime).time / 1000.0) == (TimeFormatter.parseServerDateString(
                that.serverTime
            ).time / 1000.0) &&
                    mModifiedDate.time / 1000 == that.mModifiedDate.time / 1000
        }

        /**
         * Uses the primary key, payload, read flag and modified second, all of which equals also
         * compares. Type and server time are left out, but both derive from mData, so equal
         * objects still hash alike.
         */
        override fun hashCode(): Int {
            var result = mPrimaryKey.hashCode()
            result = 31 * result + mData.hashCode()
            result = 31 * result + mIsRead
            result = 31 * result + (mModifiedDate.time / 1000).hashCode()
            return result
        }
    }
}
