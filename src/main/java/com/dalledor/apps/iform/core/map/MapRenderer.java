/*
 * Cluster renderer that draws each single marker with the drawable resource its item supplies and
 * groups markers into a cluster as soon as two of them fall together.
 */
package com.dalledor.apps.iform.core.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

public class MapRenderer<T extends ZCMapMarker> extends DefaultClusterRenderer<T> {

    public MapRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    public void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions);
        // The icon is set after the default setup so the item's own resource replaces the default
        // marker.
        markerOptions.icon(BitmapDescriptorFactory.fromResource(item.getResourceId()));
    }

    @Override
    public boolean shouldRenderAsCluster(Cluster<T> cluster) {
        // Groups of two or more draw as one cluster; a lone item stays a normal marker.
        return cluster.getSize() >= 2;
    }
}
