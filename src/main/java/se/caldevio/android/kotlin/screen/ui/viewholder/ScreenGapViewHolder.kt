/*
 * Draws a spacer row from a GapPart. It sets side margins on the row, the height of the middle gap
 * view, and the thickness and color of a line above and below it. Every size in the part goes
 * through DpUtil.pxFromDp with the row's context before it is used as a pixel layout value. setup
 * runs the margin, gap and line steps on each bind, so values from a previously shown part are
 * always overwritten.
 */
package se.caldevio.android.kotlin.screen.ui.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import se.caldevio.android.databinding.ViewHolderScreenGapBinding
import se.caldevio.android.kotlin.screen.model.GapPart
import se.caldevio.android.kotlin.util.DpUtil

class ScreenGapViewHolder private constructor(
    val binding: ViewHolderScreenGapBinding
) : RecyclerView.ViewHolder(binding.root) {

    val topLine: View = binding.topLine
    val bottomLine: View = binding.bottomLine
    val gapView: View = binding.gapView

    fun setup(part: GapPart) {
        setupItemView(part.leadingMargin, part.trailingMargin)
        setupGapView(DpUtil.pxFromDp(itemView.context, part.height))
        setupLines(DpUtil.pxFromDp(itemView.context, part.lineHeight), part.lineColor.value)
    }

    private fun setupItemView(leadingMargin: Int, trailingMargin: Int) {
        // The cast relies on the row having been inflated against the RecyclerView, whose
        // LayoutParams extend MarginLayoutParams.
        val params = itemView.layoutParams as ViewGroup.MarginLayoutParams
        // Top and bottom margins are forced to zero, so only the horizontal margins come from the
        // part, e.g. leading 16 and trailing 8 give left and right margins of 16dp and 8dp in
        // pixels.
        params.setMargins(
            DpUtil.pxFromDp(itemView.context, leadingMargin),
            0,
            DpUtil.pxFromDp(itemView.context, trailingMargin),
            0
        )
        // Assigning layoutParams again makes the view request a layout, so the new margins take
        // effect.
        itemView.layoutParams = params
    }

    private fun setupGapView(height: Int) {
        gapView.layoutParams.height = height
    }

    /**
     * Both lines share one thickness and one color; the color is the part's lineColor.value, used
     * as an ARGB int.
     */
    private fun setupLines(lineHeight: Int, lineColor: Int) {
        topLine.layoutParams.height = lineHeight
        topLine.setBackgroundColor(lineColor)

        bottomLine.layoutParams.height = lineHeight
        bottomLine.setBackgroundColor(lineColor)
    }

    companion object {
        fun create(parent: ViewGroup): ScreenGapViewHolder {
            val binding = ViewHolderScreenGapBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return ScreenGapViewHolder(binding)
        }
    }
}
