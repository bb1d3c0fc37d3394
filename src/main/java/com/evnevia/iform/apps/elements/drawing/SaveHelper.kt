/*
 * Composites a sequence of views onto one white ARGB_8888 bitmap, crops it to the union of the
 * areas they report, shrinks it to the image size chosen in shared preferences and writes it as
 * PNG. The views are drawn in sequence order, so later views cover earlier ones. A successful save
 * recycles the backing bitmap, so each instance supports one save.
 */
package com.evnevia.iform.apps.elements.drawing

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.view.View
import android.widget.ImageView

import com.evnevia.iform.apps.elements.R
import com.evnevia.iform.apps.elements.drawing.objects.layouts.DrawingObjectLayout

import java.io.File

import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Renders the given views onto one bitmap, crops it to the drawn area, scales it
 * to the preferred image size and writes it to a file.
 */
class SaveHelper(width: Int, height: Int, private val parents: Sequence<View>) {
    /**
     * This is the backing bitmap sized by the constructor; every draw lands here, and a successful
     * save recycles it.
     */
    val bitmap: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) // width and height of the bitmap
    private val canvasPaint: Paint by lazy {
        Paint(Paint.DITHER_FLAG)
    }
    private val canvas = Canvas(bitmap)

    // Start from a white background
    init {
        canvas.drawColor(Color.WHITE)
    }

    /**
     * Draws a full-size layer, such as a DrawingView bitmap, at the canvas origin.
     */
    private fun save(bitmap: Bitmap) {
        saveBitmap(bitmap, 0f, 0f)
    }

    private fun saveBitmap(bitmap: Bitmap, x: Float, y: Float) {
        canvas.drawBitmap(bitmap, x, y, canvasPaint)
    }

    /**
     * Returns a copy whose longer side is at most the preferred size, and keeps the aspect ratio.
     */
    private fun scaleBitmap(context: Context, bitmap: Bitmap): Bitmap {
        //obtain the image quality from shared preferences and decode the image using calculated scale
        val sp: SharedPreferences = context.getSharedPreferences(
            context.getPackageName() + "_preferences", Context.MODE_PRIVATE
        )

        val imageSize: String? = sp.getString("imageSize", "1")
        // A stored value that is not an integer string throws here, and save catches that and
        // returns false.
        val imageSizePref = imageSize?.toInt()
        Log.e("imageSizePref", imageSizePref.toString() + "")
        // The preference maps 0 to small, 2 to large, 3 to extra large and 4 to larger; any other
        // value, including the default 1 or null, maps to medium.
        val size: Int = when {
            imageSizePref == null || imageSizePref != 0 -> {
                when {
                    imageSizePref == null || imageSizePref != 2 -> {
                        when {
                            imageSizePref == null || imageSizePref != 3 -> {
                                when {
                                    imageSizePref == null || imageSizePref != 4 -> {
                                        context.resources
                                            .getInteger(R.integer.medium_image_size)
                                    }
                                    else -> {
                                        context.resources
                                            .getInteger(R.integer.larger_image_size)
                                    }
                                }
                            }
                            else -> {
                                context.resources
                                    .getInteger(R.integer.extra_large_image_size)
                            }
                        }
                    }
                    else -> {
                        context.resources
                            .getInteger(R.integer.large_image_size)
                    }
                }
            }
            else -> {
                context.resources
                    .getInteger(R.integer.small_image_size)
            }
        }

        val bitmapOptions = BitmapFactory.Options()
        val width = bitmap.width
        val height = bitmap.height
        val max = if (width >= height)
            width
        else
            height

        // The bitmap is only ever shrunk. A 3000x1500 crop with size 1000 gives scale 3.0 and a
        // 1000x500 result, while an 800x600 crop keeps scale 1.0.
        val scale =
            if (max <= size)
                1.0
            else
                max.toDouble() / size

        bitmapOptions.inSampleSize = scale.roundToInt()
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888
        bitmapOptions.inDither = false

        val scaledWidth: Double = width / scale
        val scaledHeight: Double = height / scale

        Log.e("SaveHelper scaleBitmap", "$scaledWidth*$scaledHeight")

        return Bitmap.createScaledBitmap(bitmap, scaledWidth.roundToInt(), scaledHeight.roundToInt(), true)
    }

    /**
     * Any failure is printed and swallowed, and the file may be left partly written; returns
     * whether the file was written.
     */
    suspend fun save(context: Context, file: File) = try {
        // Drawing, cropping and encoding run on the Default dispatcher, so the calling thread is
        // not blocked.
        withContext(Dispatchers.Default) {
            var maxX = Float.MIN_VALUE
            // The minimum bounds start at the largest float so that the first reported edge
            // replaces them.
            var minX = Float.MAX_VALUE
            var maxY = Float.MIN_VALUE
            var minY = Float.MAX_VALUE

            // Each branch draws one kind of view and widens the bounds. An ImageView is drawn at
            // its drawable rect, a DrawingObjectLayout draws itself and returns its min and max
            // points, and a DrawingView is drawn as a full-canvas bitmap.
            parents.forEach { item ->
                if (item is ImageView) {
                    item.getDrawableRect().also { rect ->
                        if (item.drawable != null && rect != null) {
                            // If the drawable is not a BitmapDrawable, this throws
                            // ClassCastException and the save ends with false.
                            saveBitmap((item.drawable as BitmapDrawable).bitmap, rect.left, rect.top)
                            maxX = maxX.coerceAtLeast(rect.right)
                            minX = minX.coerceAtMost(rect.left)
                            maxY = maxY.coerceAtLeast(rect.bottom)
                            minY = minY.coerceAtMost(rect.top)
                        }
                    }
                } else if (item is DrawingObjectLayout) {
                    item.save(canvas).also { pair ->
                        maxX = maxX.coerceAtLeast(pair.second.x)
                        minX = minX.coerceAtMost(pair.first.x)
                        maxY = maxY.coerceAtLeast(pair.second.y)
                        minY = minY.coerceAtMost(pair.first.y)
                    }
                } else if (item is DrawingView) {
                    save(item.bitmap)
                    item.getMinMaxPoints().also {
                        maxX = maxX.coerceAtLeast(it.second.x)
                        minX = minX.coerceAtMost(it.first.x)
                        maxY = maxY.coerceAtLeast(it.second.y)
                        minY = minY.coerceAtMost(it.first.y)
                    }
                }
            }
            // Crops to the bounds clamped into the bitmap. For example, minX -5.3 and maxX 120.2
            // on a 100-wide bitmap give x 0 and width min(100, 121) = 100. If no view reported
            // bounds, minX stays at the largest float, the crop is out of range and this call
            // throws.
            val bitmap = Bitmap.createBitmap(bitmap,
                max(0, floor(minX.toDouble()).toFloat().toInt()),
                max(0, floor(minY.toDouble()).toFloat().toInt()),
                min(bitmap.width - max(0, floor(minX.toDouble()).toFloat().toInt()), ceil((maxX - max(0f, minX)).toDouble()).toFloat().toInt()),
                min(bitmap.height - max(0, floor(minY.toDouble()).toFloat().toInt()), ceil((maxY - max(0f, minY)).toDouble()).toFloat().toInt())
            )

            val scaledBitmap: Bitmap = scaleBitmap(context, bitmap)

            // The file is written before any recycle call, because the PNG encoder reads
            // scaledBitmap's pixels.
            scaledBitmap.toFile(file)

            // Recycling frees the backing bitmap's memory, and this SaveHelper then cannot run
            // another save.
            this@SaveHelper.bitmap.recycle()
            bitmap.recycle()
            scaledBitmap.recycle()

            true
        }
    } catch (e: Throwable) {
        // Cancellation is rethrown so that the coroutine still ends as cancelled instead of
        // returning false.
        if (e is CancellationException) throw e
        e.printStackTrace()
        false
    }

}
