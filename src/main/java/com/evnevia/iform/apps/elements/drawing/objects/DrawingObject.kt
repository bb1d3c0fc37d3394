/*
 * Base view for an object placed on a drawing layout that can be moved, rotated and resized: it
 * inflates corner handles for rotate, scale and delete, and paints a dashed border while selected.
 * Pressing the object shows the border and handles, and moving past a small threshold starts a
 * platform drag that carries this view as local state. calculateNewCornerPoint maps the frame
 * corners and the subclass's content corners through the current rotation. getMinMaxPoints turns
 * those corners into an axis-aligned box, and save draws the object onto an external canvas
 * without its border. Deletion, removal and undo actions are passed to the parent, which must be a
 * DrawingObjectLayout.
 */
package com.evnevia.iform.apps.elements.drawing.objects

import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Point
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.ViewCompat

import com.evnevia.iform.apps.elements.R
import com.evnevia.iform.apps.elements.databinding.DrawingObjectBinding
import com.evnevia.iform.apps.elements.drawing.DragShadow
import com.evnevia.iform.apps.elements.drawing.getDrawableRect
import com.evnevia.iform.apps.elements.drawing.objects.layouts.DrawingObjectLayout
import com.evnevia.iform.apps.elements.drawing.undoredo.Action

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

abstract class DrawingObject : FrameLayout {
    /**
     * Becomes the start of this object's tag, which the constructor builds.
     */
    internal abstract val prefix: String

