/*
 * Builds a full-width heading TextView in code and binds an hour's title to it. create sets the
 * padding, the bold branded font, the headline color and the accessibility heading flag; setup
 * fills in the text and a spoken label that starts with the day.
 */
package se.caldevio.android.kotlin.flex.nodes.schedule.viewpager.viewholder

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.koin.core.context.GlobalContext
import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.extension.setCompatAccessibilityHeading
import se.caldevio.android.kotlin.util.DpUtil

/**
 * The header of an hour in a schedule day's grid, above that hour's slots.
 */
class FlexScheduleHourViewHolder(private val textView: TextView) : RecyclerView.ViewHolder(textView) {

    fun setup(title: String, day: String) {
        textView.text = title
        // The day comes first in the spoken label, so day "Monday" with title "10:00" reads as
        // "Monday 10:00".
        textView.contentDescription = "$day $title"
    }

    companion object {
        private const val PADDING_DP = 16
        private const val PADDING_TOP_DP = 20

        fun create(parent: ViewGroup): FlexScheduleHourViewHolder {
            val context = parent.context
            val textView = TextView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                val padding = DpUtil.pxFromDp(context, PADDING_DP)
                // The bottom padding is half the side padding: 16 dp at the sides, 20 dp at the
                // top and 8 dp at the bottom.
                setPadding(padding, DpUtil.pxFromDp(context, PADDING_TOP_DP), padding, padding / 2)
                typeface = GlobalContext.get().get<AppFont>().bold
                setTextColor(ColorReference.textHeadline)
                setCompatAccessibilityHeading(true)
            }
            return FlexScheduleHourViewHolder(textView)
        }
    }
}
