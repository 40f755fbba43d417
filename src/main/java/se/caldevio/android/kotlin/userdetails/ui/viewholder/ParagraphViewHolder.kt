/*
 * A read-only row of plain text. create builds a full-width, padded TextView with no link
 * handling.
 */
package se.caldevio.android.kotlin.userdetails.ui.viewholder

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * A paragraph of plain text in the user details form.
 */
class ParagraphViewHolder private constructor(private val textView: TextView) : RecyclerView.ViewHolder(textView) {

    companion object {
        fun create(parent: ViewGroup): ParagraphViewHolder {
            val textView = TextView(parent.context).apply {
                textSize = 15f
                layoutParams = UserDetailsRows.rowLayoutParams()
                UserDetailsRows.padRow(this)
            }
            return ParagraphViewHolder(textView)
        }
    }

    /**
     * The text is replaced on each bind, so a recycled holder keeps nothing from its previous row.
     */
    fun setup(text: String) {
        textView.text = text
    }
}
