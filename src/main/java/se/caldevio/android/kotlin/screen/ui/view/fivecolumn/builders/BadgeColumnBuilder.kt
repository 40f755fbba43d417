/*
 * Builds a badge as a TextView with a fixed height of minSize and a width of at least minSize.
 * One-digit text gives a circle, and longer text stretches it into a pill, because the corner
 * radius is half the height.
 */
package se.caldevio.android.kotlin.screen.ui.view.fivecolumn.builders

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import se.caldevio.android.kotlin.dynamicbranding.setXMLAttributedText
import se.caldevio.android.kotlin.screen.model.ScreenActionViewHolder
import se.caldevio.android.kotlin.screen.model.fivecolumn.Badge
import se.caldevio.android.kotlin.screen.model.input.ScreenInputEvent
import se.caldevio.android.kotlin.util.DpUtil

/**
 * A badge: a filled circle of at least [Badge.minSize] dp, a pill when its text has several digits.
 */
class BadgeColumnBuilder : ColumnViewBuilder<Badge> {
    override fun build(
        context: Context,
        content: Badge,
        lp: LinearLayout.LayoutParams,
        actionListener: ScreenActionViewHolder.Listener?,
        inputEventListener: ScreenInputEvent.Listener?
    ): View = TextView(context).apply {
        // For example, minSize 20 dp at density 2 gives 40 px, and a corner radius of 20 px.
        val minSize = DpUtil.pxFromDp(context, content.minSize())
        // The lp passed in by the row is ignored. FiveColumnView still reapplies its gutter
        // margins to these params.
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, minSize).also {
            it.gravity = Gravity.CENTER_VERTICAL
        }
        minWidth = minSize
        gravity = Gravity.CENTER
        if (content.isMultiDigit()) {
            // This uses integer division in dp: 20 / 4 = 5 dp on each side.
            val padding = DpUtil.pxFromDp(context, content.minSize() / 4)
            setPadding(padding, 0, padding, 0)
        }
        background = GradientDrawable().apply {
            cornerRadius = minSize / 2f
            setColor(content.color.value)
            // A stroke is drawn only when strokeColor is set.
            content.strokeColor?.let { setStroke(DpUtil.pxFromDp(context, content.strokeWidth()), it.value) }
        }
        setXMLAttributedText(content.text)
        contentDescription = content.accessibilityLabel
    }
}
