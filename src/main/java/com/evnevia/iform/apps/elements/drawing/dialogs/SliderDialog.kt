/*
 * Shows a single slider for line weight, opacity or font size, chosen by an int passed through the
 * arguments. It reports line weight and font size changes to the drawing view model shared with
 * the parent fragment. getInstance stores the type, and onCreateDialog reads it into the inherited
 * type field and builds the matching slider. onCancel then uses both, so it relies on
 * onCreateDialog having run first. Within this class, line weight and font size changes are sent
 * only from onCancel, since the dialog has no buttons.
 */
package com.evnevia.iform.apps.elements.drawing.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import com.evnevia.iform.apps.elements.R
import com.evnevia.iform.apps.elements.drawing.DrawingFragment
import com.evnevia.iform.apps.elements.drawing.DrawingViewModel
import com.evnevia.iform.apps.elements.drawing.floatingmenu.FontSizeSlider
import com.evnevia.iform.apps.elements.drawing.floatingmenu.LineWeightSlider
import com.evnevia.iform.apps.elements.drawing.floatingmenu.OpacitySlider
import com.evnevia.iform.apps.elements.drawing.floatingmenu.Slider

/**
 * Presents the user with a dialog using a [Slider] to change one of the following
 *  - An object's opacity
 *  - The line weight
 *  - The font size for text objects.
 */
class SliderDialog : AttributeDialog() {

    companion object {

        /**
         * Create a new [SliderDialog]
         * @param type The type of slider this dialog will present to the user.
         * @return Fully constructed [SliderDialog]
         */
        fun getInstance(type: Int): SliderDialog {
            // Rejects types outside LINE_WEIGHT..FONT_SIZE before any dialog exists, so a bad type
            // fails at the caller rather than when the dialog is shown.
            if (type !in AttributeDialog.LINE_WEIGHT..AttributeDialog.FONT_SIZE) {
                throw IllegalArgumentException("Invalid Slider Type")
            }
            val args = Bundle(1)
            args.putInt("slider_type", type)
            return SliderDialog().apply { arguments = args }
        }
    }

    private lateinit var slider: Slider

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        val model = ViewModelProvider(requireParentFragment()).get(DrawingViewModel::class.java)

        // Validates that the user is actually in the tab that this slider is for.
        if (type == AttributeDialog.LINE_WEIGHT && model.drawingState.value == DrawingFragment.STATE.SHAPES) {
            // Both calls pass the slider's starting and current values, so the helper gets the old
            // and new weight or size together. Opacity, or a type whose tab is not the current
            // drawing state, sends nothing from here.
            model.shapeObserverHelper.lineWeightChanged(
                slider.initialProgress.toFloat(),
                slider.actualProgress.toFloat(),
                true
            )
        } else if (type == AttributeDialog.FONT_SIZE && model.drawingState.value == DrawingFragment.STATE.TEXT) {
            model.textObserverHelper.sizeChanged(
                slider.initialProgress.toFloat(),
                slider.actualProgress.toFloat(),
                true
            )
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layout = layoutInflater.inflate(R.layout.dialog_attribute, null) as LinearLayout
        // The !! throws if the dialog was created without arguments, for example when getInstance
        // was not used.
        type = arguments?.getInt("slider_type")!!

        slider = when (type) {
            AttributeDialog.LINE_WEIGHT -> LineWeightSlider(requireContext())
            AttributeDialog.OPACITY -> OpacitySlider(requireContext())
            AttributeDialog.FONT_SIZE -> FontSizeSlider(requireContext())
            else -> throw IllegalArgumentException("Invalid Slider Type")
        }

        // Converts 100 dp to pixels for the current screen; at a density of 2.0 this gives 200 px.
        val dim = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            100F,
            resources.displayMetrics
        ).toInt()

        slider.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            dim
        ).apply {
            gravity = Gravity.CENTER
        }

        slider.tag = type
        layout.addView(slider)
        val builder = AlertDialog.Builder(requireContext())
        builder.setView(layout)

        // This uses the same owner as onCancel, so the slider and the cancel handler share one
        // DrawingViewModel instance.
        val model = ViewModelProvider(requireParentFragment()).get(DrawingViewModel::class.java)
        slider.setViewModel(model)
        return builder.create()
    }
}
