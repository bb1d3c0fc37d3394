/*
 * Draws one line at the row's vertical centre, inset by the left and right padding. The colour is
 * read again from the shared company info on every draw.
 */
package com.dalledor.apps.iform.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.dalledor.apps.iform.core.data.ZCCompanyInfo;
import com.dalledor.apps.iform.core.util.ZLog;

/**
 * Row of a divider element (type 17): a horizontal line across the row, in the company's text
 * colour.
 */
public class DividerListViewItem extends ZCListViewItem {

    private final Paint mPaint = new Paint();

    public DividerListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clearing this flag makes the framework call onDraw, which draws the line.
        setWillNotDraw(false);
        // The stroke is two dip thick, so on a density-2 screen it is 4 px.
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            mPaint.setColor(ZCCompanyInfo.getSharedCompanyInfo().getTextColorInt());
        } catch (IllegalArgumentException e) {
            ZLog.e("EM2", "Error parsing color string" + e.toString());
        }
        float y = getHeight() / 2f;
        canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, mPaint);
    }
}
