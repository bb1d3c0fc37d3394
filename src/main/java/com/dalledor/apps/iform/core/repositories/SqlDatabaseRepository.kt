/*
 * Wipes the app's local data on request, touching several stores in turn. It deletes every row
 * from a fixed list of tables in the main writable database, clears the company-info table in its
 * own database, then removes and recreates the media folder, deletes attachment files and clears
 * the timer preferences. Only the media and attachment file cleanup decides the Boolean result;
 * the database and preference steps do not affect it.
 */
package com.dalledor.apps.iform.core.repositories

import android.content.Context
import com.dalledor.apps.iform.core.Constants
import com.dalledor.apps.iform.core.EMApplication
import net.sqlcipher.database.SQLiteConstraintException
import java.io.File

class SqlDatabaseRepository : DatabaseRepository {

    /**
     * Children are deleted before their directory because File.delete fails on a directory that
     * still holds entries.
     */
    private fun deleteFiles(file: File): Boolean {
        var deletedAll = true
        if (file.isDirectory) {
            val files = file.listFiles()!!
            for (child in files) {
                deletedAll = deleteFiles(child)
            }
        }
        return deletedAll && file.delete()
    }

    override suspend fun emptyDatabase(): Boolean {

        val dbTables = arrayOf(
            "ZCDataField",
            "ZCDataFieldBlob",
            "ZCRecordPostProcessing",
            "ZCDataRecord",
            "ZCElementDependency",
            "ZCOptions",
            "ZCOptionList",
            "ZCElement",
            "ZCPage",
            "ZCUser",
            "ZCUserPage",
            "ZCPageLabel",
            "ZCElementLabel",
            "ZCOptionsLabel",
            "ZCUserGroup",
            "ZCPageGroup",
            "ZCElementAttribute",
            "ZCPageAttribute",
            "ZCServerConfig",
            "ZCNotificationCenter"
        )

        val dataDb = EMApplication.getInstance().writeableDatabase

        for (i in 0 until dbTables.size) {
            val table = dbTables[i]
            try {
                // A null where clause deletes all rows; a constraint failure on one table is
                // printed and the loop moves on to the remaining tables.
                dataDb.delete(table, null, null)
            } catch (e: SQLiteConstraintException) {
                e.printStackTrace()
            }
        }

        // This table lives in a separate database and has no catch around it, so a failure here
        // ends emptyDatabase with an exception.
        EMApplication.getInstance().companyInfoWritableDatabase.delete("ZCCompanyInfo", null, null)


        val mediaFolder = EMApplication.getInstance().mediaFolder
        var didCleanMediaFolder = deleteFiles(mediaFolder)

        // Recreated so later media writes find the folder in place.
        EMApplication.getInstance().mediaFolder.mkdirs()

        // listFiles gives null when the folder is missing or unreadable, in which case attachments
        // are skipped; only top-level entries are removed.
        val attachmentFiles = EMApplication.getInstance().attachmentFolder.listFiles()
        if (attachmentFiles != null && attachmentFiles.isNotEmpty()) {
            for (attachment in attachmentFiles) {
                if (!attachment.delete()) {
                    didCleanMediaFolder = false
                }
            }
        }

        // apply writes the cleared preferences asynchronously, so this step never changes the
        // returned value.
        EMApplication.getInstance().applicationContext.getSharedPreferences(Constants.PREFERENCE_FILE_TIMERS,
            Context.MODE_PRIVATE
        ).edit().clear().apply()

        return didCleanMediaFolder
    }

}
