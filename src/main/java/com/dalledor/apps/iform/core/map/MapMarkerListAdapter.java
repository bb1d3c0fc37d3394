/*
 * Adapter for MapMarkerDialog holding the records of one marker or of a cluster. Position 0 is
 * reserved for a leading row, so records are shifted by one. For example, a cluster of 3 gives a
 * count of 4, and position 2 maps to records[1].
 */
package com.dalledor.apps.iform.core.map;

import android.content.Context;

import com.google.maps.android.clustering.Cluster;
import com.dalledor.apps.iform.core.data.ZCDataRecord;
import com.dalledor.apps.iform.core.widget.PagesController;
import com.dalledor.apps.iform.core.widget.PagesListAdapter;

public class MapMarkerListAdapter extends PagesListAdapter {
    ZCDataRecord[] records;

    public MapMarkerListAdapter(final Context context, final long pageId, final ZCMapMarker marker) {
        super(context, new PagesController(pageId, 0L, 0L, null, false));

        records = new ZCDataRecord[1];
        records[0] = marker.getZCDataRecord();
    }

    public MapMarkerListAdapter(final Context context, final long pageId, final Cluster<ZCMapMarker> markers) {
        super(context, new PagesController(pageId, 0, 0, null, false));
        // The array is sized from getSize and filled in the cluster's item iteration order.
        records = new ZCDataRecord[markers.getSize()];
        int i = 0;
        for (ZCMapMarker marker : markers.getItems()) {
            records[i] = marker.getZCDataRecord();
            i++;
        }
    }

    @Override
    public int getCount() {
        return 1 + records.length;
    }

    @Override
    public Object getItem(final int position) {
        return (position == 0) ? null : records[position - 1];
    }

    @Override
    public ZCDataRecord getDataRecordForPosition(final int position) {
        // Expects a position of at least 1, and loads the record before returning it.
        ZCDataRecord record = records[position - 1];
        record.load();
        return record;
    }

    @Override
    public long getItemId(final int position) {
        // The leading row gets id 0; record rows use their primary key.
        return (position == 0) ? 0L : records[position - 1].getPrimaryKey();
    }
}
