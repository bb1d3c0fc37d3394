package com.dalledor.apps.iform.core.settings;

import static com.dalledor.apps.iform.core.settings.SettingsScreensTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.activities.S3SelectDownloadActivity;
import com.dalledor.apps.iform.core.activities.WithStandInServer;
import com.dalledor.apps.iform.core.database.DatabaseHelper;
import com.dalledor.apps.iform.core.services.DbUploadIntentService;
import com.dalledor.apps.iform.core.services.S3FileDownloadIntentService;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Help centre, database upload to the support store with its report post, the store's listing and download, feedback; signed in against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest extends WithStandInServer {
    /**
     * Rebuilt by signIn before every test.
     */
    private SupportTroubleshootingActivity support;

    @Before
    public void signIn() throws Exception {
        SettingsScreensTest.signIn(server);
        support = Robolectric.buildActivity(SupportTroubleshootingActivity.class).setup().get();
        // Runs start-up work first so the intents it queues are present when the loop below
        // discards them.
        ShadowLooper.idleMainLooper();
        while (shadowOf(support).getNextStartedActivity() != null || shadowOf(support).getNextStartedService() != null) ;
    }

    private void click(int key) {
        PreferenceFragmentCompat f = (PreferenceFragmentCompat) support.getSupportFragmentManager().findFragmentById(R.id.support_troubleshooting_content);
        f.findPreference(support.getString(key)).performClick();
        // Runs the work posted by the click, so a dialog or intent it creates is visible to the
        // caller.
        ShadowLooper.idleMainLooper();
    }

    private AlertDialog dialog(String tag) throws InterruptedException {
        // Waits until a fragment with the tag is attached. The cast then expects a DialogFragment
        // showing an AlertDialog.
        await(() -> support.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (AlertDialog) ((DialogFragment) support.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private Intent started(Predicate<Intent> wanted) throws InterruptedException {
        // A one-element array lets the lambda record a match. Every queued intent is taken off the
        // shadow while searching, non-matching ones are dropped, and when several match the last
        // one wins.
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i; (i = shadowOf(support).getNextStartedActivity()) != null; ) if (wanted.test(i)) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    private List<JsonObject> stored(String table, Predicate<JsonObject> wanted) {
        // Holds the server object's monitor while iterating its JSON array, and returns a new list
        // of the matching rows.
        synchronized (server) {
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement e : server.state().getAsJsonArray(table)) if (wanted.test(e.getAsJsonObject())) l.add(e.getAsJsonObject());
            return l;
        }
    }

    /** Taps the row of the store's listing that shows this name. */
    private static void tapRow(S3SelectDownloadActivity s3, String name) throws InterruptedException {
        // Measures and lays out the list at 800 by 1600 px on every poll, so rows bound since the
        // last poll are children that can be searched. A row matches when the text in its
        // R.id.s3_item view equals the name.
        RecyclerView list = s3.findViewById(R.id.s3_download_recyclerview);
        View[] row = new View[1];
        await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 800, 1600);
            for (int i = 0; i < list.getChildCount(); i++)
                if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.s3_item)).getText().toString())) row[0] = list.getChildAt(i);
            return row[0] != null;
        });
        row[0].performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void helpCentreDatabaseUploadThenStoreListingAndDownload() throws Exception {
        click(R.string.prefs_key_help_center);
        // The FAQ page sits under /exzact/media/ on the signed-in server, so the expected URL is
        // built from the server name.
        String faq = "https://" + server.serverName() + "/exzact/media/faq.html";
        assertEquals(Intent.ACTION_VIEW, started(i -> faq.equals(i.getDataString())).getAction());

        click(R.string.prefs_key_database_upload);
        // No service may have started before either attempt. The first password is refused, and
        // only the second attempt queues the upload service checked below.
        for (String password : new String[]{"wrong", "Alice#2024"}) {
            assertEquals(null, shadowOf(support).getNextStartedService());
            AlertDialog d = dialog("upload_db_dialog_fragment");
            ((EditText) d.findViewById(R.id.et_db_upload_reason)).setText("sync fails");
            ((EditText) d.findViewById(R.id.et_db_upload_password)).setText(password);
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        Intent upload = shadowOf(support).getNextStartedService();
        assertEquals("sync fails", upload.getStringExtra(DbUploadIntentService.EXTRA_REASON));
        // Builds the intent service and calls its handler directly on the test thread, so the
        // upload has run before the checks below.
        Robolectric.buildIntentService(DbUploadIntentService.class, upload).get().onHandleIntent(upload);
        ShadowLooper.idleMainLooper();
        assertNotNull(dialog("alert_dialog_fragment"));
        File db = support.getDatabasePath(DatabaseHelper.getDbName());
        // The uploaded object's key must start with this folder and end with a folder named after
        // the signed-in user, followed by the database file's name.
        String folder = "Android-db-files/" + server.serverName() + "/";
        JsonObject object = stored("s3_objects", o -> o.get("key").getAsString().startsWith(folder) && o.get("key").getAsString().endsWith("-alice/" + db.getName())).get(0);
        byte[] uploaded = Base64.getDecoder().decode(object.get("data").getAsString());
        assertArrayEquals(Files.readAllBytes(db.toPath()), uploaded);
        // The upload's report is a webhook post whose body includes the reason typed into the
        // dialog.
        assertTrue(stored("webhook_posts", p -> p.get("host").getAsString().equals("hooks.slack.com")).get(0).get("body").toString().contains("sync fails"));

        click(R.string.prefs_key_database_download);
        Intent list = started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(S3SelectDownloadActivity.class.getName()));
        S3SelectDownloadActivity s3 = Robolectric.buildActivity(S3SelectDownloadActivity.class, list).setup().get();
        // The key splits on "/" into four parts: the top folder, the server name, the user folder
        // and the file name. For example, a/host/x-user/db.file gives path[1] = host. The listing
        // is entered one folder at a time, so path[1] and path[2] are tapped before the file
        // path[3].
        String[] path = object.get("key").getAsString().split("/");
        tapRow(s3, path[1]);
        tapRow(s3, path[2]);
        assertEquals(folder + path[2] + "/", ((TextView) s3.findViewById(R.id.s3_current_directory)).getText().toString());
        // Deleting the local file first means the final comparison can only pass if the download
        // wrote it anew.
        db.delete();
        tapRow(s3, path[3]);
        await(() -> shadowOf(s3).peekNextStartedService() != null);
        Intent download = shadowOf(s3).getNextStartedService();
        Robolectric.buildIntentService(S3FileDownloadIntentService.class, download).get().onHandleIntent(download);
        // Completion is detected by a broadcast on the download service's progress filter whose
        // progress extra is 100.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i ->
                S3FileDownloadIntentService.PROGRESS_CALLBACK_FILTER.equals(i.getAction()) && i.getIntExtra(S3FileDownloadIntentService.PROGRESS_EXTRA, 0) == 100));
        assertArrayEquals(uploaded, Files.readAllBytes(db.toPath()));
    }

    @Test
    public void feedbackIsStoredAndThanked() throws Exception {
        click(R.string.prefs_key_feedback);
        AlertDialog d = dialog("feedback_dialog_fragment");
        // The send button starts disabled and is only pressed after text has been entered.
        assertTrue(!d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((EditText) d.findViewById(R.id.et_feedback_text)).setText("Great app");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TextView thanks = d.findViewById(R.id.tv_feedback_thanks);
        // The thanks text shows up only after sending, so the test waits for it instead of
        // checking at once.
        await(() -> thanks.getVisibility() == android.view.View.VISIBLE);
        assertEquals("Thank you for your feedback.", thanks.getText().toString());
        // Exactly one webhook post to the feedback host carries the text, so the feedback is sent
        // once.
        assertEquals(1, stored("webhook_posts", p -> p.get("host").getAsString().equals("dataflow.example") && p.get("body").toString().contains("Great app")).size());
    }
}
