package se.caldevio.android.kotlin.screen.model.fivecolumn

import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText
import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColor
import se.caldevio.android.kotlin.screen.model.RemoteImage
import se.caldevio.android.kotlin.screen.model.Size

/**
 * A user portrait in a column: an image or text on a colored circle of the given size.
 */
data class UserPortrait(
    val size: Size = Size(40, 40),
    val bgColor: DynamicColor? = null,
    val circleColor: DynamicColor = defaultCircleColor,
    val image: RemoteImage? = null,
    val text: XMLAttributedText? = null,
    val cornerRadius: Int = 20
) : ColumnContent() {
    companion object {
        val defaultCircleColor: DynamicColor
            get() = DynamicColor(ColorReference.surfaceBgSecondary)
    }
}
