/*
 * Builds an inbox message row entirely in code: a horizontal row with the picture, then a column
 * whose top line holds sender and date above the subject. create makes the views once and keeps
 * references to them, and setup refills them for each bound message. Because RecyclerView reuses
 * holders, setup resets every view it touches on each call.
 */
package se.caldevio.android.kotlin.inbox.ui

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import se.caldevio.android.kotlin.inbox.model.InboxMessage
import se.caldevio.android.kotlin.util.DpUtil

/**
 * A message row of the inbox: the sender's picture (when the message has one), the sender, the
 * date and the subject. An unread message's sender and subject are bold.
 */
class InboxMessageViewHolder private constructor(
    view: View,
    private val image: ImageView,
    private val sender: TextView,
    private val date: TextView,
    private val subject: TextView
) : RecyclerView.ViewHolder(view) {

    companion object {
        fun create(parent: ViewGroup): InboxMessageViewHolder {
            val context = parent.context
            // 16 dp in pixels is the row's side padding and the gap after the picture, and half of
            // it pads the top and bottom.
            val padding = DpUtil.pxFromDp(context, 16)
            val imageSize = DpUtil.pxFromDp(context, 40)
            val image = ImageView(context).apply {
                layoutParams = LinearLayout.LayoutParams(imageSize, imageSize).apply { marginEnd = padding }
            }
            val sender = TextView(context).apply {
                textSize = 16f
                // Width 0 with weight 1 lets the sender fill the space the date leaves, which
                // keeps the date at the line's right end.
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            }
            val date = TextView(context).apply { textSize = 13f }
            val subject = TextView(context).apply { textSize = 14f }
            val header = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                addView(sender)
                addView(date)
            }
            val texts = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                // The same weighting lets the text column fill the row beside the fixed 40 dp
                // picture.
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                addView(header)
                addView(subject)
            }
            val row = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setPadding(padding, padding / 2, padding, padding / 2)
                isClickable = true
                addView(image)
                addView(texts)
            }
            return InboxMessageViewHolder(row, image, sender, date, subject)
        }
    }

    fun setup(message: InboxMessage) {
        // Both the bold and the normal style are applied explicitly, so a reused row that showed
        // an unread message doesn't stay bold for a read one.
        val style = if (message.read) Typeface.NORMAL else Typeface.BOLD
        sender.text = message.sender
        sender.setTypeface(Typeface.DEFAULT, style)
        subject.text = message.subject
        subject.setTypeface(Typeface.DEFAULT, style)
        date.text = message.date
        // Without a URL the picture is hidden and its drawable cleared, so a reused row can't show
        // an earlier sender's picture, and GONE lets the texts move left.
        if (message.imgUrl.isNullOrEmpty()) {
            image.visibility = View.GONE
            image.setImageDrawable(null)
        } else {
            image.visibility = View.VISIBLE
            Picasso.get().load(message.imgUrl).into(image)
        }
    }
}
