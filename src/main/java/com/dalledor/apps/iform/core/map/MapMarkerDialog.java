/*
 * Popup listing the data records behind a tapped map marker or marker cluster, titled with how
 * many records it holds. Construction order matters: initView sets the content view and finds the
 * list before the adapter is attached, and initRestView runs after recordNumber is set so the
 * title shows the right count. Tapping a row loads that record and reports its page id, primary
 * key and draft flag to the registered listener; without a listener, taps do nothing.
 */
package com.dalledor.apps.iform.core.map;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.maps.android.clustering.Cluster;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCCompanyInfo;
import com.dalledor.apps.iform.core.data.ZCDataRecord;
import com.dalledor.apps.iform.core.util.OnDebouncedItemClickListener;

public class MapMarkerDialog extends Dialog {
    private ListView listView;
    private MapMarkerListAdapter mapMarkerListAdapter = null;
    private OnDialogDataRecordClickListener mListener = null;
    private static int recordNumber;
    private Context context;

    public MapMarkerDialog(Context context, long pageId, ZCMapMarker marker) {
        super(context);
        this.context = context;
        initView();
        mapMarkerListAdapter = new MapMarkerListAdapter(context, pageId, marker);
        listView.setAdapter(mapMarkerListAdapter);
        // A single marker always stands for exactly one record.
        recordNumber = 1;
        initRestView();
    }

    public MapMarkerDialog(Context context, long pageId, Cluster<ZCMapMarker> marker) {
        super(context);
        this.context = context;
        initView();
        mapMarkerListAdapter = new MapMarkerListAdapter(context, pageId, marker);
        this.listView.setAdapter(mapMarkerListAdapter);
        // A cluster's count is its size, matching the number of records its adapter holds.
        recordNumber = marker.getSize();
        initRestView();
    }

    private void initRestView() {
        TextView textView = findViewById(R.id.map_callout_title);

        // For example, a cluster of 3 gives "Found 3 records" and a single marker gives "Found 1
        // record".
        String title = String.format("Found %d record%s", recordNumber, (recordNumber > 1) ? "s" : "");
        textView.setText(title);

        ImageView zoomButton = findViewById(R.id.map_callout_zoom_button);
        zoomButton.setClickable(true);
        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
            }
        });
        listView.setOnItemClickListener(new OnDebouncedItemClickListener() {
            @Override
            public void onDebouncedItemClick(AdapterView<?> parent, View view, int position, long id) {
                onDialogItemClick(position);
            }
        });

        // Branding colours are applied inside a try block, so any failure leaves the dialog in its
        // default look instead of breaking construction.
        try {
            View titleBar = findViewById(R.id.titlebar);
            titleBar.setBackgroundColor(ZCCompanyInfo.getSharedCompanyInfo().getBaseColorInt());

            int textColor = ZCCompanyInfo.getSharedCompanyInfo().getTopTextColorInt();

            textView.setTextColor(textColor);

            Drawable drawable = context.getResources().getDrawable(R.drawable.action_bar_search);

            if (drawable != null) {
                // Mutating first keeps the tint from spreading to other users of the same
                // drawable.
                drawable = drawable.mutate();
                drawable.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
                zoomButton.setImageDrawable(drawable);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.map_callout);
        listView = findViewById(R.id.map_callout_list);
    }

    private void onDialogItemClick(final int position) {
        // Position 0 is the adapter's leading row and yields null, so a tap on it is ignored.
        ZCDataRecord dataRecord = (ZCDataRecord)mapMarkerListAdapter.getItem(position);

        if (mListener != null && dataRecord != null) {
            dataRecord.load();
            mListener.OnDialogDataRecordClickListener(this, dataRecord.getPageId(), dataRecord.getPrimaryKey(), dataRecord.isDraft());
        }
    }

    /**
     * Static entry point that runs the same path as a tap on the given row.
     */
    public static void dispatchDialogItemClick(final MapMarkerDialog dialog, final int position) {
        dialog.onDialogItemClick(position);
    }

    public void setOnDialogDataRecordClickListener(final OnDialogDataRecordClickListener listener) {
        mListener = listener;
    }

    public interface OnDialogDataRecordClickListener {
        void OnDialogDataRecordClickListener(final MapMarkerDialog dialog, final long pageId, final long primaryKey, final boolean isDraft);
    }
}
