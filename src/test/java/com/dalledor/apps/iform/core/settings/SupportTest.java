package com.dalledor.apps.iform.core.settings;

import static com.dalledor.apps.iform.core.settings.SettingsScreensTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceFragmentCompat;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.activities.S3SelectDownloadActivity;
import com.dalledor.apps.iform.core.services.DbUploadIntentService;
import com.dalledor.apps.iform.core.services.S3FileDownloadIntentService;

import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.FormServer;

/**
 * J30: help centre, database upload to support, support-store listing, feedback; signed in against the stand-in.
 * The support store (S3), the upload report's webhook and the feedback webhook are outside hosts that no run setting
 * points here yet, so these cases follow the app up to those requests and through its failure path.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    private FormServer server;
    private SupportTroubleshootingActivity support;

    @Before
    public void signIn() throws Exception {
        FormServer.trustInThisJvm();
        server = FormServer.start(0);
        SettingsScreensTest.signIn(server);
        support = Robolectric.buildActivity(SupportTroubleshootingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        while (shadowOf(support).getNextStartedActivity() != null || shadowOf(support).getNextStartedService() != null) ;
    }

    @After
    public void stop() {
        server.stop();
    }

    private void click(int key) {
        PreferenceFragmentCompat f = (PreferenceFragmentCompat) support.getSupportFragmentManager().findFragmentById(R.id.support_troubleshooting_content);
        f.findPreference(support.getString(key)).performClick();
        ShadowLooper.idleMainLooper();
    }

    private AlertDialog dialog(String tag) throws InterruptedException {
        await(() -> support.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (AlertDialog) ((DialogFragment) support.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private Intent started(Predicate<Intent> wanted) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i; (i = shadowOf(support).getNextStartedActivity()) != null; ) if (wanted.test(i)) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    private long xmlRpcCalls() {
        return server.log.stream().filter(l -> l.contains("xmlrpc2.php")).count();
    }

    @Test
    public void helpCentreAndDatabaseUploadAndStoreListing() throws Exception {
        click(R.string.prefs_key_help_center);
        String faq = "https://" + server.serverName() + "/exzact/media/faq.html";
        assertEquals(Intent.ACTION_VIEW, started(i -> faq.equals(i.getDataString())).getAction());

        click(R.string.prefs_key_database_upload);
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

        long before = xmlRpcCalls();
        Robolectric.buildIntentService(DbUploadIntentService.class, upload).get().onHandleIntent(upload);
        ShadowLooper.idleMainLooper();
        // login and the store's temporary credentials come from the form server; the store itself is not reachable here
        assertTrue(xmlRpcCalls() >= before + 2);
        assertNotNull(dialog("alert_dialog_fragment"));

        click(R.string.prefs_key_database_download);
        Intent list = started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(S3SelectDownloadActivity.class.getName()));
        long beforeList = xmlRpcCalls();
        S3SelectDownloadActivity s3 = Robolectric.buildActivity(S3SelectDownloadActivity.class, list).setup().get();
        await(() -> xmlRpcCalls() >= beforeList + 2);
        assertEquals("Android-db-files/", ((TextView) s3.findViewById(R.id.s3_current_directory)).getText().toString());
        String db = "Android-db-files/" + server.serverName() + "/1700000000-alice/iform.db";
        s3.onFileClicked(db);
        ShadowLooper.idleMainLooper();
        Intent download = shadowOf(s3).getNextStartedService();
        assertEquals(db, download.getStringExtra("filename_extra"));
        Robolectric.buildIntentService(S3FileDownloadIntentService.class, download).get().onHandleIntent(download);
        Application app = RuntimeEnvironment.getApplication();
        await(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                S3FileDownloadIntentService.ERROR_CALLBACK_FILTER.equals(i.getAction()) && db.equals(i.getStringExtra("filename_extra"))));
    }

    @Test
    public void feedbackIsPostedAndKeptOnFailure() throws Exception {
        click(R.string.prefs_key_feedback);
        AlertDialog d = dialog("feedback_dialog_fragment");
        assertTrue(!d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((EditText) d.findViewById(R.id.et_feedback_text)).setText("Great app");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TextView thanks = d.findViewById(R.id.tv_feedback_thanks);
        await(() -> thanks.getVisibility() == android.view.View.VISIBLE);
        assertEquals(support.getString(R.string.feedback_error), thanks.getText().toString());
        assertEquals("Great app", support.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }
}
