/*
 * Base fragment for editors: subclasses supply typed arguments, a back-press callback and a save
 * action. Once the view exists, it styles the toolbar and status bar from those arguments and
 * wires them up. The toolbar's navigation icon and the system back button both run the same
 * callback, and the save menu item calls save().
 */
package com.evnevia.iform.apps.elements

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

abstract class EditorFragment<T: EditorArgs> : Fragment() {

    companion object {
        const val EXTRA_ELEMENT_FORM_DATA = "extra_element_form_data"
    }

    abstract fun save()
    abstract val args: T
    abstract val callback: OnBackPressedCallback

    private fun setUpToolbar(view: Toolbar) {
        val arguments = args
        val toolbar = view
        toolbar.inflateMenu(R.menu.editor_menu)
        toolbar.title = arguments.title
        toolbar.setTitleTextColor(arguments.titleColor)
        toolbar.setBackgroundColor(arguments.backgroundColor)

        val back =
            ResourcesCompat.getDrawable(resources, R.drawable.ic_baseline_arrow_back_24, null)

        // One SRC_ATOP filter tints both the back arrow and the save icon with the title colour,
        // so the icons match the title text.
        val colorFilter = PorterDuffColorFilter(arguments.titleColor, PorterDuff.Mode.SRC_ATOP)
        back?.colorFilter = colorFilter
        toolbar.navigationIcon = back

        toolbar.setNavigationOnClickListener {
            callback.handleOnBackPressed()
        }
        val save = toolbar.menu.findItem(R.id.action_save)
        save.icon?.colorFilter = colorFilter
        save.icon = save.icon

        save.setOnMenuItemClickListener {
            save()
            true
        }
        val window = requireActivity().window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = arguments.backgroundColor
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // The subclass layout must contain a Toolbar with id editor_toolbar, otherwise a null
        // reaches the non-null parameter of setUpToolbar.
        val toolbar = view.findViewById<Toolbar>(R.id.editor_toolbar)
        setUpToolbar(toolbar)

        // Tying the callback to viewLifecycleOwner removes it when the view is destroyed, so it
        // handles back presses only while this view exists.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
    }
}
