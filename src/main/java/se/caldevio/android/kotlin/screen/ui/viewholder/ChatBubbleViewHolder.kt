package se.caldevio.android.kotlin.screen.ui.viewholder

import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import se.caldevio.android.kotlin.dynamicbranding.setXMLAttributedText
import se.caldevio.android.kotlin.extension.applyPadding
import se.caldevio.android.kotlin.screen.model.ActionEvent
import se.caldevio.android.kotlin.screen.model.ChatBubblePart
import se.caldevio.android.kotlin.screen.model.ScreenActionViewHolder
import se.caldevio.android.kotlin.util.DpUtil

/**
 * Holder of a chat bubble: rounded, colored text, at the leading or trailing side, no wider than
 * the part's maximum; a tap runs its action.
 */
class ChatBubbleViewHolder private constructor(
    private val container: FrameLayout,
    private val bubble: TextView
) : RecyclerView.ViewHolder(container), ScreenActionViewHolder {

    override var actionListener: ScreenActionViewHolder.Listener? = null

    fun setup(part: ChatBubblePart, actionListener: ScreenActionViewHolder.Listener?) {
        this.actionListener = actionListener
        val context = container.context
        container.applyPadding(
            se.caldevio.android.kotlin.screen.model.Padding(
                part.margins.top, part.margins.bottom, part.margins.leading, part.margins.trailing
            )
        )
        bubble.setXMLAttributedText(part.text)
        bubble.maxWidth = DpUtil.pxFromDp(context, part.bubbleMaxWidth)
        bubble.applyPadding(part.bubblePadding)
        bubble.background = GradientDrawable().apply {
            setColor(part.bubbleColor.value)
            cornerRadius = DpUtil.pxFromDp(context, part.cornerRadius.toFloat())
        }
        (bubble.layoutParams as FrameLayout.LayoutParams).let { params ->
            params.gravity = when (part.horizontalAlignment) {
                ChatBubblePart.HorizontalAlignment.LEADING -> Gravity.START
                ChatBubblePart.HorizontalAlignment.TRAILING -> Gravity.END
            }
            bubble.layoutParams = params
        }
        val tapAction = part.tapAction
        if (tapAction != null) {
            bubble.setOnClickListener { v -> this.actionListener?.onAction(ActionEvent(v, tapAction)) }
        } else {
            bubble.setOnClickListener(null)
            bubble.isClickable = false
        }
    }

    companion object {
        fun create(parent: ViewGroup): ChatBubbleViewHolder {
            val container = FrameLayout(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            val bubble = TextView(parent.context)
            container.addView(bubble, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ))
            return ChatBubbleViewHolder(container, bubble)
        }
    }
}
