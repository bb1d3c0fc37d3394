/*
 * Spinner adapter that draws each font name in its own typeface. The closed view and every
 * drop-down row are new TextViews whose typeface comes from getFontId for that position.
 * FontDialog mirrors getFontId's order when it preselects a font.
 */
package com.evnevia.iform.apps.elements.drawing.dialogs

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.evnevia.iform.apps.elements.R
import com.evnevia.iform.apps.elements.drawing.dpToPx

class FontTypeAdapter(context: Context, private val data: Array<String>)
    : ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, data) {

    /**
     * Builds a new TextView for every row instead of reusing convertView. The typeface for that
     * row's font is loaded, with 5 dp padding on each side.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val text = TextView(context)

        text.typeface = ResourcesCompat.getFont(context, getFontId(position))
        text.text = data[position]
        text.textSize = 20F

        val pad = dpToPx(5, context).toInt()
        text.setPadding(pad, pad, pad, pad)

        return text
    }


    /**
     * Maps a position to a font: for example, 3 gives R.font.antonregular. Positions outside 0–5
     * throw IndexOutOfBoundsException.
     */
    fun getFontId(position: Int): Int {
        return  when (position) {
            0 -> R.font.opensansregular
            1 -> R.font.robotoregular
            2 -> R.font.montserratregular
            3 -> R.font.antonregular
            4 -> R.font.pacificoregular
            5 ->  R.font.josefinslabregular
            else ->  throw IndexOutOfBoundsException()
        }
    }

    /**
     * Renders the closed spinner's selected item in white with no padding, unlike the drop-down
     * rows.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val text = TextView(context)

        text.typeface = ResourcesCompat.getFont(context, getFontId(position))
        text.text = data[position]
        text.textSize = 20F
        text.setTextColor(Color.WHITE)

        return text
    }

}
