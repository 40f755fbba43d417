package se.caldevio.android.kotlin.dynamicbranding.res.color

import android.content.res.ColorStateList
import se.caldevio.android.kotlin.dynamicbranding.ColorReference

/**
 * Theme-dependent text color state lists. Each read builds the list from the current branding.
 */
class DynamicColorStateList {

    /**
     * Text of the answer buttons of a binary question: inverse on the selected, filled button,
     * primary on the outlined one.
     */
    val binaryButtonText: ColorStateList
        get() = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
            intArrayOf(ColorReference.textInverse, ColorReference.primary)
        )

    /**
     * Text of filled (primary and next) buttons, dimmed while the button is disabled.
     */
    val primaryButtonText: ColorStateList
        get() = ColorStateList(
            arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()),
            intArrayOf(ColorReference.textSoft, ColorReference.textInverse)
        )
}
