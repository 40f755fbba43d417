/*
 * Shows an attributed text label beside an image in a list row. Tapping only the image sends the
 * part's action to the listener. setup stores the action and listener, applies colour, padding,
 * image size and label weight, and onClick reads the stored values. The label font is set once per
 * holder from the injected AppFont.
 */
package se.caldevio.android.kotlin.screen.ui.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.R
import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.dynamicbranding.setXMLAttributedText
import se.caldevio.android.kotlin.extension.load
import se.caldevio.android.kotlin.screen.model.Action
import se.caldevio.android.kotlin.screen.model.ActionEvent
import se.caldevio.android.kotlin.screen.model.ActionableImageAttributedLabelPart
import se.caldevio.android.kotlin.screen.model.LayoutMode
import se.caldevio.android.kotlin.screen.model.ScreenActionViewHolder
import se.caldevio.android.kotlin.util.DpUtil

internal class ScreenActionableImageAttributedLabelViewHolder private constructor(itemView: View) :
    RecyclerView.ViewHolder(itemView),
    KoinComponent,
    ScreenActionViewHolder,
    View.OnClickListener {

    companion object {
        const val VIEW_TYPE = 78

        fun create(parent: ViewGroup): ScreenActionableImageAttributedLabelViewHolder {
            val context = parent.context
            val layoutInflater = LayoutInflater.from(context)
            val view = layoutInflater.inflate(
                R.layout.view_holder_screen_actionable_image_attributed_label,
                parent,
                false
            )
            return ScreenActionableImageAttributedLabelViewHolder(view)
        }
    }

    private val label: TextView = itemView.findViewById<View>(R.id.label) as TextView
    private val image: ImageView = itemView.findViewById<View>(R.id.actionableImage) as ImageView

    override var actionListener: ScreenActionViewHolder.Listener? = null
    private var action: Action? = null

    private val appFont by inject<AppFont>()

    init {
        // Set once at construction and not reset by setup.
        label.typeface = appFont.regular
    }

    fun setup(
        part: ActionableImageAttributedLabelPart,
        actionListener: ScreenActionViewHolder.Listener?
    ) {
        this.action = part.action
        this.actionListener = actionListener

        // A null background colour falls back to transparent.
        itemView.setBackgroundColor(
            part.bgColor ?: itemView.context.resources.getColor(R.color.transparent)
        )

        // Margins are applied as padding of the item view
        val marginLeft = DpUtil.pxFromDp(itemView.context, part.leadingMargin)
        // Each margin is in dp and becomes pixels, so 16 dp at density 3 gives 48 px.
        val marginTop = DpUtil.pxFromDp(itemView.context, part.topMargin)
        val marginRight = DpUtil.pxFromDp(itemView.context, part.trailingMargin)
        val marginBottom = DpUtil.pxFromDp(itemView.context, part.bottomMargin)
        itemView.setPadding(marginLeft, marginTop, marginRight, marginBottom)

        label.setXMLAttributedText(part.attributedText)
        image.load(part.image)
        // Both image sides are in dp and converted the same way.
        image.layoutParams.height = DpUtil.pxFromDp(itemView.context, part.imageHeight)
        image.layoutParams.width = DpUtil.pxFromDp(itemView.context, part.imageWidth)
        // Only the image gets the click listener, so taps elsewhere in the row send no action.
        image.setOnClickListener(this)

        // END gives the label weight 1 so that it takes the leftover width of its LinearLayout.
        // RIGHT sets weight 0. Other modes keep whatever weight an earlier setup of this reused
        // holder left.
        when (part.layoutMode) {
            LayoutMode.END -> (label.layoutParams as LinearLayout.LayoutParams).weight = 1f
            LayoutMode.RIGHT -> (label.layoutParams as LinearLayout.LayoutParams).weight = 0f
            else -> Unit
        }
    }

    /**
     * Sends nothing when the part had no action. Otherwise the action is converted to a screen
     * action and paired with the tapped view.
     */
    override fun onClick(v: View) {
        action?.let {
            actionListener?.onAction(ActionEvent(v, it.toScreenAction()))
        }
    }

}
