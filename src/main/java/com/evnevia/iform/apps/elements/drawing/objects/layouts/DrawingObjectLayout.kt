/*
 * Base frame layout for one layer of movable drawing objects: subclasses supply createObject, and
 * addObject places the new child centred on a point, records an add action for undo and waits for
 * layout when the child has no size yet. Touch dispatch highlights whatever object lies under a
 * finger press. Drag events move a dragged object inside the layer that owns it, and the layer
 * matching the object's kind records the move for undo. Every edit reaches the view model through
 * saveAction, so setDrawingViewModel must run before any object is added, deleted or moved.
 */
package com.evnevia.iform.apps.elements.drawing.objects.layouts

import android.content.Context
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.Rect
import android.util.AttributeSet
import android.view.DragEvent
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.children
import com.evnevia.iform.apps.elements.drawing.DrawingViewModel
import com.evnevia.iform.apps.elements.drawing.objects.DrawingIcon
import com.evnevia.iform.apps.elements.drawing.objects.DrawingImageOverlay
import com.evnevia.iform.apps.elements.drawing.objects.DrawingObject
import com.evnevia.iform.apps.elements.drawing.objects.DrawingShape
import com.evnevia.iform.apps.elements.drawing.objects.DrawingText
import com.evnevia.iform.apps.elements.drawing.undoredo.Action
import com.evnevia.iform.apps.elements.drawing.undoredo.AddObjectAction
import com.evnevia.iform.apps.elements.drawing.undoredo.DeleteObjectAction
import com.evnevia.iform.apps.elements.drawing.undoredo.MoveAction
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

