/*
 * Replaces a text range with a badge. Layout reserves the text width plus padding on both sides,
 * and drawing fills that width over the full line height before drawing the text inset by the
 * padding.
 */
package com.dalledor.apps.iform.core.mnc

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan

/**
 * Draws the spanned text in [textColor] on a rounded box of [backgroundColor] (record status badge).
 */
class RoundedBackgroundSpan(context: Context, private val backgroundColor: Int, private val textColor: Int) : ReplacementSpan() {
    private val density = context.resources.displayMetrics.density
    /**
     * Padding and radius are in pixels, 6 and 8 dp scaled by density, which gives 18 and 24 px at
     * density 3.
     */
    private val padding = 6 * density
    private val radius = 8 * density

    /**
     * Rounded down to whole pixels. For example, text 100 px wide at density 2 gives 100 + 24 =
     * 124.
     */
    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
        (paint.measureText(text, start, end) + 2 * padding).toInt()

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val rect = RectF(x, top.toFloat(), x + getSize(paint, text, start, end, null), bottom.toFloat())
        paint.color = backgroundColor
        canvas.drawRoundRect(rect, radius, radius, paint)
        paint.color = textColor
        canvas.drawText(text, start, end, x + padding, y.toFloat(), paint)
    }
}
