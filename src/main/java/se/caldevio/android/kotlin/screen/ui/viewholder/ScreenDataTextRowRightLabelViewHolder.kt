/*
 * Binds a RecyclerView row with an optional square image and up to two text labels, one left and
 * one right. create is the only way to build the holder, and setup runs on each bind. setup resets
 * every view it may hide before it applies the part's values, so a reused holder carries nothing
 * over from its previous row.
 */
package se.caldevio.android.kotlin.screen.ui.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import se.caldevio.android.R
import se.caldevio.android.kotlin.dynamicbranding.setXMLAttributedText
import se.caldevio.android.kotlin.screen.model.DataTextRowRightLabelPart
import se.caldevio.android.kotlin.util.DpUtil
import se.caldevio.android.kotlin.util.ImageUtil

class ScreenDataTextRowRightLabelViewHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val imageView: ImageView = itemView.findViewById(R.id.imageView)
    val textViewLeft: TextView = itemView.findViewById(R.id.textViewLeft)
    val textViewRight: TextView = itemView.findViewById(R.id.textViewRight)
    val textViewsLayout: LinearLayout = itemView.findViewById(R.id.textViewsLayout)

    fun setup(part: DataTextRowRightLabelPart) {
        itemView.minimumHeight = DpUtil.pxFromDp(itemView.context, part.minimumHeight)

        // The label is cleared and hidden before the check, so a recycled row never shows stale
        // text. When attributedText is null, the left label stays gone and takes no space.
        textViewLeft.text = null
        textViewLeft.visibility = View.GONE
        if (part.attributedText != null) {
            textViewLeft.setXMLAttributedText(part.attributedText)
            textViewLeft.visibility = View.VISIBLE
        }

        textViewRight.text = null
        textViewRight.visibility = View.GONE
        // This follows the same pattern as the left label. A part with only rightAttributedText
        // set shows only the right label.
        if (part.rightAttributedText != null) {
            textViewRight.setXMLAttributedText(part.rightAttributedText)
            textViewRight.visibility = View.VISIBLE
        }

        val imageHeight = DpUtil.pxFromDp(itemView.context, part.imageHeight)
        imageView.layoutParams.height = imageHeight
        imageView.layoutParams.width = imageHeight

        // The square size above is set either way, but the image only becomes visible when
        // hasImage is true.
        imageView.visibility = View.GONE
        if (part.hasImage()) {
            ImageUtil.setRoundedImageWithFallback(
                imageView,
                part.imageName,
                part.imageUrl,
                itemView.context,
                R.drawable.none
            )
            imageView.visibility = View.VISIBLE
        }

        (textViewsLayout.layoutParams as? LinearLayout.LayoutParams)?.topMargin =
            DpUtil.pxFromDp(itemView.context, part.topMargin)

        (textViewsLayout.layoutParams as? LinearLayout.LayoutParams)?.bottomMargin =
            DpUtil.pxFromDp(itemView.context, part.bottomMargin)

        // The top and bottom margins above go on the container that holds both labels, so they
        // move the pair together. Horizontal spacing is row padding, with zero vertical padding.
        val leadingMargin = DpUtil.pxFromDp(itemView.context, part.leadingMargin)
        itemView.setPadding(
            leadingMargin, 0, DpUtil.pxFromDp(itemView.context, part.trailingMargin), 0
        )
    }

    companion object {
        const val VIEW_TYPE = 58

        fun create(parent: ViewGroup): ScreenDataTextRowRightLabelViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_data_text_row_right_label, parent, false)
            return ScreenDataTextRowRightLabelViewHolder(view)
        }
    }
}
