// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk.annotations.Marker): a marker kept as data.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Marker {
    private final LatLng position;

    public Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
