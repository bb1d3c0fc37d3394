/*
 * Warning dialog about image size. OK calls acceptExtraLargeData on the SettingsViewModel scoped
 * to the host activity, so the choice reaches any screen sharing that activity's view model.
 * Cancel only dismisses the dialog.
 */
package com.dalledor.apps.iform.core.settings

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.dalledor.apps.iform.core.R

class ExtraLargeImageAlert : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val model = ViewModelProviders.of(requireActivity()).get(SettingsViewModel::class.java)

        val builder = AlertDialog.Builder(requireContext())

        builder.setTitle(R.string.notice).setMessage(R.string.image_size_alert)
                .setPositiveButton(R.string.ok) { _, _ ->
                    model.acceptExtraLargeData()
                }.setNegativeButton(R.string.cancel_button, null)


        return builder.create()
    }
}
