package se.caldevio.android.kotlin.screen.ui.viewholder

import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import se.caldevio.android.kotlin.dynamicbranding.setXMLAttributedText
import se.caldevio.android.kotlin.screen.model.AttributedLabelPart
import se.caldevio.android.kotlin.util.DpUtil

/**
 * Holder of an attributed label: styled text with the part's margins, announced as a heading
 * when the part says so.
 */
class ScreenAttributedLabelViewHolder private constructor(
    private val textView: TextView
) : RecyclerView.ViewHolder(textView) {

    fun setup(currentPart: AttributedLabelPart) {
        textView.setXMLAttributedText(currentPart.attributedText)
        ViewCompat.setAccessibilityHeading(textView, currentPart.isHeading)
        val context = textView.context
        (textView.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
            params.setMargins(
                DpUtil.pxFromDp(context, currentPart.leadingMargin),
                DpUtil.pxFromDp(context, currentPart.topMargin),
                DpUtil.pxFromDp(context, currentPart.trailingMargin),
                DpUtil.pxFromDp(context, currentPart.bottomMargin)
            )
            textView.layoutParams = params
        }
    }

    companion object {
        fun create(parent: ViewGroup): ScreenAttributedLabelViewHolder =
            ScreenAttributedLabelViewHolder(TextView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            })
    }
}
