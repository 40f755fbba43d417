/*
 * Binds a RecyclerView header row that shows one styled title. create builds the holder and setup
 * fills it on each bind.
 */
package se.caldevio.android.kotlin.screen.ui.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import se.caldevio.android.R
import se.caldevio.android.kotlin.screen.model.HeaderPart
import se.caldevio.android.kotlin.util.DpUtil

class ScreenHeaderViewHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val textView: TextView = itemView.findViewById(R.id.textView)

    /**
     * Every text property is set on each bind, so a reused holder needs no reset.
     */
    fun setup(part: HeaderPart) {
        textView.text = part.title
        textView.typeface = part.typeface
        textView.setTextColor(part.textColor)
        // The TextView textSize setter reads its value in scaled pixels (sp), not in dp or raw
        // pixels.
        textView.textSize = part.fontSize

        (textView.layoutParams as? FrameLayout.LayoutParams)?.topMargin =
            DpUtil.pxFromDp(itemView.context, part.topMargin)
    }

    companion object {
        const val VIEW_TYPE = 22

        fun create(parent: ViewGroup): ScreenHeaderViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_screen_header, parent, false)
            return ScreenHeaderViewHolder(view)
        }
    }
}
