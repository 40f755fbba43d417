/*
 * Shows a box row with a title above a text. `create` inflates the layout into a RecyclerView
 * holder, and `setup` fills both text views from a `DataTextRowBoxPart`. `setup` also sets the
 * vertical spacing, converting each value from dp to px. `topMargin` goes above the title, `space`
 * goes between the title and the text, and `bottomMargin` goes below the text.
 */
package se.caldevio.android.kotlin.screen.ui.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import se.caldevio.android.R
import se.caldevio.android.kotlin.dynamicbranding.setXMLAttributedText
import se.caldevio.android.kotlin.screen.model.DataTextRowBoxPart
import se.caldevio.android.kotlin.util.DpUtil

class ScreenDataTextRowBoxViewHolder private constructor(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    companion object {
        const val VIEW_TYPE = 65

        fun create(parent: ViewGroup): ScreenDataTextRowBoxViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val view = layoutInflater.inflate(R.layout.view_holder_screen_data_text_row_box, parent, false)
            return ScreenDataTextRowBoxViewHolder(view)
        }
    }

    val textViewTitle: TextView = itemView.findViewById(R.id.textViewTitle)
    val textViewText: TextView = itemView.findViewById(R.id.textViewText)

    /**
     * Unlike the navigation row, both texts are set on every call and their visibility is never
     * changed.
     */
    fun setup(part: DataTextRowBoxPart) {
        textViewTitle.setXMLAttributedText(part.title)

        textViewText.setXMLAttributedText(part.text)

        // Margins are applied only when the views' params are `LinearLayout.LayoutParams`;
        // otherwise the cast gives null and that spacing is left as it was.
        val linearLayoutParamsTitle = textViewTitle.layoutParams as? LinearLayout.LayoutParams
        linearLayoutParamsTitle?.topMargin = DpUtil.pxFromDp(itemView.context, part.topMargin)

        val linearLayoutParamsText = textViewText.layoutParams as? LinearLayout.LayoutParams
        linearLayoutParamsText?.topMargin = DpUtil.pxFromDp(itemView.context, part.space)

        val linearLayoutParamsText_ = textViewText.layoutParams as? LinearLayout.LayoutParams
        linearLayoutParamsText_?.bottomMargin = DpUtil.pxFromDp(itemView.context, part.bottomMargin)
    }
}
