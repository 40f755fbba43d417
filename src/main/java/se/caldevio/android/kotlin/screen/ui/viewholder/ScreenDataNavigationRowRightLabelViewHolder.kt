/*
 * Binds one navigation row of a screen list. `create` inflates the row layout into a RecyclerView
 * holder, `setup` fills it from a `DataNavigationRowRightLabelPart`, and `onClick` forwards taps
 * to a listener. `setup` first hides each optional piece: the left text, the right text, the
 * rounded image and the right icon. It shows a piece again only when the part supplies it, so a
 * recycled holder never keeps content from its previous row. `setup` stores the part's action, and
 * `onClick` reads it back, so `setup` must run before a tap can produce an event.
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

import se.caldevio.android.R
import se.caldevio.android.kotlin.dynamicbranding.setXMLAttributedText
import se.caldevio.android.kotlin.screen.model.Action
import se.caldevio.android.kotlin.screen.model.ActionEvent
import se.caldevio.android.kotlin.screen.model.DataNavigationRowRightLabelPart
import se.caldevio.android.kotlin.screen.model.ScreenActionViewHolder
import se.caldevio.android.kotlin.util.DpUtil
import se.caldevio.android.kotlin.util.ImageUtil

class ScreenDataNavigationRowRightLabelViewHolder private constructor(
    itemView: View
) : RecyclerView.ViewHolder(itemView), ScreenActionViewHolder, View.OnClickListener {

    companion object {
        const val VIEW_TYPE = 68

        fun create(parent: ViewGroup): ScreenDataNavigationRowRightLabelViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            // `attachToRoot` is false because RecyclerView attaches item views itself; the parent
            // is passed so the layout's XML layout params are kept.
            val view = layoutInflater.inflate(R.layout.view_holder_data_navigation_row_right_label, parent, false)
            return ScreenDataNavigationRowRightLabelViewHolder(view)
        }
    }

    val imageView: ImageView = itemView.findViewById(R.id.imageView)
    val textViewLeft: TextView = itemView.findViewById(R.id.textViewLeft)
    val textViewRight: TextView = itemView.findViewById(R.id.textViewRight)
    val textViewsLayout: LinearLayout = itemView.findViewById(R.id.textViewsLayout)
    val iconViewRight: ImageView = itemView.findViewById(R.id.iconViewRight)
    val mainLinearLayout: LinearLayout = itemView.findViewById(R.id.mainLinearLayout)

    /**
     * Written by `setup` and read by `onClick`; null means the row has no action.
     */
    private var action: Action? = null
    override var actionListener: ScreenActionViewHolder.Listener? = null

    fun setup(part: DataNavigationRowRightLabelPart, actionListener: ScreenActionViewHolder.Listener?) {
        action = part.action
        this.actionListener = actionListener

        itemView.setOnClickListener(this)
        // A row without an action is disabled, so it neither reacts to presses nor calls
        // `onClick`.
        itemView.isEnabled = action != null

        // The content and the mask both use the row colour, or transparent when `bgColor` is null;
        // the mask only bounds the ripple to the row.
        itemView.background = RippleDrawable(
            ColorStateList.valueOf(part.rippleColor),
            ColorDrawable(part.bgColor ?: itemView.resources.getColor(R.color.transparent)),
            ColorDrawable(part.bgColor ?: itemView.resources.getColor(R.color.transparent))
        )

        itemView.minimumHeight = DpUtil.pxFromDp(itemView.context, part.minimumHeight)

        // The text is cleared and hidden before the check, so a null `attributedText` leaves the
        // view GONE and empty rather than showing recycled text.
        textViewLeft.text = null
        textViewLeft.visibility = View.GONE
        if (part.attributedText != null) {
            textViewLeft.setXMLAttributedText(part.attributedText)
            textViewLeft.visibility = View.VISIBLE

        }

        textViewRight.text = null
        textViewRight.visibility = View.GONE
        if (part.rightAttributedText != null) {
            textViewRight.setXMLAttributedText(part.rightAttributedText)
            textViewRight.visibility = View.VISIBLE
        }

        // One dp value sets both width and height, so `imageHeight` 40 gives a 40 dp square that
        // the rounded image is drawn into.
        val imageRadius = DpUtil.pxFromDp(itemView.context, part.imageHeight)
        imageView.layoutParams.height = imageRadius
        imageView.layoutParams.width = imageRadius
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

        // If `mainLinearLayout`'s params are not `MarginLayoutParams`, the cast yields null and
        // the margin is skipped.
        val layoutParams = mainLinearLayout.layoutParams as? ViewGroup.MarginLayoutParams
        layoutParams?.topMargin = DpUtil.pxFromDp(itemView.context, part.topMargin)

        val layoutParams_ = mainLinearLayout.layoutParams as? ViewGroup.MarginLayoutParams
        layoutParams_?.bottomMargin = DpUtil.pxFromDp(itemView.context, part.bottomMargin)

        iconViewRight.visibility = View.GONE
        if (part.hasIcon()) {
            // The height is copied from the width just set, so the icon is always square at
            // `iconHeight` dp.
            iconViewRight.layoutParams.width = DpUtil.pxFromDp(itemView.context, part.iconHeight)
            iconViewRight.layoutParams.height = iconViewRight.layoutParams.width
            ImageUtil.setImageWithFallback(
                itemView.context,
                iconViewRight,
                part.iconName,
                part.iconUrl,
                0
            )
            iconViewRight.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        // An event is sent only when `setup` stored both an action and a listener; otherwise the
        // tap does nothing.
        action?.let {
            actionListener?.onAction(ActionEvent(v, it.toScreenAction()))
        }
    }
}