abstract class DrawingObjectLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet
) : FrameLayout(context, attrs) {
    /**
     * Set through setDrawingViewModel; because it is lateinit, saveAction and showDeleteDialog
     * throw if it was never set.
     */
    lateinit var viewModel: DrawingViewModel
    /**
     * Position of the dragged view at drag start, kept so ACTION_DRAG_ENDED can build a MoveAction
     * from it to the final position.
     */
    private var startX = 0F
    private var startY = 0F
    /**
     * Offset added to the drop point before the dropped object is centred on it.
     */
    private val dragAdjustment = PointF()

    /**
     * Builds a fresh object for this layer, or returns null so that the base addObject adds
     * nothing.
     */
    abstract fun createObject(): DrawingObject?

    open fun setDrawingViewModel(viewModel: DrawingViewModel) {
        this.viewModel = viewModel
    }

    /**
     * Returns null and changes nothing when the point is null or createObject gives null;
     * otherwise returns the child it added.
     */
    open fun addObject(event: PointF?): DrawingObject? {
        event ?: return null

        // Copied so a deferred layout callback still sees the original coordinates if the caller
        // later changes its PointF.
        val point = PointF(event.x, event.y)
        val obj = createObject() ?: return null
        // Clears the will-not-draw flag so the object's own onDraw runs.
        obj.setWillNotDraw(false)
        // Recorded before the view is attached; the action keeps both this layer and the object
        // for undo and redo.
        saveAction(AddObjectAction(this, obj))
        addView(obj)
        // positionObject centres by width and height, and these are zero before the first layout.
        // For example, a 100x40 object tapped at (300, 200) should get its corner at (250, 180),
        // so positioning waits until the size is known.
        if (ViewCompat.isLaidOut(obj) && !obj.isLayoutRequested) {
            positionObject(obj, point)
        } else {
            obj.addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // One-shot listener: it removes itself first so later relayouts don't snap the
                    // object back to the tap point.
                    view.removeOnLayoutChangeListener(this)
                    positionObject(obj, point)
                }
            })
        }
        return obj
    }

    /**
     * Removes only the first DrawingObject whose tag matches and records a delete action before
     * removing it; if no tag matches, nothing happens.
     */
    fun deleteByTag(tag: String) {
        this.children.forEach {
            if (it is DrawingObject && it.tag == tag) {
                saveAction(DeleteObjectAction(this, it))
                removeChild(it)
                // Non-local return out of the forEach lambda, so iteration stops right after the
                // child list has changed.
                return
            }
        }
    }

    /**
     * On each finger press, hides every object's border and then shows it again on each object
     * whose hit rectangle contains the press. The event is then dispatched as usual, so
     * highlighting never consumes it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.actionMasked == MotionEvent.ACTION_DOWN) {
            val hitRect = Rect()
            val childCount = this.childCount
            for (i in 0 until childCount) {
                val view = this.getChildAt(i)
                if (view is DrawingObject) {
                    view.hideBorder()
                    view.getHitRect(hitRect)
                    // Coordinates round to the nearest pixel, and overlapping objects can all get
                    // a border here.
                    if (hitRect.contains(ev.x.roundToInt(), ev.y.roundToInt())) {
                        view.showBorder()
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onDragEvent(event: DragEvent?): Boolean {
        // Only drags whose local state is a DrawingObject are accepted; returning false to
        // ACTION_DRAG_STARTED means this layout gets no further events for that drag.
        if (event?.localState is DrawingObject) {
            val v = event.localState as View
            when (event.action) {
                DragEvent.ACTION_DROP -> {
                    val current = event.localState as DrawingObject
                    // The object stays in its own layer, even when another stacked layer gets the
                    // drop, so delete-by-tag and undo/redo still find it there.
                    val owner = current.parent as? DrawingObjectLayout ?: return true
                    // Removed and re-added so the object ends up last among its layer's children,
                    // and so is drawn on top.
                    owner.removeView(v)
                    owner.positionObject(
                        current, PointF(
                            event.x + dragAdjustment.x,
                            event.y + dragAdjustment.y
                        )
                    )
                    owner.addView(v)
                    // Clears every border in the owning layer so only the dropped object stays
                    // highlighted.
                    owner.children.forEach {
                        if (it is DrawingObject) it.hideBorder()
                    }
                    current.showBorder()
                }
                // Each layer that receives the drag start hides the view and stores the start
                // position in its own fields.
                DragEvent.ACTION_DRAG_STARTED -> {
                    startX = v.x
                    startY = v.y
                    // GONE hides the original under the drag shadow; ACTION_DRAG_ENDED makes it
                    // visible again.
                    v.visibility = View.GONE
                }
                DragEvent.ACTION_DRAG_ENDED -> {
                    v.visibility = View.VISIBLE
                    // x and y here are the final position; if no drop moved the object, they equal
                    // startX and startY.
                    val obj = v as DrawingObject
                    // Only the layout that owns this kind of object records the move for undo
                    if (obj is DrawingIcon && this is DrawingIconLayout) {
                        saveAction(
                            MoveAction(
                                obj.objectModifications.position,
                                startX, startY,
                                obj.x, obj.y
                            )
                        )
                    } else if (obj is DrawingText && this is DrawingTextLayout) {
                        saveAction(
                            MoveAction(
                                obj.objectModifications.position,
                                startX, startY,
                                obj.x, obj.y
                            )
                        )
                    } else if (obj is DrawingShape && this is DrawingShapeLayout) {
                        saveAction(
                            MoveAction(
                                obj.objectModifications.position,
                                startX, startY,
                                obj.x, obj.y
                            )
                        )
                    } else if (obj is DrawingImageOverlay && this is DrawingImageOverlayLayout) {
                        saveAction(
                            MoveAction(
                                obj.objectModifications.position, startX, startY, obj.x, obj.y
                            )
                        )
                    }
                }
            }
            // Consumes every event of a DrawingObject drag so this layer keeps receiving that
            // drag's events.
            return true
        }
        return false
    }

    /**
     * Sets the top-left corner so the view's centre sits on the point, then lets the object
     * recompute its corner point. Width and height are Int, so the halves truncate: a width of 101
     * at x 300 gives left 250.
     */
    fun positionObject(view: DrawingObject, point: PointF) {
        view.x = (point.x - view.width / 2).toFloat()
        view.y = (point.y - view.height / 2).toFloat()
        view.calculateNewCornerPoint()
    }

    fun hideChildBorders() {
        this.children.forEach {
            if (it is DrawingObject) it.hideBorder()
        }
    }

    /**
     * Hides the border before detaching; deleteByTag relies on this for removal.
     */
    fun removeChild(child: DrawingObject) {
        child.hideBorder()
        removeView(child)
    }

    /** Draws all objects onto the canvas and returns the bounding box they cover. */
    fun save(canvas: Canvas): Pair<PointF, PointF> {
        // Float.MIN_VALUE is the smallest positive float, not the most negative one. With no
        // objects, the result runs from (MAX_VALUE, MAX_VALUE) to (MIN_VALUE, MIN_VALUE).
        var maxY = Float.MIN_VALUE
        var maxX = Float.MIN_VALUE
        var minX = Float.MAX_VALUE
        var minY = Float.MAX_VALUE

        this.children.forEach {
            if (it is DrawingObject) {
                // Each object draws itself and returns its own start and end corners, which widen
                // the running box. For example, boxes (10,20)-(50,60) and (30,5)-(80,40) merge
                // into (10,5)-(80,60).
                val (start, end) = it.save(canvas)
                maxX = max(end.x, maxX)
                minX = min(start.x, minX)
                maxY = max(end.y, maxY)
                minY = min(start.y, minY)
            }
        }
        return Pair(PointF(minX, minY), PointF(maxX, maxY))
    }

    /**
     * Every undo record from the layers passes through here to the view model.
     */
    internal fun saveAction(action: Action) {
        viewModel.saveAction(action)
    }

    /**
     * Hands the tag to the view model's delete dialog; deleteByTag takes the same kind of tag.
     */
    internal fun showDeleteDialog(tag: String) {
        viewModel.showDeleteObjectDialog(tag)
    }
}
