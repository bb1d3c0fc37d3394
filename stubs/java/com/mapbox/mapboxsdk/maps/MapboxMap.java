// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk.maps.MapboxMap): nothing is drawn; camera, style, markers
// and long-click listeners are kept as data. dispatchMapLongClick stands for the user's long press on the map.
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {

    public interface OnMapLongClickListener {
        boolean onMapLongClick(LatLng point);
    }

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private String styleUri;
    private final List<Marker> markers = new ArrayList<>();
    private final List<OnMapLongClickListener> longClickListeners = new ArrayList<>();

    MapboxMap() {
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * In this stub the camera jumps to the new position at once, unlike Mapbox, where
     * animateCamera moves it there over an animation.
     */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.getCameraPosition(this);
    }

    public void setStyle(String uri) {
        styleUri = uri;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition());
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void clear() {
        markers.clear();
    }

    public void addOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListeners.add(listener);
    }

    public boolean dispatchMapLongClick(LatLng point) {
        for (OnMapLongClickListener l : new ArrayList<>(longClickListeners)) {
            if (l.onMapLongClick(point)) return true;
        }
        return false;
    }
}
