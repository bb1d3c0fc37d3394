// Stand-in for the Play services app's map behind SupportMapFragment.getMapAsync (play-services-maps 18.0.2): a Robolectric shadow that hands the callback, on the main looper, the fragment's GoogleMap over MapDelegate.
package stubs.playservices;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;

@Implements(SupportMapFragment.class)
public class ShadowSupportMapFragment {
    @RealObject
    private SupportMapFragment fragment;
    private MapDelegate map;

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) map = new MapDelegate();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fragment.isAdded()) callback.onMapReady(map.map);
        });
    }

    /** The map as the user sees it (null until the app asks for it). */
    public GoogleMap getMap() {
        return map == null ? null : map.map;
    }

    /** The markers on the map, in the order they were added. */
    public List<MarkerOptions> getMarkers() {
        return new ArrayList<>(map.markers.values());
    }

    /** The user's tap on one of the markers. */
    public void clickMarker(MarkerOptions marker) throws Exception {
        map.click(marker);
    }
}
