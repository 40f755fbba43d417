/*
 * Builds a horizontal row in code, with a 24 dp square icon and a text that fills the remaining
 * width, and binds an info box's text and optional image to it. The row's content description
 * carries the day and the text, while the icon is kept out of accessibility. setup hides the icon
 * when there is no image; otherwise it loads the image through the ImageLoader from Koin's global
 * context.
 */
package se.caldevio.android.kotlin.flex.nodes.schedule.viewpager.viewholder

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.koin.core.context.GlobalContext
import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.screen.model.RemoteImage
import se.caldevio.android.kotlin.util.DpUtil
import se.caldevio.android.kotlin.util.image.ImageLoader

/**
 * A box of information in a schedule day's grid: a text with an optional image beside it.
 */
class FlexScheduleInfoBoxViewHolder(
    root: LinearLayout,
    private val imageView: ImageView,
    private val textView: TextView
) : RecyclerView.ViewHolder(root) {

    fun setup(text: String, image: RemoteImage?, day: String) {
        textView.text = text
        // The spoken label is set on the whole row, for example "Monday Bring your card", so the
        // row is read as one item.
        itemView.contentDescription = "$day $text"
        // Visibility is set in both branches, so a reused holder never keeps an earlier state.
        if (image == null) {
            imageView.visibility = View.GONE
        } else {
            imageView.visibility = View.VISIBLE
            GlobalContext.get().get<ImageLoader>().load(imageView, image)
        }
    }

    companion object {
        private const val PADDING_DP = 16
        private const val IMAGE_DP = 24

        fun create(parent: ViewGroup): FlexScheduleInfoBoxViewHolder {
            val context = parent.context
            val padding = DpUtil.pxFromDp(context, PADDING_DP)
            val imageView = ImageView(context).apply {
                val size = DpUtil.pxFromDp(context, IMAGE_DP)
                // The gap between icon and text equals the row's 16 dp padding.
                layoutParams = LinearLayout.LayoutParams(size, size).apply { marginEnd = padding }
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            }
            val textView = TextView(context).apply {
                // Zero width with weight 1 gives the text all the width left after the icon.
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                typeface = GlobalContext.get().get<AppFont>().regular
                setTextColor(ColorReference.text)
            }
            val root = LinearLayout(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(padding, padding, padding, padding)
                addView(imageView)
                addView(textView)
            }
            return FlexScheduleInfoBoxViewHolder(root, imageView, textView)
        }
    }
}
