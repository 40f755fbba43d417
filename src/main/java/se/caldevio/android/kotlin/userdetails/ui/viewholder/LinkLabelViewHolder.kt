/*
 * A row showing a label followed by a tappable link text. UserDetailsRows builds the text with its
 * click span, and its link movement method makes the span receive taps.
 */
package se.caldevio.android.kotlin.userdetails.ui.viewholder

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * A label followed by a link text that opens the link's URL.
 */
class LinkLabelViewHolder private constructor(private val textView: TextView) : RecyclerView.ViewHolder(textView) {

    companion object {
        fun create(parent: ViewGroup): LinkLabelViewHolder {
            val textView = TextView(parent.context).apply {
                textSize = 15f
                layoutParams = UserDetailsRows.rowLayoutParams()
                movementMethod = UserDetailsRows.linkMovement
                UserDetailsRows.padRow(this)
            }
            return LinkLabelViewHolder(textView)
        }
    }

    /**
     * The URL comes before the link text here; the call passes them in labelWithLink's order.
     */
    fun setup(label: String?, linkUrl: String?, textLink: String?) {
        textView.text = UserDetailsRows.labelWithLink(label, textLink, linkUrl)
    }
}
