/*
 * Previews a line, rectangle, circle or triangle while the user drags, then on release hands its
 * view-coordinate bounds and a local path to a ShapeCompletionListener. onSizeChanged makes an
 * offscreen bitmap and canvas; onDraw copies the bitmap and, while isDrawing, draws the shape from
 * the down point to the current touch. onTouchEvent stores the touch, refreshes paint and shape
 * from the view model, runs the shape's handler, then reports or discards the shape on ACTION_UP.
 * The shared rectF and path carry each handler's result to that report.
 */
package com.evnevia.iform.apps.elements.drawing

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.max

import com.evnevia.iform.apps.elements.drawing.objects.layouts.ShapeCompletionListener

/**
 * The draw helpers' canvas and paint parameters shadow the fields of those names.
 */
@Suppress("NAME_SHADOWING")
class ShapeDrawView(context: Context) : View(context) {
    private lateinit var viewModel: DrawingViewModel
    /**
     * With a view model, its color, style and stroke width are overwritten on every touch event.
     */
    var paint = Paint()
    /**
     * Holds the triangle preview, then after ACTION_UP the finished shape in coordinates local to
     * its padded bounds.
     */
    private val path = Path()
    /**
     * Last shape's bounds in view coordinates, set by the draw helpers, then padded by stroke
     * width for the listener.
     */
    private val rectF = RectF()
    /**
     * Horizontal apex-to-touch distance; the base spans this far on each side of the apex before
     * clamping.
     */
    private var halfTriangleBase: Float = 0f
    private var touchX: Float = 0f
    private var touchY: Float = 0f
    private var mStartX: Float = 0f
    private var mStartY: Float = 0f
    private var triangleBottomX1: Float = 0f
    private var triangleBottomX2: Float = 0f
    private var triangleBottomY: Float= 0f

    private var bitmapCanvasHolder: Bitmap? = null
    private val triangleAdjustment = 30.dpToPx(context)
    /**
     * -1 matches no constant, so no touch handler runs until it is set.
     */
    var currentShape: Int = -1
    /**
     * onDraw draws the live preview only while this is true, from ACTION_DOWN to ACTION_UP or
     * ACTION_CANCEL.
     */
    private var isDrawing = false
    private var canvas: Canvas? = null

    private lateinit var listener: ShapeCompletionListener

    var bitmap: Bitmap?
        get() = bitmapCanvasHolder
        set(bitmap) {
            bitmapCanvasHolder = bitmap
        }

    /**
     * viewModel and listener stay uninitialized here, so onTouchEvent keeps this paint and shape
     * and reports to no listener.
     */
    constructor(context: Context, paint: Paint, shape: Int) : this(context) {
        this.paint = paint
        this.currentShape = shape
    }

    /**
     * onTouchEvent re-reads color, style and shape.strokeWidth from the view model on every event,
     * replacing those set here.
     */
    constructor(context: Context, viewModel: DrawingViewModel, listener: ShapeCompletionListener)
            : this(context) {
        this.viewModel = viewModel
        this.listener = listener

        with(paint) {
            color = viewModel.drawingData.color
            isDither = true
            isAntiAlias = true
            strokeWidth = viewModel.drawingData.pencil.strokeWidth.toFloat()
            strokeCap = Paint.Cap.SQUARE
            alpha = viewModel.drawingData.pencil.alpha
            // Any fillType other than FILL gives STROKE here.
            style = if (viewModel.drawingData.shape.fillType == FILL) Paint.Style.FILL else Paint.Style.STROKE
        }
    }

    /**
     * Orders the corners so any drag direction works: start (100, 50) and touch (40, 80) give left
     * 40, top 50, right 100, bottom 80, kept in rectF for ACTION_UP.
     */
    private fun drawCircle(canvas: Canvas, paint: Paint) {
        val left = if(mStartX < touchX) mStartX else touchX
        val right = if(mStartX < touchX) touchX else mStartX
        val top = if(mStartY < touchY) mStartY else touchY
        val bottom = if(mStartY < touchY) touchY else mStartY

        canvas.drawOval(
            left,
            top,
            right,
            bottom,
            paint
        )
        rectF.set(
            left,
            top,
            right,
            bottom
        )
    }

