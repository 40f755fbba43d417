/*
 * Builds a text column as a TextView with attributed text, and marks it as an accessibility
 * heading when the content says so.
 */
package se.caldevio.android.kotlin.screen.ui.view.fivecolumn.builders

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import se.caldevio.android.kotlin.dynamicbranding.setXMLAttributedText
import se.caldevio.android.kotlin.extension.setCompatAccessibilityHeading
import se.caldevio.android.kotlin.screen.model.ScreenActionViewHolder
import se.caldevio.android.kotlin.screen.model.fivecolumn.Text
import se.caldevio.android.kotlin.screen.model.input.ScreenInputEvent
import se.caldevio.android.kotlin.util.DpUtil

/**
 * A text column; a fixed width (dp) replaces the width the row gives it.
 */
class TextColumnBuilder : ColumnViewBuilder<Text> {
    override fun build(
        context: Context,
        content: Text,
        lp: LinearLayout.LayoutParams,
        actionListener: ScreenActionViewHolder.Listener?,
        inputEventListener: ScreenInputEvent.Listener?
    ): View = TextView(context).apply {
        // With fixedWidth, new params get that width in px, for example 80 dp at density 3 gives
        // 240 px. Height and gravity are copied from lp. The weight is not copied, so a
        // fixed-width center column does not fill; FiveColumnView restores the margins.
        layoutParams = content.fixedWidth?.let {
            LinearLayout.LayoutParams(DpUtil.pxFromDp(context, it), lp.height).also { fixed -> fixed.gravity = lp.gravity }
        } ?: lp
        setXMLAttributedText(content.text)
        // Without accessibilityInfo, the heading flag is left as it is.
        content.accessibilityInfo?.let { setCompatAccessibilityHeading(it.header) }
    }
}
