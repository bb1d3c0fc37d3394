/*
 * Runs SyncStepHelper's download and upload steps against a local FormServer using the app's own
 * writable and company-info databases. Results are checked with SQL counts and with the server's
 * JSON state. Each test downloads the header first, because its page, option-list, user, lookup
 * and assignment lists are the inputs to the later steps. Forms are downloaded before any step
 * that touches records.
 */
package com.evnevia.iformdomainsdk.data

import com.dalledor.apps.iform.core.Constants
import com.dalledor.apps.iform.core.EMApplication
import com.dalledor.apps.iform.core.data.ZCDataField
import com.dalledor.apps.iform.core.data.ZCDataRecord
import com.dalledor.apps.iform.core.data.ZCLocation
import com.dalledor.apps.iform.core.sdkimplementations.CompanyInfoSqliteRepository
import com.evnevia.iformdomainsdk.domain.repository.AssignedRecordCallback
import com.evnevia.iformdomainsdk.domain.repository.FailureData
import com.evnevia.iformdomainsdk.domain.repository.LocalResponse
import com.evnevia.iformdomainsdk.domain.repository.LookupCallback
import com.evnevia.iformdomainsdk.domain.repository.RecordUploadCallback
import com.evnevia.iformdomainsdk.domain.repository.TotalToProcessCallback
import com.evnevia.iformdomainsdk.domain.repository.userheader.ProcessedHeaderData
import com.evnevia.iformdomainsdk.domain.syncstep.UsersResponse
import kotlinx.coroutines.runBlocking
import net.sqlcipher.database.SQLiteDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode
import stubs.server.FormServer

