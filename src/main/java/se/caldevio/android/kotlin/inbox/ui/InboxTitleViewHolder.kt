/*
 * Builds the inbox title row in code: a large bold title that takes the free width, with the
 * unread count at its right end. setup sets both texts and the count's visibility on every bind.
 */
package se.caldevio.android.kotlin.inbox.ui

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import se.caldevio.android.kotlin.util.DpUtil

/**
 * The inbox list's first row: its title and, when there are unread messages, their number.
 */
class InboxTitleViewHolder private constructor(
    view: View,
    private val title: TextView,
    private val unread: TextView
) : RecyclerView.ViewHolder(view) {

    companion object {
        fun create(parent: ViewGroup): InboxTitleViewHolder {
            val context = parent.context
            val padding = DpUtil.pxFromDp(context, 16)
            val title = TextView(context).apply {
                textSize = 28f
                // Passing the current typeface keeps its family and only adds bold.
                setTypeface(typeface, Typeface.BOLD)
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            }
            val unread = TextView(context).apply { textSize = 16f }
            val row = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setPadding(padding, padding, padding, padding)
                addView(title)
                addView(unread)
            }
            return InboxTitleViewHolder(row, title, unread)
        }
    }

    fun setup(title: String, unreadCount: Int) {
        this.title.text = title
        unread.text = unreadCount.toString()
        // A count of zero or below hides the number instead of showing it.
        unread.visibility = if (unreadCount > 0) View.VISIBLE else View.GONE
    }
}
