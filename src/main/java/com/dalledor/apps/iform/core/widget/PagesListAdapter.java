/*
 * Adapts the controller's records to a list with one extra header row, so every position after 0
 * is shifted down by one before it reaches the controller. getView rebuilds each row from scratch,
 * with one TextView per display element. It then picks the row's status icon from the record's
 * flags and upload status.
 */
package com.dalledor.apps.iform.core.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCDataField;
import com.dalledor.apps.iform.core.data.ZCDataRecord;
import com.dalledor.apps.iform.core.data.ZCElement;

/**
 * List of a page's records from a PagesController (layout list_item_pages). Row 0 is the header
 * with the labels of the page's display elements; row n shows record n-1's display values and
 * its upload status.
 */
public class PagesListAdapter extends BaseAdapter {

    protected final Context mContext;
    protected final PagesController mController;

    public PagesListAdapter(Context context, PagesController controller) {
        mContext = context;
        mController = controller;
    }

    @Override
    public int getCount() {
        // The count is never below 1, because an empty controller still yields the header row.
        return 1 + mController.getCount();
    }

    @Override
    public Object getItem(int position) {
        return (position == 0) ? null : mController.getItem(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // The header gets id 0, and records keep their controller ids.
        return (position == 0) ? 0L : mController.getItemId(position - 1);
    }

    /**
     * Expects a record position of 1 or more; position 0 would ask the controller for index -1.
     */
    public ZCDataRecord getDataRecordForPosition(int position) {
        return mController.getItem(position - 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.list_item_pages, parent, false);
        LinearLayout base = view.findViewById(R.id.record_list_item_layout_base);
        ImageView status = view.findViewById(R.id.record_list_item_record_status);
        // Recycled rows still hold their old text views, so they are cleared before refilling.
        base.removeAllViews();
        if (position == 0) {
            view.setBackgroundColor(mContext.getResources().getColor(R.color.record_list_header_background));
            status.setVisibility(View.INVISIBLE);
            for (String label : mController.getDisplayElementLabelList())
                addText(base, label);
            return view;
        }
        // Row colours alternate: even positions such as 2 use record_list_background, and odd ones
        // such as 1 use record_list_background_2.
        view.setBackgroundColor(mContext.getResources().getColor(position % 2 == 0 ? R.color.record_list_background : R.color.record_list_background_2));
        ZCDataRecord record = getDataRecordForPosition(position);
        for (ZCElement element : mController.getDisplayElementList()) {
            ZCDataField field = record.getDataField(element.getPrimaryKey());
            String text = null;
            // A missing field or a media field still adds an empty cell, so every row has one cell
            // per display element.
            if (field != null) {
                field.load();
                if (!field.isMediaType())
                    text = element.getDisplayData(field.getValue(), element.shouldHideTyping(), element.getDynamicAttributesMap());
            }
            addText(base, text);
        }
        int icon;
        // Order matters here. A downloaded record shows the download icon even if it is also a
        // draft. After that come draft, upload status 100 (record_done) and 200 (record_partial);
        // any other status shows record_wait.
        if (record.isDownloadedFromServer())
            icon = R.drawable.record_download;
        else if (record.isDraft())
            icon = R.drawable.record_draft;
        else if (record.getUploadStatus() == 100)
            icon = R.drawable.record_done;
        else if (record.getUploadStatus() == 200)
            icon = R.drawable.record_partial;
        else
            icon = R.drawable.record_wait;
        status.setVisibility(View.VISIBLE);
        status.setImageResource(icon);
        return view;
    }

    private void addText(LinearLayout base, String text) {
        TextView textView = new TextView(mContext);
        textView.setText(text);
        base.addView(textView);
    }
}
