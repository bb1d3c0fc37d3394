/*
 * Maps a numeric value onto a SeekBar whose progress always counts from zero, so each position is
 * stored as an offset from mLow. onFinishInflate must run before binding so the views exist. Each
 * bind recomputes the range and shows the stored value. Drags only refresh the label, and
 * releasing the bar is where the value goes back through the controller.
 */
package com.dalledor.apps.iform.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCElement;

/**
 * Row of a range element (type 10): a seek bar from the element's low value to its high value
 * (0 and 100 when unset) in steps of 1, with the value shown above it. The value is saved as a
 * Double when the user lets go of the bar.
 */
public class RangeListViewItem extends ZCInlineEditListViewItem implements SeekBar.OnSeekBarChangeListener {

    private SeekBar mSeekBar;
    private TextView mSeekValue;
    /**
     * Lower bound of the current element; progress p stands for mLow + p, so with low 20 the start
     * of the bar means 20.
     */
    private int mLow;

    public RangeListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mSeekBar = (SeekBar) findViewById(R.id.element_seekbar);
        mSeekValue = (TextView) findViewById(R.id.element_seekvalue);
        mSeekValue.setTextSize(zcFont.defaultFontSize());
        mSeekValue.setTypeface(zcFont.defaultFontType());
    }

    /**
     * Rounds decimal text to the nearest int. For example "7.6" gives 8, while null, blank or
     * unparsable text gives the fallback.
     */
    private static int parse(String value, int fallback) {
        try {
            return value == null || value.trim().isEmpty() ? fallback : (int) Math.round(Double.parseDouble(value.trim()));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @Override
    public void setElementAndDataObject(ZCElement element, Object dataObject) {
        super.setElementAndDataObject(element, dataObject);
        mLow = parse(element.getLowValue(), 0);
        // High is never below low, so the max set below is never negative; with low 20 and high 10
        // the bar gets max 0.
        int high = Math.max(mLow, parse(element.getHighValue(), 100));
        // Detached while the bar is reset, so setMax and setProgress here reach no listener; it is
        // reattached as the last step.
        mSeekBar.setOnSeekBarChangeListener(null);
        // setMax comes before setProgress because progress is clamped to the max in force when it
        // is set.
        mSeekBar.setMax(high - mLow);
        if (dataObject instanceof Number && !Double.isNaN(((Number) dataObject).doubleValue())) {
            double value = ((Number) dataObject).doubleValue();
            // The stored value becomes an offset, e.g. 35.4 with low 20 gives progress 15, while
            // the label shows the unrounded 35.4 through the element's format.
            mSeekBar.setProgress((int) Math.round(value) - mLow);
            mSeekValue.setText(element.getNumberDecimalFormat().format(value));
        } else {
            mSeekBar.setProgress(0);
            mSeekValue.setText(null);
        }
        mSeekBar.setEnabled(!isReadOnly());
        mSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user-driven changes rewrite the label; nothing is saved until the touch ends.
        if (fromUser)
            mSeekValue.setText(mElement.getNumberDecimalFormat().format(mLow + progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Stores low plus progress as a Double, e.g. progress 15 with low 20 saves 35.0, so any
        // fractional value shown before is replaced.
        mDataObject = (double) (mLow + seekBar.getProgress());
        mController.saveObject(mDataObject, mElement.getPrimaryKey());
    }
}
