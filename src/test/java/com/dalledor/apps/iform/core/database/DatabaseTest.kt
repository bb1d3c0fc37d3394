/*
 * Checks the databases that EMApplication opens for the user set in the preferences. The @ in the
 * user name appears as %40 in the per-user database file and media folder names. The per-user
 * database is checked for schema version, table count and indexing, the company database for its
 * seeded row, and the SQLCipher key for refusing a wrong password.
 */
package com.dalledor.apps.iform.core.database

import androidx.preference.PreferenceManager
import com.dalledor.apps.iform.core.EMApplication
import com.dalledor.apps.iform.core.data.ZCCompanyInfo
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The per-user database and the seeded company database, opened as EMApplication opens them. */
@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private val app get() = EMApplication.getInstance()

    @Before
    fun signedIn() {
        // commit writes the user name before any test calls into the application.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("username", "alice@x").commit()
    }

    /**
     * Returns the first column of the first row as an Int; use closes the cursor, and the query
     * must return at least one row.
     */
    private fun one(db: SQLiteDatabase, sql: String): Int = db.rawQuery(sql, null).use { it.moveToFirst(); it.getInt(0) }

    @Test
    fun perUserDatabaseCreatedAtVersion16AndIndexed() {
        app.setLastGoodPassword("Alice#2024") // the ES build keys it with the sign-in password
        app.openDatabase(true)
        val db = app.writeableDatabase
        assertTrue(app.getDatabasePath("alice%40x.db").exists())
        assertTrue(File(app.filesDir, "alice%40x/media").isDirectory)
        assertEquals(16, one(db, "PRAGMA user_version"))
        assertEquals(22, one(db, "SELECT count(*) FROM sqlite_master WHERE type='table'"))
        app.databaseHelper.indexDatabase()
        assertTrue(app.databaseHelper.isDatabaseIndexUpdated)
    }

    @Test
    fun companyDatabaseSeededFromRawResource() {
        assertTrue(app.getDatabasePath("companyinfo.db").exists())
        val ci = ZCCompanyInfo.getNewSharedCompanyInfo()
        assertEquals("Company", ci.name)
        assertTrue(ZCCompanyInfo.shouldDownloadCompanyInfo(4, 363575))
    }

    @Test
    fun encryptedDatabaseRefusesWrongKey() {
        // The database is created and closed with one key; opening it again with another key must
        // raise SQLiteException, while the first key still reads version 16.
        DatabaseHelper(app).getWritableDatabase("Alice#2024").close()
        try {
            DatabaseHelper(app).getReadableDatabase("wrong")
            fail("opened with a wrong key")
        } catch (expected: SQLiteException) {
        }
        assertEquals(16, one(DatabaseHelper(app).getReadableDatabase("Alice#2024"), "PRAGMA user_version"))
    }
}
