package com.dalledor.apps.iform.core.activities;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import androidx.core.content.FileProvider;

import com.dalledor.apps.iform.core.R;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Map;

import stubs.server.FormServer;

/** Test support: signs the seed user in through the login screen and lets the forms list sync; a GoogleMap over a proxy delegate. */
public final class SignedIn {
    private SignedIn() {}

    /** Signs alice in; returns the forms list once its first sync has ended. */
    public static Activity alice(FormServer server) throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache"); // FileProvider keeps the roots of an earlier test's data folder
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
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
        SignInTest.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0 && fm.findFragmentByTag("sync_dialog_fragment") == null);
        return list;
    }

    /** camera[0] is the map's camera: camera updates move it, getCameraPosition reads it (a user panning sets it). */
    public static GoogleMap googleMap(CameraPosition[] camera) {
        camera[0] = new CameraPosition(new LatLng(0, 0), 3, 0, 0);
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, camera));
        BitmapDescriptorFactory.zza(proxy(zzi.class, camera));
        return new GoogleMap(proxy(IGoogleMapDelegate.class, camera));
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, CameraPosition[] camera) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            Class<?> r = m.getReturnType();
            if (m.getDeclaringClass() == Object.class) return m.getName().equals("equals") ? p == args[0] : m.getName().equals("hashCode") ? System.identityHashCode(p) : type.getName();
            if (m.getName().equals("getCameraPosition")) return camera[0];
            if (m.getName().matches("(animate|move)Camera.*") && args != null && ObjectWrapper.unwrap((IObjectWrapper) args[0]) instanceof CameraPosition)
                camera[0] = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
            if (r == IObjectWrapper.class) {
                if (args != null && args[0] instanceof CameraPosition) return ObjectWrapper.wrap(args[0]);
                if (args != null && args[0] instanceof LatLng)
                    return ObjectWrapper.wrap(new CameraPosition((LatLng) args[0], args.length > 1 ? (Float) args[1] : camera[0].zoom, 0, 0));
                return ObjectWrapper.wrap(camera[0]);
            }
            if (r == VisibleRegion.class) {
                LatLng sw = new LatLng(-80, -179), ne = new LatLng(80, 179);
                return new VisibleRegion(sw, new LatLng(-80, 179), new LatLng(80, -179), ne, new LatLngBounds(sw, ne));
            }
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == float.class) return 0f;
            if (r == double.class) return 0d;
            if (r == long.class) return 0L;
            if (r.isInterface() && r.getName().startsWith("com.google")) return proxy(r, camera);
            return null;
        });
    }
}
