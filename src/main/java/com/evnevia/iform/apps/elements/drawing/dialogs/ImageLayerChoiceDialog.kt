/*
 * Asks whether a photo should become the drawing's background or an overlay. It passes the choice
 * to the parent fragment's DrawingViewModel through photoLayerChosen and then closes itself. There
 * is no cancel path, so the user has to press one of the two buttons.
 */
package com.evnevia.iform.apps.elements.drawing.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider

import com.evnevia.iform.apps.elements.R
import com.evnevia.iform.apps.elements.drawing.DrawingViewModel

class ImageLayerChoiceDialog : DialogFragment() {

    companion object {
        /**
         * These values are passed to photoLayerChosen to say which layer was picked.
         */
        const val LAYER_CHOICE_BACKGROUND = 1
        const val LAYER_CHOICE_OVERLAY = 2
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val view = layoutInflater.inflate(R.layout.dialog_image_layer_choice, null)
        val backgroundBtn = view.findViewById<Button>(R.id.btn_use_as_background)
        val overlayBtn = view.findViewById<Button>(R.id.btn_overlay_image)

        val viewModel = ViewModelProvider(requireParentFragment()).get(DrawingViewModel::class.java)

        backgroundBtn.setOnClickListener {
            viewModel.photoLayerChosen(LAYER_CHOICE_BACKGROUND)
            dismiss()
        }
        overlayBtn.setOnClickListener {
            viewModel.photoLayerChosen(LAYER_CHOICE_OVERLAY)
            dismiss()
        }

        // Set on both the fragment and the AlertDialog so that neither a back press nor an outside
        // tap can close it without a choice.
        isCancelable = false
        return AlertDialog.Builder(requireContext())
            .setView(view).setCancelable(false).create()
    }
}
