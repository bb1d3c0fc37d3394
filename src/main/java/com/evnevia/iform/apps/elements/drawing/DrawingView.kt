package com.evnevia.iform.apps.elements.drawing

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.evnevia.iform.apps.elements.drawing.undoredo.EraserAction
import com.evnevia.iform.apps.elements.drawing.undoredo.PencilAction
import kotlin.math.max
import kotlin.math.min

/**
 * Finished strokes are kept on the bitmap, and paths with pathsPointer form the undo history.
 * setViewModel must be called before the first draw or touch, because the paints read the view
 * model when first used.
 */
class DrawingView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    lateinit var bitmap: Bitmap
        private set

    private lateinit var canvas: Canvas

    private lateinit var viewModel: DrawingViewModel

    private val path: Path by lazy { Path() }

    private val paint: Paint by lazy {
        Paint().apply {
            color = viewModel.drawingData.color
            isDither = true
            isAntiAlias = true
            strokeWidth = viewModel.drawingData.pencil.strokeWidth.toFloat()
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            alpha = viewModel.drawingData.pencil.alpha
        }
    }

    /**
     * DST_OUT removes destination pixels wherever this opaque stroke covers them, so the eraser
     * clears the bitmap instead of painting white.
     */
    private val eraserPaint: Paint by lazy {
        Paint().apply {
            isAntiAlias = true
            isDither = true
            color = Color.WHITE
            strokeWidth = viewModel.drawingData.eraser.strokeWidth.toFloat()
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        }
    }

    private val canvasPaint: Paint by lazy { Paint(Paint.DITHER_FLAG) }

    private val paths: MutableList<DrawingPath> by lazy { mutableListOf() }

    /**
     * Index of the last visible path in paths; -1 means none.
     */
    private var pathsPointer: Int = -1

    // Bounds of the drawn area, widened by half the stroke width
    private var maxX: Float = Float.MIN_VALUE
    /**
     * Until the first touch event, min is larger than max, so getMinMaxPoints does not describe a
     * real area.
     */
    private var minX: Float = Float.MAX_VALUE
    private var maxY: Float = Float.MIN_VALUE
    private var minY: Float = Float.MAX_VALUE

    fun setViewModel(drawingViewModel: DrawingViewModel) { viewModel = drawingViewModel }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // A new bitmap starts empty, so the visible paths are replayed onto it.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        canvas = Canvas(bitmap)
        redrawPaths()
    }

    override fun onDraw(canvas: Canvas?) {
        canvas?.drawBitmap(bitmap, 0f, 0f, canvasPaint)

        if (viewModel.drawingState.value == DrawingFragment.STATE.PENCIL)
            // The pencil stroke in progress goes only to the view canvas as a preview; it reaches
            // the bitmap on ACTION_UP.
            path.let { canvas?.drawPath(it, paint) }
        else if (viewModel.drawingState.value == DrawingFragment.STATE.ERASER)
            // The eraser goes onto the bitmap itself so DST_OUT clears stored pixels; the result
            // shows when the bitmap is next drawn.
            path.let { this.canvas.drawPath(it, eraserPaint) }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Update paint/eraser values (in case they were updated)
        paint.apply {
            color = viewModel.drawingData.color
            strokeWidth = viewModel.drawingData.pencil.strokeWidth.toFloat()
            alpha = viewModel.drawingData.pencil.alpha
        }

        eraserPaint.apply {
            strokeWidth = viewModel.drawingData.eraser.strokeWidth.toFloat()

        }

        event?.let {
            // Bounds grow for every event, including actions that then return false.
            determineMinMax(it)
            when (it.action) {
                MotionEvent.ACTION_DOWN -> {
                    path.moveTo(it.x, it.y)
                }
                MotionEvent.ACTION_MOVE -> {
                    val rawX = it.rawX

                    path.lineTo(it.x, it.y)
                }
                MotionEvent.ACTION_UP -> {
                    path.lineTo(it.x, it.y)

                    val drawingPath: DrawingPath = when (viewModel.drawingState.value) {
                        DrawingFragment.STATE.PENCIL -> {
                            canvas.drawPath(path, paint)
                            // Path and paint are copied so the reset in savePath and later paint
                            // updates leave the stored history unchanged.
                            DrawingPath(Path(path), Paint(paint))
                        }
                        DrawingFragment.STATE.ERASER -> {
                            canvas.drawPath(path, eraserPaint)
                            DrawingPath(Path(path), Paint(eraserPaint))
                        }
                        else -> throw IllegalStateException("Cannot use DrawingView in state ${viewModel.drawingState}")
                    }

                    savePath(drawingPath)
                }
                else -> return false
            }

            invalidate()
            return true
        }

        return false
    }

    /**
     * Goes through all paths up to the currently pointed index and runs canvas.drawPath() for all of them
     * (after clearing the `canvas`), then calls invalidate() to draw the bitmap again.
     */
    private fun redrawPaths() {
        // Rebuilds from an empty bitmap by replaying paths 0..pathsPointer in order.
        clear()

        if (pathsPointer >= 0) {
            (0..pathsPointer).forEach {
                canvas.drawPath(paths[it].path, paths[it].paint)
            }
        }

        invalidate()
    }

    private fun savePath(drawingPath: DrawingPath) {
        if (viewModel.drawingState.value == DrawingFragment.STATE.PENCIL)
            viewModel.saveAction(PencilAction(this))
        else if (viewModel.drawingState.value == DrawingFragment.STATE.ERASER)
            viewModel.saveAction(EraserAction(this))

        // Example: with 3 paths and pointer 0, indices 1 and 2 are dropped, the new path lands at
        // index 1 and the pointer becomes 1.
        if (paths.isNotEmpty() && paths.size - 1 > pathsPointer) {
            // Remove "upcoming" paths that would not make sense since we have drawn new ones
            // E.g. if we draw a path with pencil, then hit undo, and then draw a path again with Eraser,
            // there is no point in keeping the "ghost" pencil path anymore
            paths.subList(pathsPointer + 1, paths.size).clear()
        }

        paths.add(drawingPath)
        pathsPointer++

        path.reset()
        path.rewind()
    }

    /**
     * Replaces the bitmap with an empty one of the same size, keeping the paths list
     */
    fun clear() {
        // The size is read before the old bitmap is recycled.
        val bitmap: Bitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        this.bitmap.recycle()
        this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        bitmap.recycle()

        // The old canvas targets the recycled bitmap, so a new one is needed.
        canvas = Canvas(this.bitmap)

        invalidate()
    }

    /**
     * Moves the pointer inside paths list 1 step back, calls [redrawPaths] to update it
     */
    fun decreasePointer() {
        // No bounds check here; callers must keep the pointer within -1..paths.size - 1.
        pathsPointer--
        redrawPaths()
    }

    /**
     * Moves the pointer inside paths list 1 step forward, calls [redrawPaths] to update it
     */
    fun increasePointer() {
        pathsPointer++
        redrawPaths()
    }

    private fun determineMinMax(event: MotionEvent) {
        val radius: Float = when (viewModel.drawingState.value) {
            DrawingFragment.STATE.PENCIL -> {
                paint.strokeWidth / 2
            }
            DrawingFragment.STATE.ERASER -> {
                eraserPaint.strokeWidth / 2
            }
            else -> 0f
        }

        // Example: stroke width 10 at x = 50 gives minX at most 45 and maxX at least 55.
        minX = min(event.x - radius, minX)
        maxX = max(event.x + radius, maxX)
        minY = min(event.y - radius, minY)
        maxY = max(event.y + radius, maxY)
    }

    fun getMinMaxPoints(): Pair<PointF,PointF> = Pair(PointF(minX, minY), PointF(maxX, maxY))
}