/** The REST sync steps through SyncStepHelper with the app's databases, in SyncHandler's order, as alice. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST) // the main looper runs, as under the app's sync: the S3 transfer reports there
class SyncStepsTest {
    private lateinit var server: FormServer
    private lateinit var db: SQLiteDatabase
    private lateinit var cdb: SQLiteDatabase
    private val app get() = EMApplication.getInstance()
    private val url get() = "https://" + server.serverName()
    private val u = "alice"
    private val p = "Alice#2024"

    @Before fun start() {
        FormServer.trustInThisJvm(); server = FormServer.start(0)
        // The database is closed and reopened after the test user's password is recorded, so db
        // and cdb are taken from the freshly opened handles.
        app.closeDatabase(); app.setLastGoodPassword(p); app.openDatabase(false)
        db = app.writeableDatabase; cdb = app.companyInfoReadableDatabase
    }
    @After fun stop() = server.stop()

    /**
     * Returns column 0 of the first row, so it also reads single values such as SERVER_ID and
     * CREATED_DATE. The use block closes the cursor.
     */
    private fun count(sql: String) = db.rawQuery(sql, arrayOf<String>()).use { it.moveToFirst(); it.getInt(0) }

    /**
     * The cast makes any failed header download end the test with a ClassCastException.
     */
    private fun header(): ProcessedHeaderData = runBlocking {
        (SyncStepHelper.downloadUserHeader(u, p, url, db, cdb) as LocalResponse.Success).data
    }

    /**
     * Downloads main and lookup pages expecting one element failure, then downloads sub-pages with
     * no lookups and the flag set, expecting none. Failures come back as a map of lists, which is
     * flattened for comparison.
     */
    private fun forms(h: ProcessedHeaderData) = runBlocking {
        val l = h.pageLists
        // all but the Dropbox attachment, whose token is in the company row that the app's sync step 5 keeps (SyncHandler, not run here)
        assertEquals(listOf("Checklist"), SyncStepHelper.downloadPagesAndElements(u, p, url, Constants.PACKAGE_NAME, l.pagesToDownload,
            l.lookupPagesToDownload, false, {}, app.attachmentFolder, app.mediaFolder, db, cdb).values.flatten().map { (it.failureData as FailureData.ElementFailure).elementLabel })
        assertTrue(SyncStepHelper.downloadPagesAndElements(u, p, url, Constants.PACKAGE_NAME, l.subPagesToDownload, emptyList(), true, {},
            app.attachmentFolder, app.mediaFolder, db, cdb).values.flatten().isEmpty())
    }

    /**
     * The body's last expression is an assertion returning Unit, so runBlocking yields Unit and
     * the method stays void, as JUnit 4 requires of a test. The same holds for the tests below.
     */
    @Test fun downloadsWhatTheHeaderLists() = runBlocking {
        val c = SyncStepHelper.downloadCompanyInfo(CompanyInfoSqliteRepository(), u, p, url)
        assertEquals(server.state()["company"].asJsonObject["profile_id"].asLong, (c as LocalResponse.Success).data.profileId)
        val h = header()
        assertEquals(listOf(1001L, 1003L, 1004L), h.pageLists.pagesToDownload.sorted())
        assertEquals(listOf(1003L), h.pageLists.lookupPagesToDownload)
        assertEquals(listOf(1002L), h.pageLists.subPagesToDownload)
        assertEquals(listOf(2001L, 2002L, 2003L), h.optionListsToDownload.sorted())
        forms(h)
        // Pages 1001, 1003 and 1004 from the first download plus sub-page 1002 from the second
        // make the four rows.
        assertEquals(4, count("SELECT COUNT(*) FROM ZCPage"))
        assertEquals(105, count("SELECT COUNT(*) FROM ZCElement WHERE PAGE_ID=1004"))
        assertEquals(44, count("SELECT COUNT(*) FROM ZCElement WHERE PAGE_ID=1001"))

        assertTrue(SyncStepHelper.downloadOptionLists(u, p, url, h.optionListsToDownload, {}, app.attachmentFolder, app.mediaFolder, db, cdb)
            .values.flatten().isEmpty())
        // There is one ZCOptionList row per downloaded id, three in all.
        assertEquals(3, count("SELECT COUNT(*) FROM ZCOptionList"))
        assertEquals(8, count("SELECT COUNT(*) FROM ZCOptions"))

        val users = SyncStepHelper.downloadUsers(u, p, url, h.profile.id, h.userId, h.userVersion, h.usersToDownload, h.userGroupUsers, db)
        assertTrue(users is UsersResponse.Success)
        assertEquals(1, count("SELECT COUNT(*) FROM ZCUser WHERE ID=101"))

        val lh = SyncStepHelper.downloadLookupHeader(h.pageLists.lookupPagesToDownload, u, p, url, db)
        // The lookup header yields one entry, whose id list names the three records that the
        // lookup download must store for page 1003.
        assertEquals(listOf(6001L, 6002L, 6003L), lh.apiDownloadData.single().second.sorted())
        assertTrue(SyncStepHelper.downloadLookupRecords(u, p, url, lh.apiDownloadData, db, cdb, app.mediaFolder, Constants.PACKAGE_NAME,
            object : LookupCallback { override fun processingComplete(total: Int) {} }).isEmpty())
        assertEquals(3, count("SELECT COUNT(*) FROM ZCDataRecord WHERE PAGE_ID=1003 AND IS_LOOKUP=1"))
    }

    @Test fun assignedRecordsDownloadAndAreUnassigned() = runBlocking {
        val h = header()
        forms(h)
        val r = SyncStepHelper.downloadAssignedRecords(u, p, url, object : AssignedRecordCallback {
            override fun recordProcessed() {}
            override fun totalDownloads(total: Int) {}
        }, db, cdb, app.mediaFolder, Constants.PACKAGE_NAME, h.assignedRecordsApi)
        assertTrue(r.errors.isEmpty())
        // Both assignment ids must come back, because they are the input to
        // removeRecordAssignments below.
        assertEquals(listOf(701L, 702L), r.allAssignmentIds.sorted())
        assertEquals(1, count("SELECT COUNT(*) FROM ZCDataRecord WHERE SERVER_ID=5001 AND PAGE_ID=1001"))
        // the server's created_date 2026-12-01T10:00:00+00:00, kept in seconds
        assertEquals(1796119200, count("SELECT CREATED_DATE FROM ZCDataRecord WHERE SERVER_ID=5001"))
        assertTrue(SyncStepHelper.removeRecordAssignments(u, p, url, r.allAssignmentIds).isEmpty())
        assertTrue(server.state()["assignments"].asJsonArray.isEmpty)
        // Once the records are unassigned, a fresh header download lists no assigned records.
        assertTrue(header().assignedRecordsApi.isEmpty())
    }

    @Test fun uploadedRecordAndMediaAreServed() = runBlocking {
        forms(header())
        val sound = "voice note bytes".toByteArray()
        val rec = ZCDataRecord(-1)
        // The record is inserted first so that rec.primaryKey can be given to each field. It is
        // then saved with page 1001 and as not a draft.
        rec.insertIntoDatabase(); rec.setPageId(1001); rec.setCreatedLocation(ZCLocation()); rec.setIsDraft(false); rec.save()
        for ((el, v) in listOf(10001L to "New depot", 10013L to sound))
            // Element 10001 gets text and element 10013 gets raw bytes. The server's record must
            // show them as site_name and as a voice_note URL.
            ZCDataField().apply { insertIntoDatabase(); setPageId(1001); setElementId(el); setRecordId(rec.primaryKey); setValue(v); save() }
        val failures = SyncStepHelper.uploadRecords(u, p, url, db, cdb, app.mediaFolder, "device-123456", false,
            object : TotalToProcessCallback { override fun total(total: Int) { totalSeen = total } },
            object : RecordUploadCallback { override fun uploadComplete() {}; override fun callDeleteMediaIfAny(recordId: Long, recordPageId: Long) {} })
        assertTrue(failures.toString(), failures.isEmpty())
        assertEquals(1, totalSeen)
        // The server's id is read back from the local row and used to pick the matching server
        // record.
        val serverId = count("SELECT SERVER_ID FROM ZCDataRecord WHERE ID=" + rec.primaryKey).toLong()
        val served = server.state()["records"].asJsonArray.map { it.asJsonObject }.single { it["id"].asLong == serverId }
        assertEquals("New depot", served["values"].asJsonObject["site_name"].asString)
        val media = served["values"].asJsonObject["voice_note"].asString
        // The voice_note URL is opened and must return the same bytes that were stored.
        assertEquals(String(sound), java.net.URL(media).openStream().use { String(it.readBytes()) })
    }
    /**
     * Starts at -1 so that the check for 1 fails if the total callback never runs. Kotlin
     * initialises it when the class is constructed, before any test, even though it is declared
     * last.
     */
    private var totalSeen = -1
}
