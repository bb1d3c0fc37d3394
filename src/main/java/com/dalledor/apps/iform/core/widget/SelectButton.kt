package com.dalledor.apps.iform.core.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dalledor.apps.iform.core.R

class SelectButton @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes), Checkable {
    private var mClickListener: SelectButtonClickListener? = null
    private var mIsSelected = false
    private val mOptionIcon: ImageView
    private val mOptionLabel: TextView
    private val CHECKED_STATE = intArrayOf(android.R.attr.state_checked)
    lateinit var keyValue: String

    fun clearIcon() {
        mOptionIcon.visibility = GONE
        mOptionIcon.setImageDrawable(null)
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved so mergeDrawableStates has room to append state_checked;
        // without it the merge would not fit in the array.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked) {
            mergeDrawableStates(drawableState, CHECKED_STATE)
        }
        return drawableState
    }

    override fun performClick(): Boolean {
        // Toggle the checked state before the click is dispatched.
        toggle()
        return super.performClick()
    }

    /*
    This is where the full view of the button is added, which has a linear layout containing the
    image Element and a TextView
     */

    init {
        orientation = VERTICAL
        background = resources.getDrawable(R.drawable.btn_toggle_bg, null)

        // With attachToRoot true, inflate returns this SelectButton itself, so the click listener
        // and the lookups below apply to the button.
        val view = LayoutInflater.from(context).inflate(R.layout.select_button, this, true)
        // performClick toggles before dispatching, so the listener always receives the new checked
        // state.
        view.setOnClickListener {
            mClickListener?.onSelectButtonClick(this, isChecked)
        }
        // Both views must be looked up here in init because they are non-null vals; the layout
        // must contain both ids.
        mOptionIcon = view.findViewById(R.id.iv_option_icon)
        mOptionLabel = view.findViewById(R.id.tv_option_label)
    }

    /*
    This is the TextLabel attached to the button,
     */
    val label: TextView
        get() = mOptionLabel

    /*
    Tells us whether or not a button has an icon
     */
    fun hasIcon(): Boolean {
        // An icon counts only when it is both visible and has a drawable; clearIcon resets both.
        return mOptionIcon.visibility == VISIBLE && mOptionIcon.drawable != null
    }

    /*
    Used to determine if the select button is checked or unchecked
     */
    override fun isChecked() : Boolean{
        return mIsSelected
    }

    fun setButtonListener(listener: SelectButtonClickListener?) {
        mClickListener = listener
    }

    override fun setChecked(checked: Boolean) {
        mIsSelected = checked
        refreshDrawableState()
    }

    /*
    used to set the icon shown on the button
     */
    fun setIcon(drawable: Drawable) {
        mOptionIcon.visibility = VISIBLE
        mOptionIcon.setImageDrawable(drawable)
    }

    //This is the text label of the button
    fun setLabel(text: String) {
        mOptionLabel.text = text
        // Every call resets the size to 14sp and the colour to black, overriding any earlier
        // styling.
        mOptionLabel.textSize = 14f
        mOptionLabel.setTextColor(Color.rgb(0, 0, 0))
    }

    override fun toggle() {
        // Going through setChecked keeps the drawable state refreshed on every toggle.
        isChecked = !mIsSelected
    }

    interface SelectButtonClickListener {
        fun onSelectButtonClick(selectButton: SelectButton, isChecked: Boolean)
    }
}
