/*
 * A drawing object that shows a drawable in a padded ImageView and, only for internal drawables,
 * tints it. The four-argument constructor registers this icon's IconObserver with the view model's
 * iconObserverHelper and records the current drawing color. While selected, showBorder
 * re-registers the observer and publishes the icon's drawable and color to the view model;
 * hideBorder unregisters it. A color change coming through the observer is first saved as a
 * ColorChangeAction, which receives IconModifications.color, and only then is the tint applied.
 */
package com.evnevia.iform.apps.elements.drawing.objects

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.evnevia.iform.apps.elements.drawing.ColorObserver
import com.evnevia.iform.apps.elements.drawing.DrawingViewModel
import com.evnevia.iform.apps.elements.drawing.dpToPx
import com.evnevia.iform.apps.elements.drawing.dialogs.ChooserItem
import com.evnevia.iform.apps.elements.drawing.undoredo.ColorChangeAction

class DrawingIcon : DrawingObject {

    /**
     * The one-argument constructor creates a bare view, and the full constructor replaces it.
     */
    private var imageView: ImageView
    private var drawable: Drawable? = null
    internal var isInternalDrawable = false
    internal var color = Color.BLACK
        private set

    /**
     * Only the four-argument constructor sets this, and showBorder and hideBorder need it.
     */
    internal lateinit var viewModel: DrawingViewModel
    private val observer = IconObserver()
    internal val modifications = IconModifications()

    override val prefix: String
        get() = "icon"

    @Suppress("unused")
    constructor(context: Context): super(context) {
        imageView = ImageView(context)
    }

    @Suppress("unused")
    constructor(context: Context,
                drawable: Drawable?,
                isInternalDrawable: Boolean,
                viewModel: DrawingViewModel):
            this(context)
    {
        this.drawable = drawable
        this.isInternalDrawable = isInternalDrawable
        this.viewModel = viewModel
        viewModel.iconObserverHelper.updateObserver(observer)
        // The color is recorded here, but no tint is applied at construction.
        color = viewModel.drawingData.color
        // The object is 100 dp square, and 30 dp padding on each side leaves 40 dp for the image.
        val size = 100.dpToPx(context).toInt()
        setParams(size, size)
        val padding = 30.dpToPx(context).toInt()
        imageView = ImageView(context).apply {
            setPadding(padding, padding, padding, padding)
            setImageDrawable(this@DrawingIcon.drawable)
            scaleType = ImageView.ScaleType.FIT_CENTER
        }
        addView(imageView)
        // This runs after addView so the object's buttons stay above the image.
        bringButtonsToFront()
        contentView = imageView
    }

    // Only internal drawables can be tinted
    internal fun updateColor(color: Int) {
        if (isInternalDrawable) {
            this.color = color
            imageView.setColorFilter(color)
        }
    }

    override fun showBorder() {
        super.showBorder()
        viewModel.iconObserverHelper.updateObserver(observer)
        // The drawable must be non-null at this point.
        viewModel.drawingData.icon.iconItem = ChooserItem.IconItem(isInternalDrawable, color, drawable!!)
        viewModel.colorPicked(color)
        viewModel.drawableChosen(1)
    }

    override fun hideBorder() {
        super.hideBorder()
        viewModel.iconObserverHelper.updateObserver(null)
    }

    inner class IconObserver {

        private val colorObserver = object : ColorObserver {
            override fun onChanged(value: Int) {
                // The guard skips non-tintable drawables and same-color updates, so no empty undo
                // steps are recorded.
                if (isInternalDrawable && value != color) {
                    // The action is built before updateColor runs, so it still captures the
                    // previous color.
                    viewModel.saveAction(ColorChangeAction(modifications.color, value, color))
                    updateColor(value)
                }
            }
        }

        fun colorChanged(color: Int) {
            colorObserver.onChanged(color)
        }
    }

    inner class IconModifications {

        val color = object : ObjectColor {
            override fun update(data: Int) {
                updateColor(data)
            }
        }
    }
}
