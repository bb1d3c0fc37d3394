// Stand-in for the Play services app's map renderer (play-services-maps 18.0.2): the delegates behind a real GoogleMap, its markers, UI settings, projection, CameraUpdateFactory and BitmapDescriptorFactory; nothing is drawn, all is kept as data.
package stubs.playservices;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.internal.maps.zzx;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzat;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

/** One map: its properties (camera, map type, my-location layer, listeners, UI settings) and its markers, each kept as its MarkerOptions. */
final class MapDelegate implements InvocationHandler {
    private final Map<String, Object> data = new HashMap<>();
    final Map<Object, MarkerOptions> markers = new LinkedHashMap<>();
    private MarkerOptions infoWindow;
    final GoogleMap map;

    MapDelegate() {
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, MapDelegate::cameraUpdate));
        // a bitmap descriptor is the source it was made from (resource id, bitmap, hue ...)
        BitmapDescriptorFactory.zza(proxy(zzi.class, (p, m, a) -> ObjectWrapper.wrap(a == null ? Collections.emptyList() : Arrays.asList(a))));
        Map<String, Object> settings = new HashMap<>();
        data.put("UiSettings", proxy(IUiSettingsDelegate.class, (p, m, a) -> property(settings, m, a)));
        data.put("Projection", proxy(IProjectionDelegate.class, this::projection));
        data.put("CameraPosition", new CameraPosition(new LatLng(0, 0), 0, 0, 0));
        data.put("MapType", GoogleMap.MAP_TYPE_NORMAL);
        map = new GoogleMap(proxy(IGoogleMapDelegate.class, this));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object invoke(Object p, Method m, Object[] a) {
        switch (m.getName()) {
            case "moveCamera":
            // The camera jumps at once and any completion callback is never called, unlike the
            // real map, which moves the camera over time and then calls the callback's onFinish.
            case "animateCamera":
                data.put("CameraPosition", ((UnaryOperator<CameraPosition>) ObjectWrapper.unwrap((IObjectWrapper) a[0])).apply(camera()));
                return null;
            case "addMarker":
                MarkerOptions options = (MarkerOptions) a[0];
                Object marker = proxy(zzx.class, (mp, mm, ma) -> marker(mp, options, mm, ma));
                markers.put(marker, options);
                return marker;
            case "clear":
                markers.clear();
                return null;
            default:
                return property(data, m, a);
        }
    }

    /** The user's tap on a marker: the map's marker click listener gets it. */
    void click(MarkerOptions options) throws Exception {
        zzat listener = (zzat) data.get("OnMarkerClickListener");
        for (Map.Entry<Object, MarkerOptions> e : markers.entrySet()) {
            // The listener's return value is ignored and nothing else happens, whereas the real
            // map, when there is no listener or it returns false, moves the camera to the marker
            // and opens its info window.
            if (e.getValue() == options && listener != null) listener.zzb((zzx) e.getKey());
        }
    }

    private CameraPosition camera() {
        return (CameraPosition) data.get("CameraPosition");
    }

    /** The marker delegate's methods, named as Marker calls them. */
    private Object marker(Object marker, MarkerOptions o, Method m, Object[] a) {
        switch (m.getName()) {
            case "zzi": return o.getPosition();
            case "zzu": o.position((LatLng) a[0]); return null;
            case "zzl": return o.getTitle();
            case "zzy": o.title((String) a[0]); return null;
            case "zzk": return o.getSnippet();
            case "zzw": o.snippet((String) a[0]); return null;
            case "zzs": o.icon(new BitmapDescriptor((IObjectWrapper) a[0])); return null;
            case "zzz": o.visible((Boolean) a[0]); return null;
            case "zzB": infoWindow = o; return null;
            case "zzF": return infoWindow == o;
            case "zzn": markers.remove(marker); return null;
            case "zzC": return marker == a[0];
            case "zzg": return System.identityHashCode(marker);
            default: throw new UnsupportedOperationException("Marker delegate " + m.getName());
        }
    }

    /** A camera update is the change it makes to the camera. */
    private static Object cameraUpdate(Object p, Method m, Object[] a) {
        UnaryOperator<CameraPosition> update;
        switch (m.getName()) {
            case "newCameraPosition": update = c -> (CameraPosition) a[0]; break;
            case "newLatLng": update = c -> new CameraPosition((LatLng) a[0], c.zoom, c.tilt, c.bearing); break;
            case "newLatLngZoom": update = c -> new CameraPosition((LatLng) a[0], (Float) a[1], c.tilt, c.bearing); break;
            // Only the centre of the bounds is used and the zoom stays as it was, whereas the real
            // factory picks the zoom that fits the bounds into the view.
            case "newLatLngBounds": update = c -> new CameraPosition(((LatLngBounds) a[0]).getCenter(), c.zoom, c.tilt, c.bearing); break;
            // The zoom is stored as given, with no clamping to the map's minimum and maximum zoom
            // as the real map does.
            case "zoomTo": update = c -> new CameraPosition(c.target, (Float) a[0], c.tilt, c.bearing); break;
            default: throw new UnsupportedOperationException("CameraUpdateFactory " + m.getName());
        }
        return ObjectWrapper.wrap(update);
    }

    /** The region a screen-sized view shows around the camera: 256 dp span the world's 360 degrees at zoom 0. */
    private Object projection(Object p, Method m, Object[] a) {
        if (!m.getName().equals("getVisibleRegion")) throw new UnsupportedOperationException("Projection " + m.getName());
        CameraPosition c = camera();
        DisplayMetrics d = Resources.getSystem().getDisplayMetrics();
        // The span comes from the whole screen's size, not the map view's, and forms a flat box in
        // degrees, unlike the real Mercator projection; for example, at zoom 0 on a
        // 1080-pixel-wide screen at density 2.625, 180 × 1080 / 2.625 / 256 is about 289, capped
        // to 179.9.
        double lng = Math.min(179.9, 180 / Math.pow(2, c.zoom) * d.widthPixels / d.density / 256);
        double lat = Math.min(85, lng * d.heightPixels / d.widthPixels);
        LatLng sw = new LatLng(c.target.latitude - lat, c.target.longitude - lng), ne = new LatLng(c.target.latitude + lat, c.target.longitude + lng);
        LatLng nw = new LatLng(ne.latitude, sw.longitude), se = new LatLng(sw.latitude, ne.longitude);
        return new VisibleRegion(sw, se, nw, ne, new LatLngBounds(sw, ne));
    }

    /** setX stores X, getX and isX read it back. */
    private static Object property(Map<String, Object> data, Method m, Object[] a) {
        String name = m.getName();
        if (name.startsWith("set") && a != null && a.length == 1) {
            data.put(name.substring(3), a[0]);
            return null;
        }
        String key = name.startsWith("get") ? name.substring(3) : name.startsWith("is") ? name.substring(2) : null;
        if (key == null || a != null) throw new UnsupportedOperationException(m.getDeclaringClass().getSimpleName() + " " + name);
        Object value = data.get(key);
        // An unset boolean reads false, so UiSettings such as isCompassEnabled or
        // isScrollGesturesEnabled report false until set, whereas the real map starts with them
        // enabled.
        return value != null || !m.getReturnType().isPrimitive() ? value : Array.get(Array.newInstance(m.getReturnType(), 1), 0);
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            if (m.getDeclaringClass() != Object.class) return handler.invoke(p, m, a);
            return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(p) : type.getSimpleName();
        }));
    }
}
