/*
 * Shows the element's formatted display text for the bound value in the element_details view,
 * styled with the row's default font size and typeface.
 */
package com.dalledor.apps.iform.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCElement;

/**
 * Row of a barcode scanner element (type 15): the scanned value under the label; a tap opens
 * ManateeScannerEditor.
 */
public class ManateeListViewItem extends ZCListViewItem {

    private TextView mDetails;

    public ManateeListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Looked up after inflation, so setElementAndDataObject must not run before
        // onFinishInflate.
        mDetails = (TextView) findViewById(R.id.element_details);
        mDetails.setTextSize(zcFont.defaultFontSize());
        mDetails.setTypeface(zcFont.defaultFontType());
    }

    @Override
    public void setElementAndDataObject(ZCElement element, Object dataObject) {
        super.setElementAndDataObject(element, dataObject);
        // A null value clears the text instead of asking the element to format it.
        mDetails.setText(dataObject == null ? null
                : element.getDisplayData(dataObject, element.shouldHideTyping(), element.getDynamicAttributesMap()));
    }
}
