package com.dalledor.apps.iform.core.mnc

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dalledor.apps.iform.core.databinding.MncFilterNotificationsBinding

/**
 * Bottom sheet to filter the notification list by read state. Reports the IS_READ value to filter
 * on (1 read, 0 unread), or -1 when the current choice is tapped again to clear the filter.
 */
class FilterNotificationsDialogFragment : BottomSheetDialogFragment() {
    private var mClickListener: FilterNotificationClickListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = MncFilterNotificationsBinding.inflate(inflater, container, false)
        val selected = arguments?.getInt("extra_selected_filter", -1) ?: -1
        mapOf(binding.mncDialogFilterRead to 1, binding.mncDialogFilterUnread to 0).forEach { (button, filter) ->
            button.isChecked = selected == filter
            button.setOnClickListener {
                mClickListener?.onFilterSelected(if (selected == filter) -1 else filter)
                dismiss()
            }
        }
        return binding.root
    }

    fun setOnFilterNotificationClickListener(listener: FilterNotificationClickListener) {
        mClickListener = listener
    }
}
