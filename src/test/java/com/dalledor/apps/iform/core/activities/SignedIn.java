/*
 * Signs alice in through the real login screen and returns a forms list that has finished its
 * first sync. It first clears FileProvider's cached roots and grants the location, phone, camera
 * and storage permissions. It then types the credentials and server name, waits for FormsActivity
 * to be started, and builds that activity.
 */
package com.dalledor.apps.iform.core.activities;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import androidx.core.content.FileProvider;

import com.dalledor.apps.iform.core.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import stubs.server.FormServer;

/** Test support: signs the seed user in through the login screen and lets the forms list sync. */
public final class SignedIn {
    /**
     * Only static helpers; no instances.
     */
    private SignedIn() {}

    /** Signs alice in; returns the forms list once its first sync has ended. */
    public static Activity alice(FormServer server) throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache"); // FileProvider keeps the roots of an earlier test's data folder
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Granted in advance so the screens' permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("alice");
        ((EditText) login.findViewById(R.id.password)).setText("Alice#2024");
        ((EditText) login.findViewById(R.id.server_name)).setText(server.serverName());
        login.findViewById(R.id.btn_sign_in).performClick();
        Intent forms = SignInTest.awaitStarted(login, FormsActivity.class);
        Activity list = Robolectric.buildActivity(FormsActivity.class, forms).setup().get();
        GridView grid = list.findViewById(R.id.form_grid);
        androidx.fragment.app.FragmentManager fm = ((FormsActivity) list).getSupportFragmentManager();
        // The forms can be listed before the sync ends, so the wait also requires the sync dialog
        // fragment to be gone.
        SignInTest.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0 && fm.findFragmentByTag("sync_dialog_fragment") == null);
        return list;
    }
}
