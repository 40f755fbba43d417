package se.caldevio.android.kotlin.screen.model

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.annotations.SerializedName
import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText
import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColor
import se.caldevio.android.kotlin.screen.model.action.Action
import se.caldevio.android.kotlin.screen.ui.viewholder.ChatBubbleViewHolder

/**
 * A UI component that renders a text chat bubble.
 *
 * @param text The main text content of the bubble
 * @param bubbleColor The background color of the bubble
 * @param bubbleMaxWidth Maximum width of the bubble
 * @param cornerRadius Corner radius of the bubble
 */
data class ChatBubblePart(
    override val id: String = "",
    override val bgColor: DynamicColor? = ScreenPart.defaultFallbackColor,
    val text: XMLAttributedText? = null,
    val bubbleColor: DynamicColor = ScreenPart.defaultFallbackColor,
    val horizontalAlignment: HorizontalAlignment = defaultHorizontalAlignment,
    val margins: Margins = defaultMargins,
    val bubblePadding: Padding = defaultPadding,
    val bubbleMaxWidth: Int = DEFAULT_BUBBLE_MAX_WIDTH,
    val cornerRadius: Int = DEFAULT_CORNER_RADIUS,
    val tapAction: Action? = null,
) : ScreenPart() {

    @Transient
    override val viewType: Int = 887421

    /**
     * Only creates the holder; content is applied later in bind.
     */
    override fun create(parent: ViewGroup): RecyclerView.ViewHolder {
        return ChatBubbleViewHolder.create(parent)
    }

    /**
     * A holder of any other type is left unbound rather than throwing.
     */
    override fun bind(viewHolder: RecyclerView.ViewHolder) {
        (viewHolder as? ChatBubbleViewHolder)?.setup(this, actionListener)
    }

    enum class HorizontalAlignment {
        /**
         * Payload values are the lowercase names given in SerializedName.
         */
        @SerializedName("leading")
        LEADING,
        @SerializedName("trailing")
        TRAILING,
    }

    companion object {
        const val DEFAULT_BUBBLE_MAX_WIDTH = 440
        const val DEFAULT_CORNER_RADIUS = 16

        val defaultHorizontalAlignment =
            HorizontalAlignment.TRAILING

        val defaultMargins = Margins(0, 0, 0, 0)

        val defaultPadding = Padding(0, 0, 0, 0)
    }
}
