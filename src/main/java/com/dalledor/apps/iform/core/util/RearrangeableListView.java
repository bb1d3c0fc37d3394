package com.dalledor.apps.iform.core.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView whose rows can be reordered: a long press grabs a row, dragging over another row asks
 * the listener to move it there, lifting the finger drops it.
 */
public class RearrangeableListView extends ListView {

    public interface RearrangeListener {
        /** Returns true when the item was moved, so the grabbed row becomes toIndex. */
        boolean onRearrangeRequested(int fromIndex, int toIndex);
        void onGrab(int index);
        void onDrop();
    }

    private boolean mRearrangeEnabled;
    private RearrangeListener mListener;
    private int mGrabbed = INVALID_POSITION;

    public RearrangeableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener((parent, view, position, id) -> {
            if (!mRearrangeEnabled)
                return false;
            mGrabbed = position;
            getParent().requestDisallowInterceptTouchEvent(true);
            if (mListener != null)
                mListener.onGrab(position);
            return true;
        });
    }

    public void setRearrangeEnabled(boolean enabled) {
        mRearrangeEnabled = enabled;
    }

    public void setRearrangeListener(RearrangeListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mGrabbed == INVALID_POSITION)
            return super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            int to = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (to != INVALID_POSITION && to != mGrabbed && mListener != null && mListener.onRearrangeRequested(mGrabbed, to))
                mGrabbed = to;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mGrabbed = INVALID_POSITION;
            if (mListener != null)
                mListener.onDrop();
        }
        return true;
    }
}
