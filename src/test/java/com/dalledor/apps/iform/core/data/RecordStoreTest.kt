/*
 * Each test starts a FormServer, writes the user and server-name preferences, opens the database
 * and runs the page-element and option-list downloads. As a result, every test reads forms written
 * by the sync code itself. The tests then read pages and elements back through ZCPage, ZCElement
 * and the element repository. They build records with the record helper and check draft and ready
 * counts, the upload queue, cascading deletes, post-processing holds and the full database wipe.
 */
package com.dalledor.apps.iform.core.data

import androidx.preference.PreferenceManager
import com.dalledor.apps.iform.core.EMApplication
import com.dalledor.apps.iform.core.repositories.RepositoriesObject
import com.dalledor.apps.iform.core.server.ZCRecordPostProcessing
import com.dalledor.apps.iform.core.server.downloadLookups
import com.dalledor.apps.iform.core.server.downloadOptionLists
import com.dalledor.apps.iform.core.server.downloadPagesElements
import com.evnevia.iformdomainsdk.data.repositoryimplementations.record.RecordSqlRepository
import com.evnevia.iformdomainsdk.data.repositoryimplementations.record.uploadfields.DateTimeUploadField
import com.evnevia.iformdomainsdk.domain.repository.FailureData
import com.evnevia.iformdomainsdk.domain.repository.LookupCallback
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode
import stubs.server.FormServer
import java.text.SimpleDateFormat
import java.util.Locale

