/*
 * Gathers every stroke into one Path, which onDraw and getBitmap render with the same paint, so
 * the exported image matches the screen. onTouchEvent extends the path and invalidates, and clear
 * resets it. The idle timer is optional and is restarted on touch down and up only if it was set
 * beforehand.
 */
package com.dalledor.apps.iform.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalledor.apps.iform.core.util.IdleTimeoutTimer;

/**
 * Surface of the signature editor: black strokes drawn with the finger on white. Each touch
 * restarts the idle timeout timer.
 */
public class SignatureView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private IdleTimeoutTimer mIdleTimeoutTimer;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // Width in pixels is 3 times the density, e.g. 9 px at density 3.0, so strokes keep the
        // same physical thickness.
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        setBackgroundColor(Color.WHITE);
    }

    public void setIdleTimeoutTimer(IdleTimeoutTimer timer) {
        mIdleTimeoutTimer = timer;
    }

    public void clear() {
        mPath.reset();
        invalidate();
    }

    /** The signature as drawn, on a white background, at the view's size. */
    public Bitmap getBitmap() {
        // Sizes are clamped to at least 1 because createBitmap rejects zero dimensions, as before
        // the view is laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(mPath, mPaint);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each touch down starts a new subpath, so separate strokes are not joined by a
                // line.
                mPath.moveTo(event.getX(), event.getY());
                if (mIdleTimeoutTimer != null)
                    mIdleTimeoutTimer.startTimer();
                break;
            case MotionEvent.ACTION_MOVE:
                // Batched historical points are added before the current one, so fast strokes
                // follow the finger instead of cutting straight between events.
                for (int i = 0; i < event.getHistorySize(); i++)
                    mPath.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                mPath.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(event.getX(), event.getY());
                if (mIdleTimeoutTimer != null)
                    mIdleTimeoutTimer.startTimer();
                break;
            default:
                // Any other action, such as cancel, is not consumed and leaves the path unchanged.
                return false;
        }
        invalidate();
        return true;
    }
}
