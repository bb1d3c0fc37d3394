/*
 * Small extension helpers for the drawing code. They cover where an image sits inside an
 * ImageView, showing or hiding the soft keyboard through window insets, enabling or disabling with
 * dimmed alpha, dp/px/sp conversion, writing a bitmap to a PNG file, and copying drawables and
 * Uris. Each helper stands alone and keeps no state between calls.
 */
package com.evnevia.iform.apps.elements.drawing

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import androidx.annotation.ColorInt
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import java.io.File
import java.io.FileOutputStream

import kotlin.math.roundToInt

/*
 * Bounds of the displayed drawable inside the view, assuming it is centered.
 */
fun ImageView.getDrawableRect(): RectF? {
    if (drawable == null) return null

    val matrixValues = FloatArray(9).apply {
        imageMatrix.getValues(this)
    }

    val scaleX = matrixValues[Matrix.MSCALE_X]
    val scaleY = matrixValues[Matrix.MSCALE_Y]

    // Only the matrix scale is read, so the shown size is the intrinsic size times the scale. For
    // example, a 200x100 drawable at scale 2 in a 500x300 view is 400x200 with offsets 50 and 50,
    // giving RectF(50, 50, 450, 250).
    val actualWidthInt = (drawable.intrinsicWidth * scaleX).roundToInt()
    val actualHeightInt = (drawable.intrinsicHeight * scaleY).roundToInt()

    val topOffset = (height - actualHeightInt) / 2
    val leftOffset = (width - actualWidthInt) / 2

    return RectF(
        leftOffset.toFloat(),
        topOffset.toFloat(),
        (leftOffset + actualWidthInt).toFloat(),
        (topOffset + actualHeightInt).toFloat()
    )
}

fun View.showKeyboard() {
    ViewCompat.getWindowInsetsController(this)?.show(WindowInsetsCompat.Type.ime())
}

fun View.hideKeyboard() {
    ViewCompat.getWindowInsetsController(this)?.hide(WindowInsetsCompat.Type.ime())
}

fun View.isKeyboardOpen(): Boolean {
    val insets = ViewCompat.getRootWindowInsets(this)
    // Root insets are null while the view is not attached, and that case is reported as a closed
    // keyboard.
    return if (insets != null) insets.isVisible(WindowInsetsCompat.Type.ime()) else false
}

fun Drawable.setColorFilter(@ColorInt color: Int) = setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP))

fun View.getLocationOnScreen() = IntArray(2).apply { this@getLocationOnScreen.getLocationOnScreen(this) }

fun Bitmap.toFile(imageFile: File) {
    FileOutputStream(imageFile).use { out ->
        compress(Bitmap.CompressFormat.PNG, 100, out)
        // PNG is a lossless format, the compression factor (100) is ignored
    }
}

fun ImageView.enable() {
    isEnabled = true
    imageAlpha = 255
}

fun ImageView.disable() {
    isEnabled = false
    // 255 / 4 is 63 in integer division, which leaves the image at about a quarter of full alpha;
    // MenuItem.disable uses the same value.
    imageAlpha = 255 / 4
}

fun MenuItem.enable() {
    isEnabled = true
    icon?.alpha = 255
}

fun MenuItem.disable() {
    isEnabled = false
    icon?.alpha = 255 / 4
}

fun Int.dpToPx(context: Context): Float {
    // Scales by the display density, so at density 2.0, 8.dpToPx(context) returns 16f.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(), context.resources.displayMetrics
    )
}

@JvmName("dpToPxOf")
fun dpToPx(dp: Int, context: Context): Float = dp.dpToPx(context)

fun Float.pxToSp(context: Context): Float {
    return this / context.resources.displayMetrics.scaledDensity
}

/**
 * Returns null when the drawable has no constant state; mutate() keeps later changes, such as a
 * color filter, off other drawables that share that state.
 */
fun Drawable.copy() = this.constantState?.newDrawable()?.mutate()

fun Uri.copy(): Uri = buildUpon().build()
