/*
 * Draws one five-column row. Each draw call first empties the row, then applies the part's padding
 * and minimum height. It then asks the shared builders for the view of each present column in
 * order, and sets the background and tap handling last. Because every call starts from an empty
 * row and resets the click state, calling draw again on the same view replaces the earlier row
 * instead of adding to it.
 */
package se.caldevio.android.kotlin.screen.ui.view.fivecolumn

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.kotlin.screen.model.ActionEvent
import se.caldevio.android.kotlin.screen.model.ScreenActionViewHolder
import se.caldevio.android.kotlin.screen.model.fivecolumn.ColumnContent
import se.caldevio.android.kotlin.screen.model.fivecolumn.FiveColumnPart
import se.caldevio.android.kotlin.screen.model.input.ScreenInputEvent
import se.caldevio.android.kotlin.screen.ui.view.fivecolumn.builders.ColumnViewBuilders
import se.caldevio.android.kotlin.util.DpUtil

/**
 * Draws a [FiveColumnPart] left to right: leading, center leading, center (taking the free
 * width), center trailing and trailing, the gutters between them.
 */
class FiveColumnView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), KoinComponent {

    /**
     * Resolved lazily on first use. It holds the single shared lookup from fiveColumnModule, which
     * throws for a content class with no builder.
     */
    private val builders: ColumnViewBuilders by inject()

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    fun draw(
        part: FiveColumnPart,
        actionListener: ScreenActionViewHolder.Listener?,
        inputEventListener: ScreenInputEvent.Listener?
    ) {
        // Without this, a redraw would append a second set of columns.
        removeAllViews()
        with(part.margins) {
            // The margins become padding, so the background covers the margin area as well.
            setPadding(dp(leading), dp(top), dp(trailing), dp(bottom))
        }
        // A null minimum resets to 0, so a height from an earlier draw does not linger.
        minimumHeight = part.minimumHeight?.let(::dp) ?: 0

        val columns = part.columns
        val gutters = columns.gutters
        // Each gutter lies between its column and the center side, so it only counts when that
        // column is present.
        addColumn(columns.leading?.content, 0, dp(gutters.leading), actionListener, inputEventListener)
        addColumn(columns.centerLeading?.content, 0, dp(gutters.centerLeading), actionListener, inputEventListener)
        // Only the center column gets zero width with weight 1, so it takes whatever width the
        // other columns leave.
        addColumn(columns.center.content, 0, 0, actionListener, inputEventListener, fill = true)
        // On the trailing side the gutter sits before the column, so it is a start margin.
        addColumn(columns.centerTrailing?.content, dp(gutters.centerTrailing), 0, actionListener, inputEventListener)
        addColumn(columns.trailing?.content, dp(gutters.trailing), 0, actionListener, inputEventListener)

        // With no bgColor, the row has no background unless the ripple below is added.
        val background = part.bgColor?.let { ColorDrawable(it.value) }
        val action = part.action
        if (action != null) {
            this.background = part.highlightColor?.let {
                // The ColorDrawable mask keeps the ripple inside the row's bounds. The plain
                // background stays as the ripple's content.
                RippleDrawable(ColorStateList.valueOf(it.value), background, ColorDrawable(it.value))
            } ?: background
            // With a null actionListener the row stays clickable, but a tap does nothing.
            setOnClickListener { actionListener?.onAction(ActionEvent(it, action)) }
        } else {
            this.background = background
            setOnClickListener(null)
            // setOnClickListener makes a view clickable even for a null listener, so clickability
            // is cleared after it; the order matters.
            isClickable = false
        }
    }

    private fun addColumn(
        content: ColumnContent?,
        startMargin: Int,
        endMargin: Int,
        actionListener: ScreenActionViewHolder.Listener?,
        inputEventListener: ScreenInputEvent.Listener?,
        fill: Boolean = false
    ) {
        // Absent columns add no view, and so no gutter margin.
        content ?: return
        val lp = if (fill) {
            LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
        } else {
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        }.apply {
            gravity = Gravity.CENTER_VERTICAL
            marginStart = startMargin
            marginEnd = endMargin
        }
        val view = builders.build(context, content, lp, actionListener, inputEventListener)
        // A builder may size its view itself (a fixed width), but the gutters stay the row's.
        (view.layoutParams as? MarginLayoutParams)?.apply {
            // The builder's own params, such as a fixed text width, keep their size but still take
            // the row's gutters.
            marginStart = startMargin
            marginEnd = endMargin
        }
        // If a builder set no params, LinearLayout uses its defaults, which do not carry the
        // margins or weight from lp.
        addView(view)
    }

    private fun dp(value: Int): Int = DpUtil.pxFromDp(context, value)
}
