package se.caldevio.android.kotlin.screen.model.blocks

import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText
import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColor
import se.caldevio.android.kotlin.screen.model.Margins
import se.caldevio.android.kotlin.screen.model.Padding

// Base of the block types. The shared layout values are transient here and held by each subtype.
sealed class Block(
    @Transient open val bgColor: DynamicColor?,
    @Transient open val horizontalLayout: LayoutMode,
    @Transient open val verticalLayout: LayoutMode,
    @Transient open val horizontalAlignment: Alignment,
    @Transient open val verticalAlignment: Alignment,
    @Transient open val margins: Margins,
    @Transient open val padding: Padding,
    @Transient open val cornerRadius: Float?,
    @Transient open val accessibility: Accessibility? = null
) {

    // Text block: its own content and options on top of the shared layout values.
    data class Text(
        val text: XMLAttributedText,
        val selectable: Boolean,
        val numberOfLines: Int?,
        val shouldEllipsize: Boolean,
        override val bgColor: DynamicColor?,
        override val horizontalLayout: LayoutMode,
        override val verticalLayout: LayoutMode,
        override val horizontalAlignment: Alignment,
        override val verticalAlignment: Alignment,
        override val margins: Margins,
        override val padding: Padding,
        override val cornerRadius: Float?,
        override val accessibility: Accessibility?
    ) : Block(bgColor, horizontalLayout, verticalLayout, horizontalAlignment, verticalAlignment, margins, padding, cornerRadius, accessibility)

}
