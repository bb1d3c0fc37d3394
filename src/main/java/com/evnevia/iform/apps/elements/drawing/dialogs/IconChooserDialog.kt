/*
 * Icon chooser that fills the inherited adapter in one of two ways. If the view model's args list
 * icons, it uses those. Otherwise it uses the ten built-in drawables, each marked internal so the
 * adapter tints them with the drawing colour. A chosen item is stored as the drawing's icon before
 * the base ChooserDialog handles the selection. The companion exposes the standard icon names and
 * looks up one built-in drawable by index.
 */
package com.evnevia.iform.apps.elements.drawing.dialogs

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.res.ResourcesCompat

import com.evnevia.iform.apps.elements.R

class IconChooserDialog: ChooserDialog() {

    companion object {

        // File names of the standard icons, in the same order as drawableIds
        val standardIconNames =
            arrayOf (
                "grade.png",
                "person.png",
                "build.png",
                "location_on.png",
                "add.png",
                "forward.png",
                "home.png",
                "cancel.png",
                "search.png",
                "check_box_outline.png"
            )

        private val drawableIds = intArrayOf(
            R.drawable.ic_baseline_grade_36,
            R.drawable.ic_baseline_person_36,
            R.drawable.ic_baseline_build_36,
            R.drawable.ic_baseline_location_on_36,
            R.drawable.ic_baseline_add_36,
            R.drawable.ic_baseline_forward_36,
            R.drawable.ic_baseline_home_36,
            R.drawable.ic_baseline_cancel_36,
            R.drawable.ic_baseline_search_36,
            R.drawable.ic_baseline_check_box_outline_blank_36
        )

        /**
         * Loads a new drawable for the index, so index 4 gives ic_baseline_add_36. An index
         * outside 0–9 throws, and !! turns a missing resource into a NullPointerException.
         */
        fun getStandardDrawable(context: Context, index: Int): Drawable {
            return ResourcesCompat.getDrawable(context.resources, drawableIds[index], null)!!
        }
    }

    private fun loadStandardDrawables() {
        val drawables = ArrayList<ChooserItem>()

        // Each item gets true for internal and the current drawing colour, which makes
        // DrawingIconRecyclerAdapter tint it when bound.
        drawableIds.forEach {
            drawables.add(ChooserItem.IconItem(
                true,
                viewModel.drawingData.color,
                ResourcesCompat.getDrawable(resources, it, null)!!)
            )
        }

        adapter.updateData(drawables)
    }

    override fun loadAdapterData() {
        // Custom icons from args take priority. Loading them is left to the view model, which is
        // handed the adapter to fill.
        if (viewModel.args.icons.isNotEmpty()) {
            viewModel.loadIcons(requireContext(), adapter)
        } else {
            loadStandardDrawables()
        }
    }

    override fun onItemSelected(item: ChooserItem, position: Int) {
        // Stored before super is called, so the drawing's icon is already set when the base
        // handling runs.
        viewModel.drawingData.icon.iconItem = item as ChooserItem.IconItem
        super.onItemSelected(item, position)
    }

    }
