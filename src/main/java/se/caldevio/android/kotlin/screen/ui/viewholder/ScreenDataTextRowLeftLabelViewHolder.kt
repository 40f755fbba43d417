/*
 * Binds one text row with an optional square image to a RecyclerView item. The constructor is
 * private, so create builds the holder, and setup fills it on each bind with the part's text,
 * sizes, image and spacing. Every dp value goes through DpUtil.pxFromDp before it reaches a view.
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
import se.caldevio.android.kotlin.screen.model.DataTextRowLeftLabelPart
import se.caldevio.android.kotlin.util.DpUtil
import se.caldevio.android.kotlin.util.ImageUtil

class ScreenDataTextRowLeftLabelViewHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val textView: TextView = itemView.findViewById(R.id.textView)
    val imageView: ImageView = itemView.findViewById(R.id.imageView)

    fun setup(part: DataTextRowLeftLabelPart) {
        textView.setXMLAttributedText(part.attributedText)

        itemView.minimumHeight = DpUtil.pxFromDp(itemView.context, part.minimumHeight)

        val imageHeight = DpUtil.pxFromDp(itemView.context, part.imageHeight)
        imageView.layoutParams.height = imageHeight
        imageView.layoutParams.width = imageHeight

        // The image is hidden first because holders are reused. Without this, a row with no image
        // would keep the image and visibility of the row it showed before.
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

        (textView.layoutParams as? LinearLayout.LayoutParams)?.topMargin =
            DpUtil.pxFromDp(itemView.context, part.topMargin)

        (textView.layoutParams as? LinearLayout.LayoutParams)?.bottomMargin =
            DpUtil.pxFromDp(itemView.context, part.bottomMargin)

        // Horizontal spacing is padding on the whole row, and vertical padding is forced to zero.
        // Vertical spacing therefore comes only from the text view's margins set just above.
        val leadingMargin = DpUtil.pxFromDp(itemView.context, part.leadingMargin)
        itemView.setPadding(
            leadingMargin, 0, DpUtil.pxFromDp(itemView.context, part.trailingMargin), 0
        )
    }

    companion object {
        const val VIEW_TYPE = 59

        /**
         * Inflates with attachToRoot set to false. The parent's layout params still apply, and the
         * RecyclerView attaches the row itself.
         */
        fun create(parent: ViewGroup): ScreenDataTextRowLeftLabelViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_screen_data_text_row_left_label, parent, false)
            return ScreenDataTextRowLeftLabelViewHolder(view)
        }
    }
}