    private fun drawRectangle(canvas: Canvas, paint: Paint) {
        val left = if (mStartX < touchX) mStartX else touchX
        val right = if (mStartX < touchX) touchX else mStartX
        val top = if (mStartY < touchY) mStartY else touchY
        val bottom = if (mStartY < touchY) touchY else mStartY

        canvas.drawRect(
            left,
            top,
            right,
            bottom,
            paint
        )

        rectF.set(
            left,
            top,
            right,
            bottom
        )
    }

    /**
     * Apex at the down point, base at the touch's y, corners at touchX and its mirror across
     * mStartX, all kept triangleAdjustment inside the view edges.
     */
    private fun drawTriangle(canvas: Canvas?, paint: Paint) {
        halfTriangleBase = abs(mStartX - touchX)

        triangleBottomX1 =
            if(mStartX < touchX) mStartX - halfTriangleBase
            else mStartX + halfTriangleBase
        // A corner past an edge is pinned there and the other re-mirrored to keep the apex
        // centred: margin 60, start x 100 and touch x 300 give X1 60 and X2 60 + 40 * 2 = 140.
        if (triangleBottomX1 < triangleAdjustment) {
            triangleBottomX1 = 0f + triangleAdjustment
            triangleBottomX2 = triangleBottomX1 + abs(mStartX - triangleBottomX1) * 2
        }
        else if (triangleBottomX1 > width - triangleAdjustment) {
            triangleBottomX1 = width - triangleAdjustment
            triangleBottomX2 = triangleBottomX1 - abs(mStartX - triangleBottomX1) * 2
        }
        else
        {
           triangleBottomX2 = touchX
        }

        if (triangleBottomX2 < triangleAdjustment)
            triangleBottomX2 = 0 + triangleAdjustment
        else if (triangleBottomX2 > width - triangleAdjustment)
            triangleBottomX2 = width - triangleAdjustment

        triangleBottomY =
            if (touchY < triangleAdjustment) triangleAdjustment
            else if (touchY > height - triangleAdjustment) height - triangleAdjustment
            else touchY

        path.reset()
        path.moveTo(mStartX, mStartY)
        path.lineTo(triangleBottomX2, triangleBottomY)
        path.lineTo(triangleBottomX1, triangleBottomY)
        path.close()

        // A null canvas only updates path and rectF.
        canvas?.drawPath(path, paint)
        path.computeBounds(rectF, true)
    }

