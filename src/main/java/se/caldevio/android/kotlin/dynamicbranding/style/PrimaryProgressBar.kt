/*
 * Sets a progress bar's three tints from ColorReference when applied; each ColorStateList is built
 * from the color read at that moment, so the bar keeps those colors until the style is applied
 * again.
 */
package se.caldevio.android.kotlin.dynamicbranding.style

import android.content.res.ColorStateList
import android.widget.ProgressBar
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.dynamicbranding.style.base.CustomStyle

/**
 * Progress in the primary color on a divider-colored track.
 */
object PrimaryProgressBar : CustomStyle<ProgressBar> {
    override fun apply(view: ProgressBar) {
        view.progressTintList = ColorStateList.valueOf(ColorReference.primary)
        // The indeterminate tint is set as well, so a bar with no progress value also spins in the
        // primary color.
        view.indeterminateTintList = ColorStateList.valueOf(ColorReference.primary)
        view.progressBackgroundTintList = ColorStateList.valueOf(ColorReference.dividerLine)
    }
}
