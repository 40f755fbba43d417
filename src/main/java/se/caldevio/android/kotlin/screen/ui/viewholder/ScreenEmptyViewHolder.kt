package se.caldevio.android.kotlin.screen.ui.viewholder

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Holder of a row the screen can't draw (no part of that view type): an empty, zero-height row.
 */
class ScreenEmptyViewHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        fun create(parent: ViewGroup): ScreenEmptyViewHolder =
            ScreenEmptyViewHolder(View(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
            })
    }
}
