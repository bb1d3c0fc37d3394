/*
 * A text box on the drawing canvas whose TextView takes its starting colour, size and font from
 * the shared DrawingViewModel. While the box is selected, its TextAttributeObserver is registered
 * with the view model's textObserverHelper. Changes arriving there are applied to the TextView
 * and, where they differ, saved as undo actions. hideBorder unregisters the observer.
 * TextModifications holds the setters given to those saved actions, and these setters also write
 * the value back into the view model.
 */
package com.evnevia.iform.apps.elements.drawing.objects

import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.evnevia.iform.apps.elements.R
import com.evnevia.iform.apps.elements.drawing.ColorObserver
import com.evnevia.iform.apps.elements.drawing.DrawingViewModel
import com.evnevia.iform.apps.elements.drawing.FontObserver
import com.evnevia.iform.apps.elements.drawing.SizeObserver
import com.evnevia.iform.apps.elements.drawing.TextContentsObserver
import com.evnevia.iform.apps.elements.drawing.dpToPx
import com.evnevia.iform.apps.elements.drawing.pxToSp
import com.evnevia.iform.apps.elements.drawing.undoredo.ColorChangeAction
import com.evnevia.iform.apps.elements.drawing.undoredo.FontChangeAction
import com.evnevia.iform.apps.elements.drawing.undoredo.TextChangeAction
import com.evnevia.iform.apps.elements.drawing.undoredo.TextSizeChangeAction

class DrawingText : DrawingObject {

    lateinit var textView: TextView
    /**
     * Resource id of the font now applied; it is kept because a Typeface cannot give back its
     * resource id, and showBorder copies it into the view model.
     */
    var fontId: Int = R.font.opensansregular
    private val observer = TextAttributeObserver()
    internal val modifications = TextModifications()
    internal lateinit var viewModel: DrawingViewModel
    private lateinit var keyboardIcon: ImageView

    constructor(context: Context) : super(context)

    constructor(
        context: Context,
        viewModel: DrawingViewModel,
        keyboardIcon: ImageView
    ) : this(context) {

        this.viewModel = viewModel
        this.keyboardIcon = keyboardIcon
        // Registers straight away, so a newly created box is the target of the text controls until
        // hideBorder detaches it.
        viewModel.textObserverHelper.updateObserver(observer)
        // Width is fixed at 200 dp converted to pixels, and height wraps the text.
        setParams(200.dpToPx(context).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)

        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ).apply {
            gravity = Gravity.CENTER
        }

        val padding = 30.dpToPx(context).toInt()
        textView = TextView(context).apply {
            // Inside apply this still sets the DrawingText field, since TextView has no member of
            // that name.
            fontId = viewModel.drawingData.textData.font
            setTextColor(viewModel.drawingData.color)
            // The textSize setter reads the value as sp, which matches how the view model stores
            // it.
            textSize = viewModel.drawingData.textData.textSize
            fontId = viewModel.drawingData.textData.font
            typeface = ResourcesCompat.getFont(context, viewModel.drawingData.textData.font)
            setPadding(padding, padding, padding, padding)
            layoutParams = params
            setBackgroundColor(ResourcesCompat.getColor(resources, android.R.color.transparent, null))
        }

        addView(textView)
        bringButtonsToFront()

