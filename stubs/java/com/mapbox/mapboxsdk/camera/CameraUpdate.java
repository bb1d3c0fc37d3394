// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk.camera.CameraUpdate): turns the current camera into the next one.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface CameraUpdate {
    CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
