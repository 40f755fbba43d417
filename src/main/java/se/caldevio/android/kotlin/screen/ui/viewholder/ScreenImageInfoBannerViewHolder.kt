/*
 * Renders a list row with attributed text, an image of given size and an optional inner button,
 * and reports button taps as screen actions. create inflates the row, and setup must run before
 * the row is shown so it can apply a part's values to the views. setup turns the part's dp margins
 * and image sizes into pixels. When the part has an inner button, setup stores that button's
 * action and the listener and passes this holder to the button. onClick later turns the stored
 * action into an ActionEvent for the listener.
 */
package se.caldevio.android.kotlin.screen.ui.viewholder

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import se.caldevio.android.R

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.dynamicbranding.setXMLAttributedText
import se.caldevio.android.kotlin.screen.model.Action
import se.caldevio.android.kotlin.screen.model.ActionEvent
import se.caldevio.android.kotlin.screen.model.ImageInfoBannerPart
import se.caldevio.android.kotlin.screen.model.ScreenActionViewHolder
import se.caldevio.android.kotlin.screen.ui.view.ScreenInnerButton
import se.caldevio.android.kotlin.util.DpUtil
import se.caldevio.android.kotlin.util.ImageUtil

class ScreenImageInfoBannerViewHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView), KoinComponent, ScreenActionViewHolder, View.OnClickListener{

    companion object {
        const val VIEW_TYPE: Int = 72

        fun create(parent: ViewGroup): ScreenImageInfoBannerViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // attachToRoot is false because RecyclerView attaches item views itself, while passing
            // parent lets the layout params be resolved.
            val view = inflater.inflate(R.layout.view_holder_screen_image_info_banner, parent, false)
            return ScreenImageInfoBannerViewHolder(view)
        }
    }

    /**
     * Only set by setup when the part has an inner button, and read by onClick.
     */
    override var actionListener: ScreenActionViewHolder.Listener? = null
    private var action: Action? = null
    /**
     * This is the same view that setup looks up again by id, so the typeface set in init stays in
     * force for the attributed text.
     */
    private val textView: TextView = itemView.findViewById(R.id.textView)
    /**
     * The AppFont is resolved lazily through Koin, the first time init reads appFont.regular.
     */
    private val appFont: AppFont by inject()

    init {
        textView.typeface = appFont.regular
    }

    fun setup(part: ImageInfoBannerPart, actionListener: ScreenActionViewHolder.Listener?) {
        val context = itemView.context

        // margins
        itemView.setPadding(
                DpUtil.pxFromDp(context, part.leadingMargin),
                0,
                DpUtil.pxFromDp(context, part.trailingMargin),
                0
        )

        // text
        itemView.findViewById<TextView>(R.id.textView).setXMLAttributedText(part.attributedText)
        // Vertical spacing goes on the text's padding, while horizontal spacing goes on the row's
        // padding above, so the image is not pushed down by topMargin.
        itemView.findViewById<TextView>(R.id.textView).setPadding(
                0,
                DpUtil.pxFromDp(context, part.topMargin),
                0,
                DpUtil.pxFromDp(context, part.bottomMargin)
        )

        // image
        itemView.findViewById<ImageView>(R.id.imageView).layoutParams.height = DpUtil.pxFromDp(context, part.imageHeight)
        // The layout params are changed in place. The gravity line below casts them to
        // LinearLayout.LayoutParams, so the image's parent must be a LinearLayout. A part with
        // imageTopAligned true pins the image to the top, and any other value centres it.
        itemView.findViewById<ImageView>(R.id.imageView).layoutParams.width = DpUtil.pxFromDp(context, part.imageWidth)
        (itemView.findViewById<ImageView>(R.id.imageView).layoutParams as LinearLayout.LayoutParams).gravity = if (part.imageTopAligned) Gravity.TOP else Gravity.CENTER
        // ImageUtil gets both the image name and the URL, with R.drawable.none as the fallback
        // resource.
        ImageUtil.setImageWithFallback(
                context,
                itemView.findViewById(R.id.imageView),
                part.imageName,
                part.imageUrl,
                R.drawable.none
        )

        // button
        if (part.innerButton != null) {
            action = part.innerButton!!.action
            this.actionListener = actionListener
            // The button is made visible again because a recycled row may have hidden it for a
            // part without a button.
            itemView.findViewById<ScreenInnerButton>(R.id.button).visibility = View.VISIBLE
            itemView.findViewById<ScreenInnerButton>(R.id.button).setup(part.innerButton!!, this)
        } else {
            // GONE rather than INVISIBLE, so the hidden button takes no space in the row.
            itemView.findViewById<ScreenInnerButton>(R.id.button).visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        // Taps do nothing when no action has been stored.
        val actionValue = action ?: return
        actionListener?.onAction(ActionEvent(v, actionValue.toScreenAction()))
    }
}
