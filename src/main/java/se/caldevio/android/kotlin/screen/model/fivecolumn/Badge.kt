/*
 * Describes badge content: optional text, a fill color, an optional stroke color, a size variation
 * and an accessibility label. Its helper methods derive layout numbers, and minSize builds on
 * isSmall and strokeWidth.
 */
package se.caldevio.android.kotlin.screen.model.fivecolumn

import com.google.gson.annotations.SerializedName
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText
import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColor

data class Badge(
    val text: XMLAttributedText? = null,
    val color: DynamicColor = defaultColor,
    val strokeColor: DynamicColor? = null,
    val variation: Variation = Variation.DEFAULT,
    val accessibilityLabel: String = ""
) : ColumnContent() {
    companion object {
        /**
         * Shared fallback fill used when a badge is created without a color.
         */
        val defaultColor = DynamicColor(ColorReference.notification)
    }

    enum class Variation {
        @SerializedName("small")
        SMALL,

        @SerializedName("default")
        DEFAULT;
    }

    fun isSmall(): Boolean = variation == Variation.SMALL
    /**
     * Elvis binds tighter than the comparison, so null text counts as length 0 and the result is
     * false.
     */
    fun isMultiDigit(): Boolean = text?.string?.length ?: 0 > 1

    /**
     * Stroke is 2 only when a stroke color is set.
     */
    fun strokeWidth(): Int = if (strokeColor != null) 2 else 0

    /**
     * Example: a small badge with text and a stroke gives 8, doubled to 16, plus 2×2 to make 20.
     */
    fun minSize() = when {
        isSmall() -> 8
        else -> 12
    }.let {
        if (text != null) it * 2 else it
    }.let {
        it + (strokeWidth() * 2)
    }
}