    private fun onDrawLine(canvas: Canvas) {
        val dx = abs(touchX - mStartX)
        val dy = abs(touchY - mStartY)
        // Previews once either axis reaches TOUCH_TOLERANCE; onTouchEvent needs strictly more, so
        // a 20 px drag previews but is discarded.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            canvas.drawLine(mStartX, mStartY, touchX, touchY, paint)
        }
    }

    /**
     * ACTION_MOVE only invalidates so onDraw previews; ACTION_UP builds the final path.
     */
    private fun onTouchEventCircle(event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isDrawing = true
                mStartX = touchX
                mStartY = touchY
                this.invalidate()
            }
            MotionEvent.ACTION_MOVE -> this.invalidate()
            MotionEvent.ACTION_UP -> {
                isDrawing = false
                // Runs first because it sets rectF, which sizes the path.
                drawCircle(canvas!!, paint)
                path.reset()
                // Local oval inset by half the stroke: bounds 40..100 by 50..80 with stroke 10
                // give (5, 5) to (65, 35).
                path.addOval(
                    paint.strokeWidth / 2 + 0,
                    paint.strokeWidth / 2 + 0,
                    rectF.right - rectF.left + paint.strokeWidth / 2,
                    rectF.bottom - rectF.top + paint.strokeWidth / 2,
                    Path.Direction.CW
                )
                invalidate()
            }

        }
    }

    private fun onTouchEventLine(event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isDrawing = true
                mStartX = touchX
                mStartY = touchY
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> invalidate()
            MotionEvent.ACTION_UP -> {
                isDrawing = false
                canvas!!.drawLine(
                    mStartX,
                    mStartY,
                    touchX,
                    touchY,
                    paint
                )
                val right = if(mStartX > touchX) mStartX else touchX
                val left = if(mStartX > touchX) touchX else mStartX
                val bottom = if(mStartY > touchY) mStartY else touchY
                val top = if(mStartY > touchY) touchY else mStartY
                rectF.set(
                    left,
                    top,
                    right,
                    bottom
                )
                // Padded by a full stroke per side; onTouchEvent adds none for LINE.
                rectF.left -= paint.strokeWidth
                rectF.top -= paint.strokeWidth
                rectF.right += paint.strokeWidth
                rectF.bottom += paint.strokeWidth
                path.reset()
                // Endpoints are inset by the stroke and keep the drag's direction: start (100,
                // 200), touch (40, 50), stroke 10 give bounds 30..110 by 40..210 and a line from
                // (70, 160) to (10, 10).
                val x1 = if(mStartX < touchX) 0 + paint.strokeWidth else (rectF.right - rectF.left) - paint.strokeWidth
                val y1 = if(mStartY < touchY) 0 + paint.strokeWidth else (rectF.bottom - rectF.top) - paint.strokeWidth
                val x2 =
                    if(mStartX < touchX) max((rectF.right - rectF.left) - paint.strokeWidth, 0 + paint.strokeWidth)
                    else 0 + paint.strokeWidth
                val y2 =
                    if(mStartY < touchY) (rectF.bottom - rectF.top) - paint.strokeWidth
                    else 0 + paint.strokeWidth
                path.moveTo(
                    x1,
                    y1
                )
                path.lineTo(
                    x2,
                    y2
                )
                invalidate()
            }
        }
    }

    private fun onTouchEventRectangle(event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isDrawing = true
                mStartX = touchX
                mStartY = touchY
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> invalidate()
            MotionEvent.ACTION_UP -> {
                isDrawing = false
                drawRectangle(canvas!!, paint)
                path.reset()
                path.addRect(
                    paint.strokeWidth / 2 + 0 ,
                    paint.strokeWidth / 2 + 0,
                    rectF.right - rectF.left + paint.strokeWidth / 2,
                    rectF.bottom - rectF.top + paint.strokeWidth / 2,
                    Path.Direction.CW
                )
                invalidate()
            }
        }
    }

    private fun onTouchEventTriangle(event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isDrawing = true
                mStartX = touchX
                mStartY = touchY
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> invalidate()
            MotionEvent.ACTION_UP -> {
                isDrawing = false
                drawTriangle(canvas, paint)
                path.reset()
                // Padded by a full stroke; onTouchEvent adds none for TRIANGLE.
                rectF.left -= paint.strokeWidth
                rectF.top -= paint.strokeWidth
                rectF.right += paint.strokeWidth
                rectF.bottom += paint.strokeWidth
                // Apex at the bounds' horizontal centre, on top for a downward drag: bounds padded
                // to 100 by 120 with stroke 10 give apex (50, 10) and base (90, 110) and (10,
                // 110).
                val x1 =  (rectF.right - rectF.left) / 2
                val y1 = if(mStartY < touchY) 0 + paint.strokeWidth else (rectF.bottom - rectF.top) - paint.strokeWidth
                val x2 =  (rectF.right - rectF.left) - paint.strokeWidth
                val y2 = if(mStartY < touchY) (rectF.bottom - rectF.top) - paint.strokeWidth else 0 + paint.strokeWidth
                val x3 =  0 + paint.strokeWidth
                val y3 = y2

                path.moveTo(x1,y1)
                path.lineTo(x2,y2)
                path.lineTo(x3,y3)
                path.close()
                invalidate()
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Needs the bitmap from onSizeChanged; the preview goes straight onto the screen canvas,
        // so previews never pile up.
        canvas.drawBitmap(bitmap!!, 0f, 0f, paint)
        if (isDrawing) {
            when (currentShape) {
                LINE -> onDrawLine(canvas)
                RECTANGLE -> onDrawRectangle(canvas)
                CIRCLE -> onDrawCircle(canvas)
                SQUARE -> onDrawSquare(canvas)
                TRIANGLE -> onDrawTriangle(canvas)
            }
        }
    }

    /**
     * Each resize replaces the bitmap with a blank one of the new size and retargets canvas at it.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bitmap = Bitmap.createBitmap(
            w,
            h,
            Bitmap.Config.ARGB_8888
        )
        canvas = Canvas(bitmap!!)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        touchX = event.x
        touchY = event.y
        // Settings are re-read on every event, so a change applies mid-gesture.
        if (::viewModel.isInitialized) {
            currentShape = viewModel.drawingData.shape.shapeType
            paint.color = viewModel.drawingData.color
            // Only STROKE strokes; any other fillType fills.
            paint.style =
                if (viewModel.drawingData.shape.fillType == STROKE) Paint.Style.STROKE
                else Paint.Style.FILL
            paint.strokeWidth = viewModel.drawingData.shape.strokeWidth.toFloat()
        }

        // SQUARE, SMOOTHLINE and -1 have no handler; only the up and cancel handling below runs
        // for them.
        when (currentShape) {
            LINE -> onTouchEventLine(event)
            RECTANGLE -> onTouchEventRectangle(event)
            CIRCLE -> onTouchEventCircle(event)
            TRIANGLE -> onTouchEventTriangle(event)
        }

        // The handlers compare event.action, which carries pointer-index bits for secondary
        // pointers; actionMasked strips them.
        when (event.actionMasked) {
            MotionEvent.ACTION_UP -> {
                // A move of 15 px across and 10 px down passes neither test, so it counts as a tap
                // and nothing is reported.
                if (
                    abs(mStartX - touchX) > TOUCH_TOLERANCE ||
                    abs(mStartY - touchY) > TOUCH_TOLERANCE) {
                    // hand the finished shape and its bounds to the listener
                    if (currentShape != LINE && currentShape != TRIANGLE) {
                        // Circle and rectangle bounds were stored unpadded: 40..100 with stroke 10
                        // becomes 35..105, matching the path's stroke extent 0..70.
                        rectF.left -= (paint.strokeWidth / 2)
                        rectF.top -= (paint.strokeWidth / 2)
                        rectF.right += (paint.strokeWidth / 2)
                        rectF.bottom += (paint.strokeWidth / 2)
                    }

                    // rectF and path are reset and reused on the next gesture.
                    if (::listener.isInitialized) listener.shapeCompleted(rectF, path)

                    // The handler already invalidated, so the next frame shows the cleared bitmap.
                    bitmap!!.eraseColor(Color.TRANSPARENT)
                }
                else {
                    bitmap!!.eraseColor(Color.TRANSPARENT)
                    invalidate()
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                bitmap!!.eraseColor(Color.TRANSPARENT)
                invalidate()
                isDrawing = false
                return false
            }
        }
        // Returning true claims ACTION_DOWN, so the rest of the gesture reaches this view.
        return true
    }

    private fun onDrawCircle(canvas: Canvas) {
        drawCircle(canvas, paint)
    }

    private fun onDrawRectangle(canvas: Canvas) {
        drawRectangle(canvas, paint)
    }

    private fun onDrawSquare(canvas: Canvas) {
        onDrawRectangle(canvas)
    }

    private fun onDrawTriangle(canvas: Canvas) {
        drawTriangle(canvas, paint)
    }

    companion object {
        const val SMOOTHLINE = 2
        const val RECTANGLE = 3
        const val SQUARE = 4
        const val CIRCLE = 5
        const val STROKE = 11
        const val FILL = 10
        const val LINE = 1
        const val TRIANGLE = 6

        const val TOUCH_TOLERANCE = 20f
        const val TOUCH_STROKE_WIDTH = 5f
    }
}
