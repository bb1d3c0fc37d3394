package com.evnevia.iform.apps.elements.drawing

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Colour field: hue runs left to right; the top half fades from white to the full colour and the
 * bottom half from the full colour to black. Lifting the finger picks the colour under it.
 */
class ColorPickerView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var viewModel: DrawingViewModel? = null
    private var listener: ((color: Int, fromUser: Boolean) -> Unit)? = null
    private val huePaint = Paint()
    private val shadePaint = Paint()
    private val markerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3f
        color = Color.GRAY
    }
    private var touchX = -1f
    private var touchY = -1f

    fun setViewModel(viewModel: DrawingViewModel) {
        this.viewModel = viewModel
    }

    fun setColorListener(listener: (color: Int, fromUser: Boolean) -> Unit) {
        this.listener = listener
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val hues = IntArray(7) { Color.HSVToColor(floatArrayOf(it * 60f, 1f, 1f)) }
        huePaint.shader = LinearGradient(0f, 0f, w.toFloat(), 0f, hues, null, Shader.TileMode.CLAMP)
        shadePaint.shader = LinearGradient(0f, 0f, 0f, h.toFloat(), intArrayOf(Color.WHITE, Color.TRANSPARENT, Color.BLACK), null, Shader.TileMode.CLAMP)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), huePaint)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), shadePaint)
        if (touchX >= 0) canvas.drawCircle(touchX, touchY, 12f, markerPaint)
    }

    /** The colour at a point of the field, e.g. the left edge's vertical middle is pure red. */
    fun colorAt(x: Float, y: Float): Int {
        val hue = (x / width).coerceIn(0f, 1f) * 359.9f
        val f = (y / height).coerceIn(0f, 1f)
        return if (f < 0.5f) Color.HSVToColor(floatArrayOf(hue, f * 2, 1f))
        else Color.HSVToColor(floatArrayOf(hue, 1f, (1 - f) * 2))
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        touchX = event.x.coerceIn(0f, width.toFloat())
        touchY = event.y.coerceIn(0f, height.toFloat())
        invalidate()
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            val color = colorAt(touchX, touchY)
            viewModel?.colorPicked(color)
            listener?.invoke(color, true)
        }
        return true
    }
}
