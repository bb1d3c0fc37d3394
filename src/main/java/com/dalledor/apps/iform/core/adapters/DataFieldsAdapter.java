/*
 * Shows one record as a horizontal row of cells, one per form element, or the element labels when
 * no record is given. The constructor loads the record, onCreateViewHolder splits the available
 * width evenly between the cells, and each holder's bindData finds the record's data field by the
 * element's primary key. It then shows that field as text, or through loadMediaTypeField as an
 * image. Taps and long taps on any cell report the whole record, with the row position passed in
 * by the enclosing list, to the PagesListClickListener.
 */
package com.dalledor.apps.iform.core.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCBitmap;
import com.dalledor.apps.iform.core.data.ZCDataField;
import com.dalledor.apps.iform.core.data.ZCDataRecord;
import com.dalledor.apps.iform.core.data.ZCElement;
import com.dalledor.apps.iform.core.interfaces.PagesListClickListener;
import com.dalledor.apps.iform.core.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DataFieldsAdapter extends RecyclerView.Adapter<DataFieldsAdapter.DataFieldViewHolder> {

    private Context mContext;
    private List<ZCElement> mElements;
    private ZCDataRecord mDataRecord;
    private PagesListClickListener mClickListener;
    /**
     * Position of this record in the enclosing list; passed back unchanged on clicks.
     */
    private int mRecordAdapterPosition;
    /**
     * Total width in pixels shared between the cells.
     */
    private int mWidth;

    public DataFieldsAdapter(Context context, ZCDataRecord dataRecord, List<ZCElement> elements, PagesListClickListener listener, int adapterPosition, int width) {
        mContext = context;
        mElements = elements;

        if (dataRecord != null) {
            // Loaded once here so every later bind reads from loaded data.
            dataRecord.load();
        }
        mDataRecord = dataRecord;
        mRecordAdapterPosition = adapterPosition;
        mClickListener = listener;
        mWidth = width;
    }

    @Override
    public int getItemCount() {
        return mElements.size();
    }

    @Override
    public void onBindViewHolder(@NonNull DataFieldViewHolder holder, int position) {
        // With no record the row acts as a header and the cells show element labels.
        if(null == mDataRecord) {
            holder.dataField.setText(mElements.get(position).getLabel());
        }
        else {
            // Since getItemCount is the element count, position is already in range and i equals
            // position.
            int i = position % mElements.size();
            holder.bindData(mElements.get(i), mDataRecord, mClickListener);
        }
    }

    @NonNull
    @Override
    public DataFieldViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.list_item_data_field, parent, false);

        /* set width for view */

        int adapterWidth = mWidth;

        // subtract a fixed 62dp (converted to pixels) from the available width
        int padding = Math.round(Util.convertDpToPixel(62, parent.getContext()));
        // Here padding becomes the width left for cells: 1080 px at density 3 loses 62 dp = 186
        // px, leaving 894 px, and with 4 elements each cell is 223 px, integer division dropping
        // the remainder.
        padding = adapterWidth - padding;

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        layoutParams.width = padding / mElements.size();

        return new DataFieldViewHolder(view);
    }

    public class DataFieldViewHolder extends RecyclerView.ViewHolder {

        TextView dataField;
        ImageView imgDataField;
        View view;

        public DataFieldViewHolder(View itemView) {
            super(itemView);

            view = itemView;
            dataField = (TextView) itemView.findViewById(R.id.tv_data_field);
            imgDataField = (ImageView) itemView.findViewById(R.id.iv_data_field);
        }

        public void bindData(ZCElement element, ZCDataRecord record, PagesListClickListener listener) {

            boolean secretBool = element.shouldHideTyping();
            // The field is read from mDataRecord; the record parameter is used only for the click
            // callbacks.
            ZCDataField df = mDataRecord.getDataField(element.getPrimaryKey());

            // Without a field, both views keep what a previous bind set.
            if (df != null) {
                df.load();
                // A media field with a null value falls to the text branch.
                if (df.getValue() != null && df.isMediaType()) {
                    dataField.setVisibility(View.GONE);
                    imgDataField.setVisibility(View.VISIBLE);
                    Timber.e("data @" + getAdapterPosition() + "\tis " + df.getValue().getClass().getName());
                    loadMediaTypeField(df, imgDataField);
                } else {
                    // The hide-typing flag and the dynamic attributes go to getDisplayData, which
                    // decides the text shown.
                    String displayData = element.getDisplayData(df.getValue(), secretBool, element.getDynamicAttributesMap());
                    dataField.setVisibility(View.VISIBLE);
                    imgDataField.setVisibility(View.GONE);
                    dataField.setText(displayData);
                }
            }
            // Listeners are set on every bind, replacing those from the record a recycled holder
            // showed before.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the enclosing row's position, not this cell's.
                    listener.onRecordClicked(record, mRecordAdapterPosition);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    listener.onRecordLongClicked(record, mRecordAdapterPosition);
                    return true;
                }
            });
        }
    }

    // Helper Functions

    private void loadMediaTypeField(ZCDataField dataField, ImageView imageView) {
        // Field types other than these four leave the image view as it was.
        switch (dataField.getFieldType()) {
            case 3: // value is a Bitmap
                Bitmap bmp = (Bitmap) dataField.getValue();
                if (bmp != null) {
                    // Both Glide caches are bypassed, so each bind loads the image from its source
                    // again.
                    Glide.with(mContext).load(bmp).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imageView);
                }
                break;
            case 10: // value is a single ZCBitmap
                ZCBitmap zcBitmap = (ZCBitmap) dataField.getValue();
                if (zcBitmap != null && zcBitmap.getPhotoPath() != null && zcBitmap.getPhotoPath().length() > 0) {
                    String path = zcBitmap.getPhotoPath();
                    Glide.with(mContext).load(new File(path)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imageView);
                }
                break;
            case 12: // value is a list of ZCBitmap, the first one is shown
                ArrayList<ZCBitmap> bitmaps = (ArrayList<ZCBitmap>) dataField.getValue();
                if (bitmaps != null && bitmaps.size() > 0) {
                    // Reuses the variable declared in case 10, since all switch cases share one
                    // scope.
                    zcBitmap = bitmaps.get(0);
                    String imgPath = zcBitmap.getPhotoPath();
                    if (imgPath != null && imgPath.length() > 0) {
                        Glide.with(mContext).load(new File(imgPath)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imageView);
                    }
                }
                break;
            case 4: // audio field, shown as a microphone icon
                imageView.setImageResource(R.drawable.ic_mic);
                break;
        }
    }
}
