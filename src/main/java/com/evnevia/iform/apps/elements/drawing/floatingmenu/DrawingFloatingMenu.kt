/*
 * Provides a draggable floating tool palette for the drawing screen. On construction it inflates
 * its layout into itself, sets its background and attaches one shared MenuLongClickListener to
 * itself, the palette button and every child of the seven tool groups, so a long press on any of
 * them drags the whole menu. rotateIcons turns all those icons together and records the reached
 * angle in currentRotation. FloatingMenuDragListener reads and resets that angle after a drop.
 * setDrawingViewModel connects the binding to a view model and lifecycle owner and shows or hides
 * the photo buttons from DrawingArgs.
 */
package com.evnevia.iform.apps.elements.drawing.floatingmenu

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.RotateAnimation
import android.widget.RelativeLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import androidx.lifecycle.LifecycleOwner
import com.evnevia.iform.apps.elements.R
import com.evnevia.iform.apps.elements.databinding.DrawingFloatingMenuBinding
import com.evnevia.iform.apps.elements.drawing.DrawingArgs
import com.evnevia.iform.apps.elements.drawing.DrawingViewModel

class DrawingFloatingMenu @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {

    //region U/I
    val binding: DrawingFloatingMenuBinding = DrawingFloatingMenuBinding.inflate(LayoutInflater.from(context), this, true) // set view layout
    /**
     * Angle in degrees the icons were last animated to; it is the start angle of the next rotation
     * and lets rotateIcons skip a call that would not change anything.
     */
    var currentRotation = 0f
    //endregion

    //region VIEW MODEL
    private var viewModel: DrawingViewModel? = null
    //endregion

    //region INITIALIZATION
    init {

        // Setting the background here, after inflation, applies it to the menu container itself.
        this.background = ResourcesCompat.getDrawable(resources, R.drawable.drawing_menu_background, null)

        // A single instance serves every view, and it drags the root menu rather than the pressed
        // view, so pressing any icon moves the whole palette.
        val menuLongClickListener = MenuLongClickListener(root = this)
        this.setOnLongClickListener(menuLongClickListener)
        binding.btnPaletteTool.setOnLongClickListener(menuLongClickListener)

        // Assign long click listeners on all children
        var index = 0
        // Only children present when the menu is constructed get the listener; views added to
        // these groups later will not start a drag.
        while (index < binding.llDrawingGroupMain.childCount) {
            val child = binding.llDrawingGroupMain.getChildAt(index)
            child.setOnLongClickListener(menuLongClickListener)
            index++
        }
        index = 0
        while (index < binding.llDrawingGroupPencil.childCount) {
            val child = binding.llDrawingGroupPencil.getChildAt(index)
            child.setOnLongClickListener(menuLongClickListener)
            index++
        }
        index = 0
        while (index < binding.llDrawingGroupEraser.childCount) {
            val child = binding.llDrawingGroupEraser.getChildAt(index)
            child.setOnLongClickListener(menuLongClickListener)
            index++
        }
        index = 0
        while (index < binding.llDrawingGroupText.childCount) {
            val child = binding.llDrawingGroupText.getChildAt(index)
            child.setOnLongClickListener(menuLongClickListener)
            index++
        }
        index = 0
        while (index < binding.llDrawingGroupShapes.childCount) {
            val child = binding.llDrawingGroupShapes.getChildAt(index)
            child.setOnLongClickListener(menuLongClickListener)
            index++
        }
        index = 0
        while (index < binding.llDrawingGroupIcons.childCount) {
            val child = binding.llDrawingGroupIcons.getChildAt(index)
            child.setOnLongClickListener(menuLongClickListener)
            index++
        }
        index = 0
        while (index < binding.llDrawingGroupImages.childCount) {
            val child = binding.llDrawingGroupImages.getChildAt(index)
            child.setOnLongClickListener(menuLongClickListener)
            index++
        }
    }

    //endregion

    fun rotateIcons(toDegrees: Int) {
        // Returns early when the target angle equals the current one, e.g. a second call with 90
        // after reaching 90 does nothing.
        if (currentRotation != toDegrees.toFloat()) {
            val animationSet = AnimationSet(true)
            animationSet.interpolator = DecelerateInterpolator()
            // Keeping the end state makes the icons stay at the target angle after the 200 ms
            // animation; without it they would snap back to their laid-out orientation.
            animationSet.fillAfter = true
            animationSet.isFillEnabled = true
            // Pivots at the centre of each view, so a call from 0 to 90 turns every icon a quarter
            // turn in place instead of around a corner.
            val rotateAnimation = RotateAnimation(
                currentRotation,
                toDegrees.toFloat(),
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )
            rotateAnimation.duration = 200
            rotateAnimation.fillAfter = true
            animationSet.addAnimation(rotateAnimation)
            // The same AnimationSet is started on the palette button and on every child of all
            // seven groups, so they all turn in step.
            binding.btnPaletteTool.startAnimation(animationSet)
            for (child in binding.llDrawingGroupMain.children) {
                child.startAnimation(animationSet)
            }
            for (child in binding.llDrawingGroupPencil.children) {
                child.startAnimation(animationSet)
            }
            for (child in binding.llDrawingGroupEraser.children) {
                child.startAnimation(animationSet)
            }
            for (child in binding.llDrawingGroupText.children) {
                child.startAnimation(animationSet)
            }
            for (child in binding.llDrawingGroupImages.children) {
                child.startAnimation(animationSet)
            }
            for (child in binding.llDrawingGroupIcons.children) {
                child.startAnimation(animationSet)
            }
            for (child in binding.llDrawingGroupShapes.children) {
                child.startAnimation(animationSet)
            }
            // Recorded only after the animations start, so the next call animates from this angle.
            currentRotation = toDegrees.toFloat()
        }
    }

    /**
     * Gives the binding the view model and lifecycle owner so the layout's binding expressions can
     * use it.
     */
    fun setDrawingViewModel(viewModel: DrawingViewModel, owner: LifecycleOwner, args: DrawingArgs) {
        this.viewModel = viewModel
        binding.drawingViewModel = viewModel
        binding.lifecycleOwner = owner

        // Photo tool, camera and library buttons are hidden when disabled
        binding.btnPhotoTool.visibility = when {
            // The photo tool is hidden only when both sources are disabled; with only the camera
            // disabled, the tool and choose-photo stay visible and take-photo is hidden.
            args.disableLibrary && args.disableCamera -> {
                View.GONE
            }
            else -> {
                View.VISIBLE
            }
        }

        binding.btnTakePhoto.visibility = when {
            args.disableCamera -> {
                View.GONE
            }
            else -> {
                View.VISIBLE
            }
        }

        binding.btnChoosePhoto.visibility = when {
            args.disableLibrary -> {
                View.GONE
            }
            else -> {
                View.VISIBLE
            }
        }
    }


}
