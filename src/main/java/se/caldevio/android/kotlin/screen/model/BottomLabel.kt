package se.caldevio.android.kotlin.screen.model

import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText
import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColor

/**
 * Attributed text pinned below a screen's parts.
 */
data class BottomLabel(
    val text: XMLAttributedText? = null,
    val bgColor: DynamicColor? = null,
    val margins: Margins = Margins(0, 0, 0, 0)
)
