/*
 * A RecyclerView row that shows a text label with an optional rounded leading image and an
 * optional trailing icon, all styled from a DataNavigationRowLeftLabelPart. create inflates the
 * row layout, and setup must run on every bind to apply colors, sizes, spacing and the click
 * action. Holders are reused, so setup resets each visibility, margin and padding it touches
 * instead of relying on earlier state. A tap reaches the listener through onClick only when both
 * an action and a listener were supplied by the latest setup.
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
import se.caldevio.android.kotlin.screen.model.DataNavigationRowLeftLabelPart
import se.caldevio.android.kotlin.screen.model.ScreenActionViewHolder
import se.caldevio.android.kotlin.util.DpUtil
import se.caldevio.android.kotlin.util.ImageUtil

class ScreenDataNavigationRowLeftLabelViewHolder private constructor(itemView: View) :
    RecyclerView.ViewHolder(itemView),
    ScreenActionViewHolder,
    View.OnClickListener {

    companion object {
        /**
         * Adapter view type id for this row; it must differ from the ids other holders in the same
         * adapter return.
         */
        const val VIEW_TYPE = 66

        /**
         * attachToRoot is false because RecyclerView attaches the item view itself, while passing
         * parent still lets the layout's params resolve.
         */
        fun create(parent: ViewGroup): ScreenDataNavigationRowLeftLabelViewHolder =
            LayoutInflater
                .from(parent.context)
                .inflate(R.layout.view_holder_screen_data_navigation_row_left_label, parent, false)
                .let {
                    ScreenDataNavigationRowLeftLabelViewHolder(
                        it
                    )
                }
    }

    val imageView: ImageView = itemView.findViewById(R.id.imageView)
    val textView: TextView = itemView.findViewById(R.id.textView)
    val iconViewRight: ImageView = itemView.findViewById(R.id.iconViewRight)
    val mainLinearLayout: LinearLayout = itemView.findViewById(R.id.mainLinearLayout)

    /**
     * Comes from the latest setup; when it is null the row is disabled and taps do nothing.
     */
    private var action: Action? = null

    override var actionListener: ScreenActionViewHolder.Listener? = null

    fun setup(part: DataNavigationRowLeftLabelPart, actionListener: ScreenActionViewHolder.Listener?) {
        this.action = part.action
        this.actionListener = actionListener
        this.itemView.setOnClickListener(this)
        // Disabling the view when there is no action stops click handling, even though the
        // listener is still set above.
        this.itemView.isEnabled = this.action != null

        val stateList = ColorStateList.valueOf(part.rippleColor)
        // Content and mask get separate drawables of the same color, which falls back to
        // transparent when bgColor is null; the mask bounds where the ripple is drawn.
        val content = ColorDrawable(part.bgColor ?: itemView.resources.getColor(R.color.transparent))
        val mask = ColorDrawable(part.bgColor ?: itemView.resources.getColor(R.color.transparent))


        this.itemView.background = RippleDrawable(stateList, content, mask)
        this.itemView.minimumHeight = DpUtil.pxFromDp(itemView.context, part.minimumHeight)

        // The inner layout copies the item's pixel minimum height so its content can fill the
        // whole row.
        this.mainLinearLayout.minimumHeight = this.itemView.minimumHeight

        this.textView.setXMLAttributedText(part.attributedText)

        // This cast throws ClassCastException if the parent does not supply MarginLayoutParams;
        // only the horizontal margins are set here.
        val layoutParams = this.mainLinearLayout.layoutParams as ViewGroup.MarginLayoutParams

        layoutParams.setMargins(
            DpUtil.pxFromDp(this.itemView.context, part.leadingMargin),
            0,
            DpUtil.pxFromDp(this.itemView.context, part.trailingMargin),
            0
        )

        this.mainLinearLayout.layoutParams = layoutParams

        val sizePx = DpUtil.pxFromDp(this.itemView.context, part.imageHeight)
        this.imageView.layoutParams.height = sizePx
        this.imageView.layoutParams.width = sizePx
        // The image is hidden first so a reused holder does not keep a previous row's image when
        // this part has none.
        this.imageView.visibility = View.GONE

        if (part.hasImage()) {
            ImageUtil.setRoundedImageWithFallback(
                this.imageView,
                part.imageName,
                part.imageUrl,
                this.itemView.context,
                R.drawable.none
            )
            this.imageView.visibility = View.VISIBLE
        }

        // topMargin and bottomMargin are applied as vertical padding, while the existing left and
        // right padding are kept.
        this.mainLinearLayout.setPadding(
            this.mainLinearLayout.paddingLeft,
            DpUtil.pxFromDp(this.itemView.context, part.topMargin),
            this.mainLinearLayout.paddingRight,
            DpUtil.pxFromDp(this.itemView.context, part.bottomMargin)
        )

        this.iconViewRight.visibility = View.GONE
        if (part.hasIcon()) {
            this.iconViewRight.layoutParams.width = DpUtil.pxFromDp(this.itemView.context, part.iconHeight)
            // The icon is made square, using iconHeight for both sides.
            this.iconViewRight.layoutParams.height = this.iconViewRight.layoutParams.width
            ImageUtil.setImageWithFallback(this.itemView.context, this.iconViewRight, part.iconName, part.iconUrl, 0)
            this.iconViewRight.visibility = View.VISIBLE
        }
    }

    override fun onClick(view: View?) {
        // If either the action or the listener is missing, the tap is ignored.
        val action = this.action ?: return
        val actionListener = this.actionListener ?: return
        actionListener.onAction(ActionEvent(view, action.toScreenAction()))
    }
}
