/*
 * Binds a DataNavigationRowBoxPart to a tappable row with a title, body text and an optional
 * square icon, and reports taps as screen actions. create inflates the row layout. setup stores
 * the part's action and the listener, rebuilds the background, sizes the icon, applies margins and
 * registers the holder as the row's click listener. onClick later reads the stored action and
 * listener, so taps do nothing until setup has supplied both.
 */
package se.caldevio.android.kotlin.screen.ui.viewholder

import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.common.base.Strings
import se.caldevio.android.R
import se.caldevio.android.kotlin.dynamicbranding.setXMLAttributedText
import se.caldevio.android.kotlin.screen.model.Action
import se.caldevio.android.kotlin.screen.model.ActionEvent
import se.caldevio.android.kotlin.screen.model.DataNavigationRowBoxPart
import se.caldevio.android.kotlin.screen.model.ScreenActionViewHolder
import se.caldevio.android.kotlin.util.DpUtil
import se.caldevio.android.kotlin.util.ImageUtil

class ScreenDataNavigationRowBoxViewHolder private constructor(itemView: View) :
    RecyclerView.ViewHolder(itemView), ScreenActionViewHolder, View.OnClickListener {

    /**
     * Set by setup and read by onClick. While it is null, taps are ignored.
     */
    private var action: Action? = null
    override var actionListener: ScreenActionViewHolder.Listener? = null
    val textViewTitle = itemView.findViewById<TextView>(R.id.textViewTitle)
    val textViewText = itemView.findViewById<TextView>(R.id.textViewText)
    val iconImageView = itemView.findViewById<ImageView>(R.id.iconImageView)

    fun setup(part: DataNavigationRowBoxPart, actionListener: ScreenActionViewHolder.Listener?) {
        action = part.action
        this.actionListener = actionListener

        val rippleColor = ColorStateList.valueOf(part.rippleColor)
        // The content and the mask both use the part's bgColor, falling back to the transparent
        // colour resource when bgColor is null. A new drawable is built on every bind, so a
        // recycled row does not keep an earlier part's colours.
        itemView.background = RippleDrawable(
                rippleColor,
                ColorDrawable(part.bgColor ?: itemView.resources.getColor(R.color.transparent)),
                ColorDrawable(part.bgColor ?: itemView.resources.getColor(R.color.transparent)))

        itemView.setOnClickListener(this)

        textViewTitle.setXMLAttributedText(part.title)
        textViewText.setXMLAttributedText(part.text)

        // Hidden first so a recycled holder does not keep the previous part's icon. It is shown
        // again only when iconName is non-empty.
        iconImageView.visibility = View.GONE
        if (!Strings.isNullOrEmpty(part.iconName)) {
            // The icon is square: iconHeight in dp is converted to px for the width, and the
            // height copies that width.
            iconImageView.layoutParams.width = DpUtil.pxFromDp(itemView.context, part.iconHeight)
            iconImageView.layoutParams.height = iconImageView.layoutParams.width

            ImageUtil.setImageWithFallback(itemView.context, iconImageView, part.iconName, null, 0)
            iconImageView.visibility = View.VISIBLE
        }

        // Margins are changed only for LinearLayout params, and other params keep their XML
        // margins. topMargin offsets the title, space sets the gap above the body text and
        // bottomMargin sets the space below it.
        if (textViewTitle.layoutParams is LinearLayout.LayoutParams) {
            (textViewTitle.layoutParams as LinearLayout.LayoutParams).topMargin =
                    DpUtil.pxFromDp(itemView.context, part.topMargin)
        }

        if (textViewText.layoutParams is LinearLayout.LayoutParams) {
            (textViewText.layoutParams as LinearLayout.LayoutParams).topMargin =
                    DpUtil.pxFromDp(itemView.context, part.space)
        }

        if (textViewText.layoutParams is LinearLayout.LayoutParams) {
            (textViewText.layoutParams as LinearLayout.LayoutParams).bottomMargin =
                    DpUtil.pxFromDp(itemView.context, part.bottomMargin)
        }
    }

    /**
     * The clicked view is passed along with the converted action. With no stored action or no
     * listener, the tap is dropped.
     */
    override fun onClick(v: View?) {
        action?.let {
            actionListener?.onAction(ActionEvent(v, it.toScreenAction()))
        }
    }

    companion object {

        const val VIEW_TYPE = 67

        fun create(parent: ViewGroup): ScreenDataNavigationRowBoxViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.view_holder_screen_data_navigation_row_box, parent, false)
            return ScreenDataNavigationRowBoxViewHolder(view)
        }
    }
}
