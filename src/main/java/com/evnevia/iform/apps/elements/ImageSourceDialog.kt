/*
 * Dialog that lets the user pick between taking a new image and choosing one from the library, and
 * either option can be hidden. The choice is not returned directly. It is posted to an
 * ImageSourceViewModel scoped to the parent fragment, which that fragment can observe, and the
 * dialog then dismisses itself.
 */
package com.evnevia.iform.apps.elements

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider

class ImageSourceDialog : DialogFragment() {

    companion object {
        /**
         * Create the dialog only through here: onCreateDialog casts both argument keys to Boolean
         * and fails if either is missing.
         */
        fun getInstance(disableCamera: Boolean, disableLibrary: Boolean) : ImageSourceDialog {
            val arguments = Bundle(2).apply {
                putBoolean("extra_disable_camera", disableCamera)
                putBoolean("extra_disable_library", disableLibrary)
            }
            val dialog = ImageSourceDialog()
            dialog.arguments = arguments
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val root = layoutInflater.inflate(R.layout.dialog_image_source, null)

        val takeImage = root.findViewById<Button>(R.id.take_image)
        val chooseImage = root.findViewById<Button>(R.id.choose_image)

        // requireParentFragment throws unless the dialog is shown from a fragment's child fragment
        // manager. In that case the dialog and the parent share the same view model instance.
        val viewModel =
            ViewModelProvider(requireParentFragment()).get(ImageSourceViewModel::class.java)

        val disableLibrary = requireArguments().get("extra_disable_library") as Boolean
        val disableCamera = requireArguments().get("extra_disable_camera") as Boolean

        // With both flags true, only the cancel button is left.
        takeImage.visibility = if (disableCamera) View.GONE else View.VISIBLE
        chooseImage.visibility = if (disableLibrary) View.GONE else View.VISIBLE

        takeImage.setOnClickListener {
            viewModel.imageSourceSelected(ImageSourceViewModel.SOURCE_NEW_IMAGE)
            dismiss()
        }

        chooseImage.setOnClickListener {
            viewModel.imageSourceSelected(ImageSourceViewModel.SOURCE_GALLERY)
            dismiss()
        }

        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.image_source_title)
            .setView(root)
            .setNegativeButton(R.string.cancel_button, null)
            .create()
    }
}
