/*
 * Keeps the drawing in an off-screen bitmap. Finished strokes are painted into it through mCanvas
 * on touch up, while the stroke in progress lives in mPath and is drawn over the bitmap on each
 * frame. The bitmap is rebuilt on every size change with the old content kept at the top-left, and
 * a picture given before the first size waits until then. Pen and eraser share one Paint, and
 * their colour and widths are static fields on UserInfo, so every instance shares them.
 */
package com.dalledor.apps.iform.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalledor.apps.iform.core.util.IdleTimeoutTimer;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawing surface of the legacy drawing editor: a white bitmap drawn on with the pen (colour and
 * width from UserInfo) or the eraser, plus pictures and text placed on it. Each touch point is
 * reported to the path listener while recording.
 */
public class DrawingView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Path mPath = new Path();
    /**
     * Holds one copy per finished stroke, added on touch up and emptied only by clearReUnList.
     */
    private final List<Path> mReUnList = new ArrayList<>();
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Bitmap mPendingBitmap;
    /**
     * True for the pen and false for the eraser; setPaintColor and setPaintWidth change the paint
     * only while this is true.
     */
    private boolean mIsPaint = true;
    private boolean mIsRecordPath;
    private PathNode mPathNode;
    private OnPathListener mOnPathListener;
    private IdleTimeoutTimer mTimeoutTimer;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        Paint();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size would make createBitmap throw, so the old bitmap is kept.
        if (w <= 0 || h <= 0)
            return;
        Bitmap old = mBitmap;
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mCanvas.drawColor(Color.WHITE);
        if (old != null)
            mCanvas.drawBitmap(old, 0, 0, mBitmapPaint);
        // A picture passed before the view had a size is drawn now, once.
        if (mPendingBitmap != null) {
            drawBitmapToCanvas(mPendingBitmap);
            mPendingBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null)
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        // This is the stroke in progress; after touch up mPath is empty, so only the bitmap shows.
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // The action is not masked, so multi-touch pointer events reach default and are not
        // consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath.reset();
                mPath.moveTo(x, y);
                // Each touch down and each touch up restarts the idle timer.
                if (mTimeoutTimer != null)
                    mTimeoutTimer.startTimer();
                break;
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(x, y);
                if (mCanvas != null)
                    mCanvas.drawPath(mPath, mPaint);
                // The copy is stored after painting into the bitmap. mPath is then reset, so the
                // next frame does not draw the stroke twice.
                mReUnList.add(new Path(mPath));
                mPath.reset();
                if (mTimeoutTimer != null)
                    mTimeoutTimer.startTimer();
                break;
            default:
                // Other actions, such as cancel, are not consumed and leave the current path as it
                // was.
                return false;
        }
        // Reports the raw pixel coordinates and the unmasked action code, after the path has been
        // updated.
        if (mIsRecordPath && mOnPathListener != null)
            mOnPathListener.addNodeToPath(x, y, event.getAction(), mIsPaint);
        invalidate();
        return true;
    }

    /** The drawing at the view's size. */
    public Bitmap getBitmap() {
        // Before the first size there is no bitmap, so a blank bitmap of at least 1x1 is returned.
        if (mBitmap == null)
            return Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        // Returns an immutable copy, so later strokes do not change the returned picture.
        return mBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /** Wipes the drawing back to white. */
    public void clean() {
        mPath.reset();
        // Strokes already stored in mReUnList stay there.
        if (mCanvas != null)
            mCanvas.drawColor(Color.WHITE);
        invalidate();
    }

    public void clearReUnList() {
        mReUnList.clear();
    }

    /**
     * Draws the text centred across the view at the top (position 0), middle (1) or bottom (2)
     * of the given height, in the pen colour, sized so its length fits the width.
     */
    public void drawText(String text, int position, int length, int viewHeight) {
        // A length of 0 would divide by zero in the text size calculation.
        if (mCanvas == null || text == null || length == 0)
            return;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(UserInfo.PaintColor);
        paint.setTextAlign(Paint.Align.CENTER);
        float density = getResources().getDisplayMetrics().density;
        // Example: on a 1080 px wide view with length 20 the fit size is 86.4 px. At density 2 the
        // cap is 80 px, so 80 px is used.
        paint.setTextSize(Math.min(40 * density, 1.6f * getWidth() / length));
        // viewHeight limits the area the text is placed in; 0 or less uses the whole view height.
        int height = viewHeight > 0 ? Math.min(viewHeight, getHeight()) : getHeight();
        float y;
        // Middle puts the baseline at half the height. Bottom lifts the baseline by the descent,
        // so descenders stay inside. Any other value puts the top of the text at the top edge.
        if (position == 1)
            y = height / 2f;
        else if (position == 2)
            y = height - paint.descent();
        else
            y = -paint.ascent();
        mCanvas.drawText(text, getWidth() / 2f, y, paint);
        invalidate();
    }

    /**
     * Draws a copy of the picture scaled to fit the view and centred; before the view has a
     * size, a copy waits until it gets one.
     */
    public void drawBitmapToCanvas(Bitmap bitmap) {
        if (bitmap == null)
            return;
        if (mCanvas == null) {
            // The pending copy is independent of the caller's bitmap, and a second call before
            // layout replaces the first.
            mPendingBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            return;
        }
        // Example: a 2000x1000 picture in a 1000x800 view gives min(0.5, 0.8) = 0.5. It is drawn
        // at 1000x500, centred with 150 px above and below.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        float left = (getWidth() - w) / 2f;
        float top = (getHeight() - h) / 2f;
        mCanvas.drawBitmap(bitmap, null, new RectF(left, top, left + w, top + h), mBitmapPaint);
        invalidate();
    }

    public void setTimeoutTimer(IdleTimeoutTimer timer) {
        mTimeoutTimer = timer;
    }

    public void setIsRecordPath(boolean isRecordPath, PathNode pathNode) {
        mIsRecordPath = isRecordPath;
        mPathNode = pathNode;
    }

    public void setOnPathListener(OnPathListener listener) {
        mOnPathListener = listener;
    }

    public int px2dip(float px) {
        // Rounds to the nearest dip: 75 px at density 2 gives 37.5 + 0.5, truncated to 38.
        return (int) (px / getResources().getDisplayMetrics().density + 0.5f);
    }

    public int getPaintColor() {
        return UserInfo.PaintColor;
    }

    public void setPaintColor(int color) {
        UserInfo.PaintColor = color;
        // While erasing, the new colour is only stored, and the paint stays white until Paint is
        // called.
        if (mIsPaint)
            mPaint.setColor(color);
    }

    public int getPaintWidth() {
        return UserInfo.PaintWidth;
    }

    public void setPaintWidth(int width) {
        UserInfo.PaintWidth = width;
        if (mIsPaint)
            mPaint.setStrokeWidth(width);
    }

    /** Switches to the pen. */
    public void Paint() {
        mIsPaint = true;
        mPaint.setColor(UserInfo.PaintColor);
        mPaint.setStrokeWidth(UserInfo.PaintWidth);
    }

    /** Switches to the eraser, which paints white. */
    public void Eraser() {
        mIsPaint = false;
        mPaint.setColor(Color.WHITE);
        // Calling Paint restores the stored pen colour and width.
        mPaint.setStrokeWidth(UserInfo.EraserWidth);
    }
}
