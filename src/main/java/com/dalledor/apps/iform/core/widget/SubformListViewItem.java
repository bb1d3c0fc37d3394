/*
 * Shows a subform element as a list row with an icon, a label and a nested list of its page items.
 * onFinishInflate binds the three views and applies the shared company text colours and the
 * default font. setElementAndDataObject runs after the base class has built mElementLabel, then
 * fills in the icon and the label text. initializeRecyclerView and showPageItems act on the nested
 * RecyclerView, so they need onFinishInflate to have run first.
 */
package com.dalledor.apps.iform.core.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.adapters.PagesRecyclerAdapter;
import com.dalledor.apps.iform.core.data.ZCCompanyInfo;
import com.dalledor.apps.iform.core.data.ZCElement;
import com.dalledor.apps.iform.core.data.ZCPage;
import com.dalledor.apps.iform.core.interfaces.PagesListClickListener;
import com.dalledor.apps.iform.core.util.ZLog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * A row item in the element list for a subform element, with an icon, a label
 * and a list of its page items.
 */
public class SubformListViewItem extends ZCListViewItem {

    private ImageView mIconImage;
    private TextView mLabelText;
    private RecyclerView pageItems;

    /**
     * Gets the screen width in pixels from the Activity's default display and passes it, with the
     * items and the click listener, to a new PagesRecyclerAdapter shown as a vertical list. It
     * needs an Activity rather than a plain Context because it uses getWindowManager. The
     * parameter hides the field of the same name, so the view is reached through this.pageItems.
     */
    public void initializeRecyclerView(Activity context, List<Object> pageItems, PagesListClickListener pagesListClickListener) {
        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        PagesRecyclerAdapter pagesRecyclerAdapter = new PagesRecyclerAdapter(mContext, pageItems, pagesListClickListener, outMetrics.widthPixels, true);
        LinearLayoutManager pagelinearLayoutManager = new LinearLayoutManager(getContext());
        this.pageItems.setLayoutManager(pagelinearLayoutManager);
        this.pageItems.setAdapter(pagesRecyclerAdapter);
    }

    public SubformListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mIconImage = findViewById(R.id.form_icon);
        mLabelText = findViewById(R.id.form_name);
        pageItems = findViewById(R.id.rv_pages_activity);

        // An invalid colour string only logs an error, so the font size and typeface below are
        // still applied.
        ZCCompanyInfo sharedCompInfo = ZCCompanyInfo.getSharedCompanyInfo();
        try{
            mLabelText.setTextColor(sharedCompInfo.getTextColorInt());
            mLabelText.setShadowLayer((float) 2.0,(float)2.0,(float)2.0, sharedCompInfo.getTextHighlightColorInt());
        } catch (IllegalArgumentException e) {
            ZLog.e("EM2", "Error parsing color string" + e.toString());
        }
        mLabelText.setTextSize(zcFont.defaultFontSize());
        mLabelText.setTypeface(zcFont.defaultFontType());
    }

    @Override
    public void setElementAndDataObject(ZCElement element, Object dataObject){
        super.setElementAndDataObject(element, dataObject);

        // The icon comes from a ZCPage built from the element's data size and loaded right here,
        // so each bind loads it again.
        ZCPage icon = new ZCPage(mElement.getDataSize());
        icon.load();

        if (icon.getIcon() != null) {
            mIconImage.setVisibility(VISIBLE);
            Bitmap image = icon.getIcon();
            mIconImage.setImageBitmap(image);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the layout, so the label does
            // not shift when a row has no icon.
            mIconImage.setVisibility(INVISIBLE);
        }

        Object result = mDataObject;
        if (mDataObject != null && mDataObject instanceof Number) {
            // Prints numbers without trailing zeros, with at most 13 fraction digits and always a
            // '.' separator: 3.0 becomes "3", 2.50 becomes "2.5", and 1234567.0 becomes "1234567"
            // with no grouping.
            DecimalFormat decimalFormat = new DecimalFormat("0.#############", new DecimalFormatSymbols(Locale.US));
            result = decimalFormat.format(mDataObject);
        }

        // The data is appended in parentheses only when it is non-null, for example "Items * (3)".
        // The base label may already carry the required marker.
        String data = (mDataObject != null) ? mElementLabel + " (" + result + ")" : mElementLabel;
        mLabelText.setText(data);
    }

    /**
     * Toggles the visibility of the RecyclerView that holds the page items.
     * @param visible boolean
     */
    public void showPageItems(boolean visible) {
        // GONE removes the list from the layout entirely, so the row shrinks when the pages are
        // hidden.
        pageItems.setVisibility((visible)?VISIBLE:GONE);
        Timber.e("VISIBLE? " + (pageItems.getVisibility() == VISIBLE));
    }


}