/** Forms written by the REST sync and read back by the editor's classes; records saved, counted, uploaded-queued and deleted. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST) // the main looper runs, as under the app's sync: the S3 transfer reports there
class RecordStoreTest {
    private lateinit var s: FormServer
    /**
     * A getter, so each use reads the current EMApplication instance.
     */
    private val app get() = EMApplication.getInstance()

    @Before
    fun synced() {
        FormServer.trustInThisJvm()
        s = FormServer.start(0)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("username", "alice").putString("serverName", s.serverName()).commit()
        app.setLastGoodPassword("Alice#2024")
        app.openDatabase(true)
        // The page download returns its failures rather than throwing, and exactly one element
        // failure, labelled Checklist, is expected; the option lists must come back with no
        // failures.
        runBlocking {
            // all but the Dropbox attachment, whose token is in the company row that the app's sync step 5 keeps (not run here)
            assertEquals(listOf("Checklist"), downloadPagesElements("alice", "Alice#2024", "https://" + s.serverName(), listOf(1001L, 1002L, 1003L), emptyList(), false) {}
                .map { (it.failureData as FailureData.ElementFailure).elementLabel })
            assertTrue(downloadOptionLists("alice", "Alice#2024", "https://" + s.serverName(), listOf(2001L, 2002L, 2003L)) {}.isEmpty())
        }
    }

    /**
     * The server is stopped after every test so the next setup starts its own.
     */
    @After
    fun stop() = s.stop()

    @Test
    fun syncedFormReadBack() {
        assertEquals("inspection", ZCPage(1001).apply { load() }.name)
        // The legacy sort-order query and the repository query below must both find the same 44
        // elements on page 1001.
        assertEquals(44, ZCElement.getElementForPageBySortOrder(1001).size)
        val color = ZCElement(10008).apply { load(); initializeOptionList() }
        assertEquals("color", color.name)
        assertEquals(3, color.optionList.size())
        assertTrue(ZCElement(10038).apply { load() }.hasDynamicValue())
        assertEquals(1002, ZCElement(10017).apply { load() }.dataSize)
        assertEquals(10002L, ZCElement.getElementIdFromElementName("quantity", 1001))
        assertEquals(44, runBlocking { RepositoriesObject.elementRepository.getElementsForPage(1001) }.size)
    }

    @Test
    fun lookupRecordFoundByDate() {
        val cb = object : LookupCallback { override fun processingComplete(total: Int) {} }
        // Lookup records 6001 and 6002 are downloaded for page 1003; the callback ignores the
        // total it receives.
        runBlocking { downloadLookups("alice", "Alice#2024", "https://" + s.serverName(), listOf(1003L to listOf(6001L, 6002L)), cb) }
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2026-09-15")
        // Searching element 10203 by the parsed day must give the local id that server record 6002
        // was stored under.
        assertEquals(ZCDataRecord.getRecordIdWithServerId(6002, 1003), ZCDataField.getRecordIdWithLookupData(day, 1003, 10203))
    }

    /**
     * Builds a record with one text field on element 10001. The record is inserted before the
     * field because the field needs the record's primaryKey. The record is then saved again as a
     * draft that was not downloaded from the server.
     */
    private fun record(value: String): ZCDataRecord {
        val r = ZCDataRecord(-1).apply { insertIntoDatabase(); pageId = 1001; setCreatedLocation(ZCLocation()); save() }
        ZCDataField().apply { insertIntoDatabase(); setPageId(1001); setElementId(10001); setElementType(1); setRecordId(r.primaryKey); setValue(value); save() }
        return r.apply { setModifiedLocation(ZCLocation()); setIsDraft(true); setIsDownloadedFromServer(false); save() }
    }

    @Test
    fun recordSavedAsDraftThenCompleteThenDeleted() {
        // A draft is counted as a draft but stays out of the upload list; clearing the flag moves
        // it to the ready count and makes it the single upload record.
        val r = record("North yard")
        assertEquals(1, ZCDataRecord.getDraftDataRecordCountForPage(1001))
        assertEquals(0, ZCDataRecord.getUploadDataRecords().size)
        r.setIsDraft(false)
        r.save()
        assertEquals(1, ZCDataRecord.getReadyDataRecordCountForPage(1001))
        assertEquals(r.primaryKey, ZCDataRecord.getUploadDataRecords().single().primaryKey)
        assertEquals("North yard", ZCDataField.getDataFieldsForRecord(r.primaryKey).single().apply { load() }.value)
        // deleteFromDatabase(null) returns true here, and the record's fields and page listing go
        // with it.
        assertTrue(r.deleteFromDatabase(null))
        assertEquals(0, ZCDataField.getDataFieldsForRecord(r.primaryKey).size)
        assertEquals(0, ZCDataRecord.getRecordIdsForPageId(1001).size)
    }

    @Test
    fun clearedValueReadBackEmpty() {
        // The value is set to null, saved, and read through a new instance with the same key,
        // which must give null.
        val f = ZCDataField.getDataFieldsForRecord(record("North yard").primaryKey).single().apply { load(); setValue(null); save() }
        assertNull(ZCDataField(f.primaryKey).apply { load() }.value)
    }

    @Test
    fun readyRecordsQueuedOnceAndMidnightSentAsZeroHours() {
        // Chain P, C, D, E, each the parent of the next; P and D are given upload status 100. The
        // expected list leaves out P and keeps C, D and E in chain order, D included despite
        // sharing P's status.
        val p = record("P").apply { setIsDraft(false); setUploadStatus(100); save() }
        val c = record("C").apply { setParentId(p.primaryKey); setIsDraft(false); save() }
        val d = record("D").apply { setParentId(c.primaryKey); setIsDraft(false); setUploadStatus(100); save() }
        val e = record("E").apply { setParentId(d.primaryKey); setIsDraft(false); save() }
        assertEquals(listOf(c, d, e).map { it.primaryKey }, runBlocking { RecordSqlRepository(app.writeableDatabase).getRecordIdsReadyForUpload() })
        // The seconds value passed as a double must format as the expected text, with the time
        // part at zero hours.
        assertEquals("2026-11-20 00:00:00", runBlocking { DateTimeUploadField(1, 5, 10005, false, null, 1795132800.0).getValue() })
    }

    @Test
    fun recordAwaitingPostProcessingKeptUntilWipe() {
        val r = record("South yard")
        // A pending server post-processing row makes deleteFromDatabase return false and keep the
        // record. Only emptyDatabase removes it, along with the synced elements.
        ZCRecordPostProcessing.insertRecordPostProcessingForRecordId(r.primaryKey, ZCRecordPostProcessing.ACTION_SERVER_POST_PROCESSING)
        assertFalse(r.deleteFromDatabase(null))
        runBlocking { RepositoriesObject.databaseRepository.emptyDatabase() }
        assertEquals(0, ZCDataRecord.getRecordIdsForPageId(1001).size)
        assertEquals(0, ZCElement.getElementForPageBySortOrder(1001).size)
    }
}
