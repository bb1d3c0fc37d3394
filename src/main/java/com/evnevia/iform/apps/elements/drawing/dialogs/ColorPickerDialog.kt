/*
 * Palette dialog that offers three ways to pick a color: the ColorPickerView, four fixed default
 * swatches, or recent colors, up to as many as the recent grid has buttons. Every path closes the
 * dialog. The picker path rotates the color into drawingData's recent list. The swatches and
 * recent buttons call colorPicked on the DrawingViewModel from the parent fragment. onResume then
 * makes the window background transparent and undimmed.
 */
package com.evnevia.iform.apps.elements.drawing.dialogs

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.GridLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.evnevia.iform.apps.elements.R
import com.evnevia.iform.apps.elements.drawing.ColorPickerView
import com.evnevia.iform.apps.elements.drawing.DrawingViewModel

class ColorPickerDialog : DialogFragment() {
    private lateinit var viewModel: DrawingViewModel

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogView = layoutInflater.inflate(R.layout.dialog_palette_popup, null)
        val builder = AlertDialog.Builder(requireContext())
            .setView(dialogView)

        viewModel = ViewModelProvider(requireParentFragment()).get(DrawingViewModel::class.java)

        val colorPickerView: ColorPickerView = dialogView.findViewById(R.id.colorPicker)
        colorPickerView.setViewModel(viewModel)
        colorPickerView.setColorListener { color, _ ->
            viewModel.drawingData.rotateRecentColors(color)
            dismiss()
        }

        val defaultColorsGrid: GridLayout = dialogView.findViewById(R.id.grid_default_colors)
        // Every child of the default grid dismisses on click; a child whose id matches none of the
        // four branches picks nothing.
        defaultColorsGrid.children.forEach {
            it.setOnClickListener { view ->
                when (view.id) {
                    R.id.btn_color_white ->
                        viewModel.colorPicked(ResourcesCompat.getColor(resources, R.color.white, null))
                    R.id.btn_color_black ->
                        viewModel.colorPicked(ResourcesCompat.getColor(resources, R.color.black, null))
                    R.id.btn_color_red ->
                        viewModel.colorPicked(ResourcesCompat.getColor(resources, R.color.red, null))
                    R.id.btn_color_blue ->
                        viewModel.colorPicked(ResourcesCompat.getColor(resources, R.color.blue, null))
                }
                dismiss()
            }
        }

        val recentColorsGrid: GridLayout = dialogView.findViewById(R.id.grid_recent_colors)
        val recentColors = viewModel.drawingData.getRecentColors()

        // Buttons are filled by index: with 2 recent colors and 6 buttons, only buttons 0 and 1
        // are made visible and wired, and the rest are left untouched.
        for (i in 0 until recentColorsGrid.childCount) {
            recentColors.getOrNull(i)?.let { color ->
                val button = recentColorsGrid.getChildAt(i)

                button.visibility = View.VISIBLE

                val background = button.background as GradientDrawable
                // mutate gives this button its own drawable state, so setting its color does not
                // change other views that share the same background resource.
                background.mutate()
                background.setColor(color)

                button.background = background
                button.setOnClickListener {
                    viewModel.colorPicked(color)
                    dismiss()
                }
            }
        }

        val alertDialog = builder.create()
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        return alertDialog
    }

    override fun onResume() {
        super.onResume()
        val window = dialog?.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val params = window?.attributes

        // A zero dim amount keeps the content behind at full brightness while the dim flag is set.
        params?.dimAmount = 0.0f
        params?.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND

        window?.attributes = params
    }
}
