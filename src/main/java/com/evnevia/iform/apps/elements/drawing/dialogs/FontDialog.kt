/*
 * Lets the user pick the text font from a spinner and writes each pick straight into the
 * DrawingViewModel of the parent fragment. onCreateDialog first records the font in effect when
 * the dialog opens. It then builds a title and a white-tinted Spinner backed by FontTypeAdapter,
 * and preselects the current font. Each selection updates the view model's text font and calls
 * textObserverHelper.fontChanged with the starting font, the new font and false. Cancelling makes
 * one more fontChanged call with true. requireParentFragment means the dialog has to be shown from
 * inside a fragment.
 */
package com.evnevia.iform.apps.elements.drawing.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider

import com.evnevia.iform.apps.elements.R
import com.evnevia.iform.apps.elements.drawing.DrawingViewModel
import com.evnevia.iform.apps.elements.drawing.dpToPx

class FontDialog: AttributeDialog() {

    private lateinit var spinner: Spinner
    /**
     * Holds the font resource id captured in onCreateDialog, and -1 before that. It is the first
     * argument of every fontChanged call.
     */
    var startingFont = -1

    /**
     * Does the reverse of FontTypeAdapter.getFontId: it maps a font resource id to its spinner
     * row, so R.font.montserratregular gives 2. Both tables have to keep the same order, and any
     * other id throws.
     */
    private fun getFontPosition(selection: Int): Int {
        return when (selection) {
            R.font.opensansregular -> 0
            R.font.robotoregular -> 1
            R.font.montserratregular -> 2
            R.font.antonregular -> 3
            R.font.pacificoregular -> 4
            R.font.josefinslabregular -> 5
            else -> throw IndexOutOfBoundsException()
        }
    }

    /**
     * Reports the spinner's current font with true as the last argument, where selection changes
     * pass false. It reads spinner and adapter, so it relies on onCreateDialog having set both.
     * The view model's font is not changed here.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)

        val viewModel = ViewModelProvider(requireParentFragment()).get(DrawingViewModel::class.java)
        viewModel.textObserverHelper.fontChanged(startingFont, adapter.getFontId(spinner.selectedItemPosition), true)
    }

    /**
     * Assigned in onCreateDialog and read by onCancel and the selection listener.
     */
    lateinit var adapter: FontTypeAdapter

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        type = AttributeDialog.FONT_TYPE

        val view = layoutInflater.inflate(R.layout.dialog_attribute, null)
        val root = view as LinearLayout

        val viewModel = ViewModelProvider(requireParentFragment()).get(DrawingViewModel::class.java)

        // Captured before the listener is attached and before setSelection runs, so it holds the
        // font from before any change in this dialog.
        startingFont = viewModel.drawingData.textData.font

        val text = TextView(requireContext())
        text.text = getString(R.string.dialog_font_type)
        text.setTextColor(Color.WHITE)
        text.textSize = 20f

        val params =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        text.top = (text.paint.fontMetrics.descent - text.paint.fontMetrics.ascent).toInt()
        text.layoutParams = params
        root.addView(text)

        spinner = Spinner(requireContext())
        spinner.tag = "font_spinner"

        // The adapter maps rows 0–5 to fonts, so a name past the sixth would make getFontId throw
        // for that row.
        val data = resources.getStringArray(R.array.font_names)
        adapter =  FontTypeAdapter(requireContext(), data)

        spinner.adapter = adapter

        val spinnerParams = LinearLayout.LayoutParams(params)
        spinnerParams.height = dpToPx(50, requireContext()).toInt()
        spinnerParams.topMargin = dpToPx(20, requireContext()).toInt()

        spinner.layoutParams = spinnerParams
        spinner.background.colorFilter =
            PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)

        // Listener to deal with changes in font selection.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The font is written into the view model at once, so the change is live while the
                // dialog stays open.
                viewModel.drawingData.textData.font = adapter.getFontId(position)

                viewModel.textObserverHelper.fontChanged(startingFont,adapter.getFontId(position), false )
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {
            }
        }

        // Pre-selecting the dialog's current font.
        spinner.setSelection(getFontPosition(viewModel.drawingData.textData.font))
        root.addView(spinner)

        // The AlertDialog only wraps the built view and has no buttons. Closing it by back press
        // or outside tap therefore goes through onCancel.
        return AlertDialog.Builder(requireContext())
            .setView(view).create()
    }
}
