/*
 * Displays chooser items as clickable images in a RecyclerView. updateData replaces the whole
 * backing list and redraws every row, and onCreateViewHolder inflates one icon_item view per row.
 * onBindViewHolder then hands the item at that position to IconViewHolder, which shows its
 * drawable. A tap reports the item and its position to the listener given at construction.
 */
package com.evnevia.iform.apps.elements.drawing.dialogs

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.evnevia.iform.apps.elements.R

class DrawingIconRecyclerAdapter(
    private val transparentBackground : Boolean,
    private val listener: ChooserSelectionListener) :
    RecyclerView.Adapter<DrawingIconRecyclerAdapter.IconViewHolder>() {

    /**
     * The adapter owns this list. updateData copies the given items into it, so later changes to
     * the caller's list are not shown until updateData is called again.
     */
    private val items = ArrayList<ChooserItem>()

    fun updateData(items : List<ChooserItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: IconViewHolder, position: Int) {
        holder.bindData(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.icon_item, parent, false)
        return IconViewHolder(v)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class IconViewHolder(view: View): RecyclerView.ViewHolder(view) {
        private val imageView = view.findViewById<ImageView>(R.id.iv_icon_item)

        fun bindData(item: ChooserItem) {

            // Only internal icon items are tinted with their colour. SRC_ATOP keeps the drawable's
            // shape and paints the colour over it. The filter is set on the item's own drawable
            // object.
            if( item is ChooserItem.IconItem) {
                if (item.isInternal) {
                    item.drawable.colorFilter =
                        PorterDuffColorFilter(item.color, PorterDuff.Mode.SRC_ATOP)
                }
            }

            imageView.setImageDrawable(item.drawable)

            imageView.setOnClickListener {
                // adapterPosition is read when the tap happens, not when the row is bound.
                listener.onItemSelected(item, adapterPosition)
            }

            // With a transparent background, the layout's background is removed so only the
            // drawable shows.
            if (transparentBackground) {
                imageView.background = null
            }
        }
    }
}