    /**
     * Holds three updaters that write position, size and rotation straight onto this view.
     */
    val objectModifications = ObjectModifications()
    /**
     * The two-argument inflate attaches the inflated handles directly into this frame as children.
     */
    val binding: DrawingObjectBinding = DrawingObjectBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Dashed outline paint: 75 px dashes with 30 px gaps, round joins and caps, and alpha 150 of
     * 255 so the content shows through.
     */
    private val paint = Paint().apply {
        color = Color.BLACK
        isDither = true
        isAntiAlias = true
        strokeWidth = 5f
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        pathEffect = DashPathEffect(floatArrayOf(75f, 30f), 0f)
        alpha = 150
    }
    /**
     * Eight floats, the x/y pairs of the frame's four corners clockwise from top-left after
     * rotation; it stays empty until calculateNewCornerPoint runs.
     */
    private var cornerPoints = floatArrayOf()
    /**
     * Same layout as cornerPoints but for the visible content inside the frame; getMinMaxPoints
     * builds its bounding box from this array.
     */
    private var contentCornerPoints = floatArrayOf()
    /**
     * Set by subclasses; calculateNewCornerPoint reads it, and reading it before it is set throws
     * UninitializedPropertyAccessException.
     */
    lateinit var contentView: View
    /**
     * Cleared only while save draws, so the exported image has no dashed outline.
     */
    private var drawBorder = true

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context,attrs) {
        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )

        // The handle listeners are attached once the view has been laid out
        if (!ViewCompat.isLaidOut(this) || isLayoutRequested) {
            // One-shot listener: it removes itself first, so later layout passes do not create new
            // Rotator and Resizer instances.
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)

                    binding.objectRotate.setOnTouchListener(Rotator(this@DrawingObject))
                    binding.objectScale.setOnTouchListener(Resizer(this@DrawingObject))
                    // Delete asks the parent to confirm and passes this object's tag as the key;
                    // the cast throws if the parent is not a DrawingObjectLayout.
                    binding.objectDelete.setOnClickListener {
                        (parent as DrawingObjectLayout).showDeleteDialog(tag as String)
                    }
                }
            })
        } else {
            binding.objectRotate.setOnTouchListener(Rotator(this@DrawingObject))
            binding.objectScale.setOnTouchListener(Resizer(this@DrawingObject))
            binding.objectDelete.setOnClickListener {
                (parent as DrawingObjectLayout).showDeleteDialog(tag as String)
            }
        }

        // The tag, prefix plus nanoTime, is what tells objects apart; it is also stored under
        // drawingOverlayId, while the view id set next is the same for every object.
        tag = "$prefix-${System.nanoTime()}"
        setTag(R.id.drawingOverlayId, tag)
        id = R.id.drawingOverlayId
    }

    /**
     * Half the corner icon background size; the border is inset by this amount so it runs through
     * the handle centres.
     */
    private val size = (resources.getDimension(R.dimen.corner_icon_background) / 2)
    /**
     * Moves the three handles to the end of the child list, so they draw and take touches above
     * the content view.
     */
    fun bringButtonsToFront() {
        binding.objectRotate.bringToFront()
        binding.objectScale.bringToFront()
        binding.objectDelete.bringToFront()
    }

    /**
     * Fills cornerPoints and contentCornerPoints in parent coordinates. Both sets are first built
     * unrotated from x, y and the sizes, then turned by the view's rotation about its centre,
     * which matches View's default centre pivot.
     */
    fun calculateNewCornerPoint() {
        // width / 2 is integer division: a width of 201 adds 100, not 100.5.
        val centerX = x + width / 2
        val centerY = y + height / 2
        val points = floatArrayOf(
            x, y,
            x + width, y,
            x + width, y + height,
            x, y + height
        )
        // The content bounds are relative to this frame, so each branch adds x and y to them.
        val contentCorners: FloatArray = when (this) {
            is DrawingIcon, is DrawingImageOverlay -> {
                (contentView as ImageView).getDrawableRect()?.let {
                    floatArrayOf(
                        x + it.left, y + it.top,
                        x + it.left + (it.right - it.left), y + it.top,
                        x + it.left + (it.right - it.left), y + it.top + (it.bottom - it.top),
                        x + it.left, y + it.top + (it.bottom - it.top)
                    )
                } ?: floatArrayOf(
                    x + contentView.x, y + contentView.y,
                    x + contentView.x + contentView.width, y + contentView.y,
                    x + contentView.x + contentView.width, y + contentView.y + contentView.height,
                    x + contentView.x, y + contentView.y + contentView.height
                )
            }

            is DrawingText -> {
                val textView = (contentView as TextView)
                val topRect = getTextBoundsAtLine(0)
                val lastLineRect = getTextBoundsAtLine(this.textView.lineCount - 1)
                if (lastLineRect.bottom > topRect.bottom) {
                    topRect.bottom = lastLineRect.bottom
                }
                for (lines in 0 until (this.textView.layout.lineCount)) {
                    val rect = getTextBoundsAtLine(lines)
                    if (rect.left < topRect.left) topRect.left = rect.left
                    if (rect.right > topRect.right) topRect.right = rect.right
                }

                // The line bounds are then shifted by the text view's padding, with each edge
                // moved by the padding value written beside it.
                topRect.left += textView.paddingStart
                topRect.top += textView.paddingTop
                topRect.right += textView.paddingEnd
                topRect.bottom += textView.paddingBottom

                floatArrayOf(
                    x + topRect.left, y + topRect.top,
                    x + topRect.left + (topRect.right - topRect.left), y + topRect.top,
                    x + topRect.left + (topRect.right - topRect.left),
                    y + topRect.top + (topRect.bottom - topRect.top),
                    x + topRect.left, y + topRect.top + (topRect.bottom - topRect.top)
                )
            }

            else -> floatArrayOf(
                x + contentView.x, y + contentView.y,
                x + contentView.x + contentView.width, y + contentView.y,
                x + contentView.x + contentView.width, y + contentView.y + contentView.height,
                x + contentView.x, y + contentView.y + contentView.height
            )
        }
        // postRotate about the centre, then mapPoints rewrites both arrays in place.
        val transform = Matrix()
        transform.postRotate(rotation, centerX, centerY)
        transform.mapPoints(points)
        transform.mapPoints(contentCorners)
        cornerPoints = points
        contentCornerPoints = contentCorners
    }

    /**
     * setWillNotDraw(true) stops onDraw, so the dashed border disappears along with the three
     * handles.
     */
    open fun hideBorder() {
        setWillNotDraw(true)
        binding.objectScale.visibility = INVISIBLE
        binding.objectRotate.visibility = INVISIBLE
        binding.objectDelete.visibility = INVISIBLE
        clearFocus()
        requestLayout()
    }

    fun removeFromParent() {
        (parent as DrawingObjectLayout).removeChild(this)
    }

    /**
     * Draws this object onto an export canvas and returns its content bounding box. cornerPoints
     * must already hold values from an earlier calculateNewCornerPoint or getMinMaxPoints call,
     * because indexing the empty initial array throws.
     */
    fun save(canvas: Canvas): Pair<PointF, PointF> {
        drawBorder = false

        canvas.save()
        // Rotation about the centre moved the top-left corner to cornerPoints[0..1]; translating
        // there and rotating by the same angle puts the drawing in the same place.
        canvas.translate(cornerPoints[0], cornerPoints[1])
        canvas.rotate(rotation)
        draw(canvas)
        canvas.restore()

        drawBorder = true

        // Recomputes the corners after drawing, so the returned box reflects the current position
        // and rotation.
        return getMinMaxPoints()
    }

    /**
     * Four dashed lines forming a rectangle inset by size on every side.
     */
    private fun drawBorder(canvas: Canvas?) {
        if (drawBorder) {

            canvas?.drawLine(
                size,
                size,
                width.toFloat() - size,
                size,
                paint
            )
            canvas?.drawLine(
                width.toFloat() - size,
                size,
                width - size,
                height - size,
                paint
            )
            canvas?.drawLine(
                width - size,
                height.toFloat() - size,
                size,
                height - size,
                paint
            )
            canvas?.drawLine(
                size,
                height.toFloat() - size,
                size,
                size,
                paint
            )
        }
    }

    /**
     * Raw-pixel distance a finger may move before a press becomes a drag.
     */
    private val tolerance = 5f
    private var touchStartY = 0f
    private var touchStartX = 0f
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        drawBorder(canvas)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Every touch raises the object above its siblings.
        bringToFront()
        event?.let {
            when (it.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    showBorder()
                    touchStartX = it.rawX
                    touchStartY = it.rawY
                    // Returning true on down makes the framework send the later move events here.
                    return true
                }

                MotionEvent.ACTION_MOVE -> {
                    // Moving past tolerance on either axis starts a drag; smaller moves fall
                    // through and are still consumed.
                    if (abs(it.rawX - touchStartX) > tolerance || abs(it.rawY - touchStartY) > tolerance) {
                        // The clip is an empty plain-text item; the view itself is passed as local
                        // state so a drop handler can reach it.
                        val dragText: CharSequence = ""
                        val item = ClipData.Item(dragText)
                        val mimeTypes = arrayOf(ClipDescription.MIMETYPE_TEXT_PLAIN)
                        val data = ClipData(dragText, mimeTypes, item)
                        val dragShadowBuilder = DragShadow(this)
                        return startDrag(data, dragShadowBuilder, this, 0)
                    }
                }
            }
        }
        // Any non-null event, including up and cancel, counts as handled.
        return event != null
    }
    open fun showBorder() {
        // Allowing drawing again lets onDraw paint the border.
        setWillNotDraw(false)
        binding.objectScale.visibility = VISIBLE
        binding.objectRotate.visibility = VISIBLE
        binding.objectDelete.visibility = VISIBLE
        requestLayout()
    }

    /**
     * Returns the axis-aligned box around the rotated content corners, with even indices as x and
     * odd as y. A 100x100 content square at 0,0 rotated 45 degrees has corners near (50,-20.7),
     * (120.7,50), (50,120.7) and (-20.7,50), which gives (-20.7,-20.7) to (120.7,120.7).
     */
    fun getMinMaxPoints(): Pair<PointF, PointF> {
        calculateNewCornerPoint()
        // Starting from the extreme floats lets the first corner replace them;
        // calculateNewCornerPoint always leaves eight values, so these starting values are never
        // returned.
        var maxX: Float = -Float.MAX_VALUE
        var minX: Float = Float.MAX_VALUE
        var maxY: Float = -Float.MAX_VALUE
        var minY: Float = Float.MAX_VALUE

        for (i in contentCornerPoints.indices step 2) {
            maxX = max(contentCornerPoints[i], maxX)
            minX = min(contentCornerPoints[i], minX)
        }
        for (i in 1 until contentCornerPoints.size step 2) {
            maxY = max(contentCornerPoints[i], maxY)
            minY = min(contentCornerPoints[i], minY)
        }

        return Pair(PointF(minX, minY), PointF(maxX, maxY))
    }

    /**
     * Passes the action to the parent's history; the cast throws if the parent is missing or of
     * another type.
     */
    fun saveAction(action: Action) {
        (parent as DrawingObjectLayout).saveAction(action)
    }

    /**
     * Direct setters, each writing one property onto this view with no range checks.
     */
    inner class ObjectModifications {
        val position = object : ObjectPosition {
            override fun update(data: PointF) {
                this@DrawingObject.x = data.x
                this@DrawingObject.y = data.y
            }
        }

        val size = object : ObjectSize {
            override fun update(data: Point) {
                // Assigning layoutParams again makes the view lay out with the new pixel size.
                val params = layoutParams
                params.width = data.x
                params.height = data.y
                layoutParams = params
            }
        }

        val rotation = object : ObjectRotation {
            override fun update(data: Float) {
                this@DrawingObject.rotation = data
            }
        }
    }

    /**
     * Replaces any earlier params with a fixed size and centre gravity, which a FrameLayout parent
     * uses to centre the child.
     */
    fun setParams(width: Int, height: Int) {
        val params = LayoutParams(width, height).apply {
            gravity = Gravity.CENTER
        }
        layoutParams = params
    }

}
