/*
 * Builds each slot as an outlined, rounded, clickable TextView in code and binds a Slot to it.
 * setup writes the title, a spoken label led by the day, the slot's navigation as the view's tag,
 * and the shared click listener. The style uses the branded semibold font, the primary color for
 * text and a 1 dp stroke, and textInverse for the fill.
 */
package se.caldevio.android.kotlin.flex.nodes.schedule.viewpager.viewholder

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.extension.defineAccessibilityRoleAsButton
import se.caldevio.android.kotlin.flex.nodes.schedule.Slot
import se.caldevio.android.kotlin.util.DpUtil
import org.koin.core.context.GlobalContext

/**
 * One bookable time in a schedule day's grid. The slot's navigation rides in the view's tag, where
 * the click listener (the day fragment) reads it.
 */
class FlexScheduleSlotViewHolder(private val textView: TextView) : RecyclerView.ViewHolder(textView) {

    fun setup(slot: Slot, clickListener: View.OnClickListener, day: String) {
        textView.text = slot.title
        textView.contentDescription = "$day ${slot.title}"
        // Set on every bind, even to null, so a reused view never keeps an earlier slot's
        // navigation.
        textView.tag = slot.navigation
        textView.setOnClickListener(clickListener)
    }

    companion object {
        private const val MARGIN_DP = 4
        private const val PADDING_DP = 12
        private const val CORNER_DP = 6

        fun create(parent: ViewGroup): FlexScheduleSlotViewHolder {
            val context = parent.context
            val textView = TextView(context).apply {
                layoutParams = ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    // A 4 dp margin on every side of each slot.
                    val margin = DpUtil.pxFromDp(context, MARGIN_DP)
                    setMargins(margin, margin, margin, margin)
                }
                val padding = DpUtil.pxFromDp(context, PADDING_DP)
                setPadding(padding, padding, padding, padding)
                gravity = Gravity.CENTER
                typeface = GlobalContext.get().get<AppFont>().semiBold
                setTextColor(ColorReference.primary)
                background = GradientDrawable().apply {
                    // The 6 dp corner radius converted to pixels, as the float the drawable takes.
                    cornerRadius = DpUtil.pxFromDp(context, CORNER_DP).toFloat()
                    setStroke(DpUtil.pxFromDp(context, 1), ColorReference.primary)
                    color = ColorStateList.valueOf(ColorReference.textInverse)
                }
                isClickable = true
                isFocusable = true
                // Marks the view as a button for accessibility services, in addition to making it
                // clickable and focusable.
                defineAccessibilityRoleAsButton()
            }
            return FlexScheduleSlotViewHolder(textView)
        }
    }
}
