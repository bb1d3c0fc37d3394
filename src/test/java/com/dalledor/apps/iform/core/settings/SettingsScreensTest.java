/*
 * Exercises the settings screens reached from the forms-list drawer. Each drawer item must start
 * its screen, and the account screen must show the signed-in user, server and company. Changed
 * settings must be read back by the code that uses them, and the about and hardware screens must
 * start the right activities. Helpers shared with SupportTest sign in, wait on a condition, and
 * fetch the preference fragment in R.id.settings_content after running the main looper. The
 * settings test first points ApiAppSettings at the current application's preferences.
 */
package com.dalledor.apps.iform.core.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.activities.BlueThermConnectionsActivity;
import com.dalledor.apps.iform.core.activities.FormsActivity;
import com.dalledor.apps.iform.core.activities.SignInTest;
import com.dalledor.apps.iform.core.activities.SignedIn;
import com.dalledor.apps.iform.core.activities.LoginActivity;
import com.dalledor.apps.iform.core.data.ZCNotificationCenter;
import com.dalledor.apps.iform.core.fcm.IformFirebaseMessagingService;
import com.dalledor.apps.iform.core.zebraprinting.ZebraConnectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import sun.misc.Unsafe;

import stubs.server.FormServer;

/** The drawer's settings screens; settings read back by the code that uses them; account, about/legal, external hardware. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Package-visible so SupportTest can import it statically; it delegates to SignInTest.await.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        SignInTest.await(done);
    }

    /** Signs in through the login screen and returns the forms list. */
    static FormsActivity signIn(FormServer server) throws Exception {
        return (FormsActivity) SignedIn.alice(server);
    }

    /**
     * Takes the next queued start request from the activity's shadow. It names the request by its
     * component class, or by its data URI when the intent is implicit, as with a browser URL. Each
     * call consumes one intent, so successive calls see successive starts; with nothing queued the
     * null intent would throw.
     */
    private static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString();
    }

    /**
     * Runs the main looper first so a fragment transaction posted by a preceding click has been
     * committed before the lookup.
     */
    private static PreferenceFragmentCompat screen(AppCompatActivity a) {
        ShadowLooper.idleMainLooper();
        return (PreferenceFragmentCompat) a.getSupportFragmentManager().findFragmentById(R.id.settings_content);
    }

    @Test
    public void drawerOpensScreensAndAccountShowsSignedInUser() throws Exception {
        FormServer.trustInThisJvm();
        // Port 0 lets the operating system choose a free port.
        FormServer server = FormServer.start(0);
        try {
            FormsActivity forms = signIn(server);
            NavigationView nav = forms.findViewById(R.id.nav_view);
            while (shadowOf(forms).getNextStartedActivity() != null) ;
            // The items and screens arrays are matched by index, so an entry added to one needs
            // its counterpart at the same position in the other. Intents left over from sign-in
            // were drained just above, so each check sees only the start caused by that item.
            int[] items = {R.id.nav_account, R.id.nav_settings, R.id.nav_support, R.id.nav_external_hardware, R.id.nav_about};
            Class<?>[] screens = {AccountActivity.class, SettingsActivity.class, SupportTroubleshootingActivity.class, ExternalHardwareActivity.class, AboutActivity.class};
            for (int i = 0; i < items.length; i++) {
                forms.onNavigationItemSelected(nav.getMenu().findItem(items[i]));
                assertEquals(screens[i].getName(), started(forms));
            }
            // Built as a fresh activity rather than from the intent the drawer queued.
            AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
            PreferenceFragmentCompat f = screen(account);
            // The company summary is filled after the screen opens, so the test waits for it
            // before reading all three summaries.
            await(() -> f.findPreference(account.getString(R.string.prefs_key_user_company_title)).getSummary() != null);
            assertEquals("alice", f.findPreference(account.getString(R.string.prefs_key_username_title)).getSummary());
            assertEquals(server.serverName(), f.findPreference(account.getString(R.string.prefs_key_user_server_name_title)).getSummary());
            assertEquals(server.state().getAsJsonObject("company").get("name").getAsString(),
                    f.findPreference(account.getString(R.string.prefs_key_user_company_title)).getSummary());
        } finally {
            // Stops the server even when an assertion fails.
            server.stop();
        }
    }

    /** ApiAppSettings keeps the preferences of the first application it saw; Robolectric makes one per test. */
    private static void rebindApiAppSettings() throws Exception {
        // Fetches the Unsafe instance reflectively, then writes each static field through its
        // static field base and offset. This sets the field without going through Field.set and
        // its access and modifier checks.
        Field f = Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Unsafe u = (Unsafe) f.get(null);
        Context c = RuntimeEnvironment.getApplication();
        // Each pair names an ApiAppSettings field and the object it must now hold: the default
        // preferences, or the api_setting_changes file of the current application.
        for (Object[] v : new Object[][]{{"defaultPrefs", PreferenceManager.getDefaultSharedPreferences(c)}, {"changesToApiPrefs", c.getSharedPreferences("api_setting_changes", 0)}}) {
            Field x = ApiAppSettings.class.getDeclaredField((String) v[0]);
            u.putObject(u.staticFieldBase(x), u.staticFieldOffset(x), v[1]);
        }
    }

    @Test
    public void settingsChangedOnTheirScreensReachTheirUsers() throws Exception {
        // Must run before SettingsActivity is built, so the switches below and
        // ApiAppSettings.INSTANCE use the same preferences.
        rebindApiAppSettings();
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat top = screen(s);
        // general: the notification-centre switch decides whether a push message is stored
        ((SwitchPreferenceCompat) top.findPreference(s.getString(R.string.prefs_key_mnc_notifications))).performClick();
        Bundle b = new Bundle();
        b.putString("alert", "x");
        b.putString("type", "2");
        // A push message of type 2 with an alert arrives after the notification-centre switch was
        // clicked. Loading with 2 and -1 then gives an empty list, showing the message was not
        // stored.
        Robolectric.setupService(IformFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(b));
        assertEquals(0, ZCNotificationCenter.Companion.load(2, -1).size());

        // Opens the element settings sub-screen. screen(s) then returns the new fragment, while
        // top still refers to the root screen.
        top.onPreferenceTreeClick(top.findPreference("key_element_settings"));
        ListPreference size = screen(s).findPreference(s.getString(R.string.prefs_key_image_size));
        // The change listener refuses value "3" and returns false, showing a dialog tagged
        // extra_large_image_size_alert instead. The preference holds "3" only after that dialog's
        // positive button is pressed.
        assertFalse(size.callChangeListener("3"));
        ShadowLooper.idleMainLooper();
        AlertDialog alert = (AlertDialog) ((DialogFragment) s.getSupportFragmentManager().findFragmentByTag("extra_large_image_size_alert")).getDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(s).getString(s.getString(R.string.prefs_key_image_size), ""));

        // Returns to the root screen so clicks through top navigate again.
        s.getSupportFragmentManager().popBackStackImmediate();
        top.onPreferenceTreeClick(top.findPreference("key_api_sync_settings"));
        PreferenceFragmentCompat api = screen(s);
        String key = s.getString(R.string.prefs_key_api_optionlists);
        // The option-lists switch starts off in the fresh preferences; one click turns it on, and
        // apiIsEnabled reads the new value back.
        assertFalse(ApiAppSettings.INSTANCE.apiIsEnabled(key));
        ((SwitchPreferenceCompat) api.findPreference(key)).performClick();
        assertTrue(ApiAppSettings.INSTANCE.apiIsEnabled(key));
        SwitchPreferenceCompat header = api.findPreference(s.getString(R.string.prefs_key_api_user_header));
        SwitchPreferenceCompat assigned = api.findPreference(s.getString(R.string.prefs_key_api_assigned_record_download));
        // The user-header and assigned-record-download switches are linked. Clicking header leaves
        // assigned unchecked, and clicking assigned afterwards leaves header checked.
        header.performClick();
        assertFalse(assigned.isChecked());
        assigned.performClick();
        assertTrue(header.isChecked());
        // Clears api_setting_changes synchronously so changes recorded here do not carry into
        // other tests.
        s.getSharedPreferences("api_setting_changes", 0).edit().clear().commit();
    }

    @Test
    public void legalOpensCustomTabAndHardwareOpensDeviceScreens() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        PreferenceFragmentCompat top = screen(about);
        // Opens the legal sub-screen, then clicks its EULA entry. The started intent carries the
        // EULA URL as its data and has no component, so started() reports the URL.
        top.onPreferenceTreeClick(top.findPreference(about.getString(R.string.prefs_key_legal)));
        screen(about).findPreference(about.getString(R.string.prefs_key_eula)).performClick();
        assertEquals(about.getString(R.string.url_eula), started(about));

        ExternalHardwareActivity hw = Robolectric.buildActivity(ExternalHardwareActivity.class).setup().get();
        PreferenceFragmentCompat list = screen(hw);
        // started() consumes intents in order, so each check sees the start caused by the click
        // just before it.
        list.findPreference(hw.getString(R.string.prefs_key_bluetherm)).performClick();
        assertEquals(BlueThermConnectionsActivity.class.getName(), started(hw));
        list.findPreference(hw.getString(R.string.prefs_key_zebra_devices)).performClick();
        assertEquals(ZebraConnectionActivity.class.getName(), started(hw));
    }
}
