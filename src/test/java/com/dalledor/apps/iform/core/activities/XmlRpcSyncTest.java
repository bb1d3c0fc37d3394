/*
 * Checks that with every API preference switched off, the sign-in sync and a later upload go
 * through XML-RPC. The preferences are written first, then FormsSyncTest's signIn syncs against
 * the form server. The test asserts that the expected method names appear in the server log and
 * counts rows in the local tables with count. A completed record is then synced from the forms
 * menu, and the server's records must hold it under the id mapped by serverId.
 */
package com.dalledor.apps.iform.core.activities;

import static com.dalledor.apps.iform.core.activities.FormsSyncTest.awaitReport;
import static com.dalledor.apps.iform.core.activities.FormsSyncTest.completedRecord;
import static com.dalledor.apps.iform.core.activities.FormsSyncTest.serverId;
import static com.dalledor.apps.iform.core.activities.FormsSyncTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import androidx.preference.PreferenceManager;

import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.settings.ApiAppSettings;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** With every API switch off (as the API settings screen writes them) the sync steps run over XML-RPC. */
@RunWith(RobolectricTestRunner.class)
public class XmlRpcSyncTest extends WithStandInServer {
    /**
     * Returns column 0 of the first row; the query must yield a row, which a COUNT(*) always does.
     * The try-with-resources closes the cursor even when an assert fails.
     */
    static int count(String sql) {
        try (Cursor c = EMApplication.getInstance().getWriteableDatabase().rawQuery(sql, new String[0])) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void fullSyncAndUploadOverXmlRpc() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
        // Ten API switches, each stored as false and also passed to ApiAppSettings.userEdit so
        // both sides see the same change.
        for (int key : new int[]{R.string.prefs_key_api_pages, R.string.prefs_key_api_optionlists, R.string.prefs_key_api_users, R.string.prefs_key_api_user_header,
                R.string.prefs_key_api_lookup, R.string.prefs_key_api_lookup_record_download, R.string.prefs_key_api_assigned_record_download,
                R.string.prefs_key_api_record_upload_2, R.string.prefs_key_api_media_upload, R.string.prefs_key_api_post_processing_2}) {
            e.putBoolean(app.getString(key), false);
            ApiAppSettings.INSTANCE.userEdit(app.getString(key));
        }
        // commit writes synchronously, so the values are in place before signIn starts the sync.
        e.commit();
        FormsActivity forms = signIn(server, "alice", "Alice#2024");
        // Each name must appear with the "XML-RPC dalledor." prefix; the method name is the assert
        // message, so a failure names the missing call.
        for (String m : new String[]{"getHeaderForUser50", "getPage50", "getOptionList50", "getUserArray75", "getRecord55", "removeRecordAssignments45",
                "getLookupHeaderForUser45", "getRecords45"})
            assertTrue(m, server.log.contains("XML-RPC dalledor." + m));
        assertEquals(4, count("SELECT COUNT(*) FROM ZCPage"));
        assertEquals(44, count("SELECT COUNT(*) FROM ZCElement WHERE PAGE_ID=1001"));
        assertEquals(3, count("SELECT COUNT(*) FROM ZCOptionList"));
        assertEquals(1, count("SELECT COUNT(*) FROM ZCUser WHERE ID=101"));
        assertEquals(3, count("SELECT COUNT(*) FROM ZCDataRecord WHERE PAGE_ID=1003 AND IS_LOOKUP=1"));
        // Record 5001 must exist locally once, and the loop below requires that no server
        // assignment still points at it after the sync.
        assertEquals(1, count("SELECT COUNT(*) FROM ZCDataRecord WHERE SERVER_ID=5001"));
        for (JsonElement a : server.state().getAsJsonArray("assignments")) assertTrue(a.getAsJsonObject().get("record_id").getAsLong() != 5001);

        // completedRecord returns the local key; after the sync, serverId turns that key into the
        // id the server gave the uploaded record.
        long key = completedRecord(10001, "Depot over XML-RPC");
        shadowOf(forms).clickMenuItem(R.id.activity_form_list_action_sync);
        awaitReport().dismiss();
        assertTrue(server.log.contains("XML-RPC dalledor.newRecord51"));
        long sid = serverId(key);
        boolean served = false;
        // The OR over every record makes the check independent of record order; it passes when any
        // record has the id and the typed site_name.
        for (JsonElement r : server.state().getAsJsonArray("records"))
            served |= r.getAsJsonObject().get("id").getAsLong() == sid && r.getAsJsonObject().getAsJsonObject("values").get("site_name").getAsString().equals("Depot over XML-RPC");
        assertTrue("record " + sid + " not on the server", served);
    }
}
