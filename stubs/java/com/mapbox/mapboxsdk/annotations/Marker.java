// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk.annotations.Marker): a marker kept as data.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Marker {
    private static long nextId;

    private final long id;
    private LatLng position;
    private String title;
    private String snippet;

    Marker(MarkerOptions options) {
        synchronized (Marker.class) {
            id = nextId++;
        }
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
    }

    public long getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }
}