        contentView = textView
    }

    private fun modifyKeyboardIconVisibility(isVisible: Boolean) {
        keyboardIcon.visibility = if (isVisible) VISIBLE else GONE
    }

    /**
     * Returns the ink bounds of a line's visible characters in the layout's coordinates, and it
     * needs the TextView to be laid out first. getTextBounds measures from the baseline, so top is
     * usually negative. Adding the line baseline shifts it into place: a top of -30 with a
     * baseline of 80 gives 50.
     */
    fun getTextBoundsAtLine(line: Int): Rect {
        val lineStart = textView.layout.getLineStart(line)
        val lineEnd = textView.layout.getLineVisibleEnd(line)
        val lineText = textView.text.subSequence(lineStart, lineEnd).toString()
        val bounds = Rect()
        textView.paint.getTextBounds(lineText, 0, lineText.length, bounds)
        val baseline = textView.layout.getLineBaseline(line)
        bounds.top += baseline
        bounds.bottom += baseline
        return bounds
    }

    override fun hideBorder() {
        textView.isFocusable = false
        modifyKeyboardIconVisibility(false)
        // A null observer means edits from the controls no longer reach this box.
        viewModel.textObserverHelper.updateObserver(null)
        super.hideBorder()
    }

    override fun showBorder() {
        modifyKeyboardIconVisibility(true)
        viewModel.textObserverHelper.updateObserver(observer)
        // Copies this box's own colour, font and size into the view model so the shared values
        // match the selected box.
        viewModel.colorPicked(textView.currentTextColor)
        viewModel.drawingData.textData.font = fontId
        // The textSize getter returns pixels while the stored value is sp, hence the conversion
        // back.
        viewModel.drawingData.textData.textSize = textView.textSize.pxToSp(context)
        super.showBorder()
    }

    override val prefix: String
        get() = "text"

    /**
     * Setters passed to undo and redo actions; none of them saves a new action, so replaying
     * history does not record itself again.
     */
    inner class TextModifications {
        val color: ObjectColor = object : ObjectColor {
            override fun update(data: Int) {
                textView.setTextColor(data)
                viewModel.colorPicked(data)
            }
        }
        val size: ObjectTextSize = object : ObjectTextSize {
            override fun update(data: Float) {
                textView.textSize = data
                viewModel.drawingData.textData.textSize = data
            }
        }

        val font: ObjectFontType = object : ObjectFontType {
            override fun update(data: Int) {
                textView.typeface = ResourcesCompat.getFont(context, data)
                fontId = data
                viewModel.drawingData.textData.font = data
            }
        }

        val content: ObjectTextContent = object : ObjectTextContent {
            override fun update(data: CharSequence) {
                // Only the TextView changes here; the text is not copied into the view model.
                textView.text = data
            }
        }
    }

    inner class TextAttributeObserver {
        private val fontObserver = object : FontObserver {
            override fun onChanged(value: Int) {
                textView.typeface = ResourcesCompat.getFont(context, value)
                fontId = value
            }
        }
        private val colorObserver = object : ColorObserver {
            override fun onChanged(value: Int) {
                // Saves an action only for a real change, capturing the current colour before
                // setTextColor overwrites it.
                if (value != textView.currentTextColor) {
                    viewModel.saveAction(
                        ColorChangeAction(modifications.color, value, textView.currentTextColor)
                    )
                }
                textView.setTextColor(value)
            }
        }

        private val sizeObserver = object : SizeObserver {
            override fun onChanged(value: Float) {
                textView.textSize = value
            }
        }

        private val textContentsObserver = object : TextContentsObserver {
            override val text: CharSequence
                get() = textView.text.toString()

            override fun onChanged(value: CharSequence) {
                // The old text is read before the assignment so the saved action can restore it;
                // equal content saves nothing.
                if (value != textView.text) {
                    val previousContent = textView.text
                    textView.text = value
                    viewModel.saveAction(TextChangeAction(modifications.content, previousContent, value))
                }
            }
        }

        /**
         * With createAction false, or with an unchanged font, nothing is recorded, but the font is
         * applied in every case.
         */
        fun fontChanged(previousFont: Int, newFont: Int, createAction: Boolean) {
            if (createAction && previousFont != newFont) {
                viewModel.saveAction(FontChangeAction(modifications.font, previousFont, newFont))
            }
            fontObserver.onChanged(newFont)
        }

        fun sizeChanged(previousSize: Float, newSize: Float, createAction: Boolean) {
            // Follows the same rule as fontChanged: record only on request and on a real change,
            // and always apply the size.
            if (createAction && previousSize != newSize) {
                viewModel.saveAction(TextSizeChangeAction(modifications.size, previousSize, newSize))
            }
            sizeObserver.onChanged(newSize)
        }

        val text: String
            get() = textContentsObserver.text.toString()

        fun textChanged(text: String) {
            textContentsObserver.onChanged(text)
        }

        fun colorChanged(color: Int) {
            colorObserver.onChanged(color)
        }

    }
}
