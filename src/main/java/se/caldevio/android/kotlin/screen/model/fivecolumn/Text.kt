package se.caldevio.android.kotlin.screen.model.fivecolumn

import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText
import se.caldevio.android.kotlin.screen.model.AccessibilityInfo

/**
 * Attributed text in a column; fixedWidth, in dp, keeps the column from growing with the text.
 */
data class Text(
    val text: XMLAttributedText? = null,
    val fixedWidth: Int? = null,
    val accessibilityInfo: AccessibilityInfo? = null
) : ColumnContent()
