/*
 * Builds the picker's section headers in code and binds them. create assembles a vertical layout
 * holding a title and a subtitle, and setup fills both from an Info element on each bind; any
 * other element type is ignored.
 */
package se.caldevio.android.kotlin.countrypicker.ui.adapter

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import se.caldevio.android.kotlin.countrypicker.model.CountryPickerElement
import se.caldevio.android.kotlin.util.DpUtil

/**
 * A section header: a bold title and, under it, a subtitle when there is one.
 */
internal class CountryPickerInfoHolder(
    view: View,
    private val title: TextView,
    private val subtitle: TextView
) : RecyclerView.ViewHolder(view), CountryPickerElementHolder {

    companion object {
        fun create(parent: ViewGroup): CountryPickerInfoHolder {
            val context = parent.context
            val padding = DpUtil.pxFromDp(context, 16)
            // Passing the current typeface keeps the default family and only adds bold.
            val title = TextView(context).apply {
                textSize = 18f
                setTypeface(typeface, Typeface.BOLD)
            }
            val subtitle = TextView(context).apply { textSize = 14f }
            val layout = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                // RecyclerView.LayoutParams, because the layout is a list item: full width, with
                // its height fitting the text.
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // The 16 dp padding is halved at the bottom, to 8 dp, so the header sits closer to
                // the rows under it.
                setPadding(padding, padding, padding, padding / 2)
                addView(title)
                addView(subtitle)
            }
            return CountryPickerInfoHolder(layout, title, subtitle)
        }
    }

    override fun setup(element: CountryPickerElement) {
        val info = element as? CountryPickerElement.Info ?: return
        title.text = info.title
        subtitle.text = info.subtitle
        // Hidden when null or empty, so a header with no subtitle takes no space; it is set on
        // every bind because holders are reused.
        subtitle.visibility = if (info.subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
