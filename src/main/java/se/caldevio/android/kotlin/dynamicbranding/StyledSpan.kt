/*
 * Applies an optional typeface, color and text size from the current theme to both measuring and
 * drawing, and can stretch the line height. Unset fields leave the paint as it is, and theme
 * lookups happen on every paint update.
 */
package se.caldevio.android.kotlin.dynamicbranding

import android.graphics.Paint
import android.text.TextPaint
import android.text.style.LineHeightSpan
import android.text.style.MetricAffectingSpan
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlin.math.roundToInt

class StyledSpan @JvmOverloads constructor(
    val font: FontIdentifier? = null,
    val size: Float = -1f,
    val color: ColorReference? = null,
    val heightMultiple: Float? = null
) : MetricAffectingSpan(), LineHeightSpan, KoinComponent {

    private val theme: AppTheme by inject()

    override fun updateDrawState(ds: TextPaint) {
        apply(ds)
    }

    override fun updateMeasureState(paint: TextPaint) {
        apply(paint)
    }

    override fun chooseHeight(
        text: CharSequence,
        start: Int,
        end: Int,
        spanstartv: Int,
        lineHeight: Int,
        fm: Paint.FontMetricsInt
    ) {
        // Line height needs both a multiple and an explicit size, since the target height is size
        // times multiple.
        if (heightMultiple == null || size < 0) {
            return
        }

        val fontHeight = fm.descent - fm.ascent
        if (fontHeight <= 0) {
            return
        }

        val targetHeight = size * heightMultiple
        val multiplier = targetHeight / fontHeight
        // Lines are only grown, never shrunk.
        if (multiplier <= 1) {
            return
        }

        // For example, size 40, multiple 1.5, ascent -30 and descent 10 give a target of 60 and a
        // multiplier of 1.5. Descent becomes 15 and ascent -45, for a height of 60.
        fm.descent = (fm.descent * multiplier).roundToInt()
        fm.ascent = fm.descent - targetHeight.roundToInt()
    }

    private fun apply(paint: Paint) {
        // Use font from reference, if any given
        font?.let {
            paint.typeface = theme.resolveFont(it)
        }

        color?.let {
            paint.color = theme.resolveColor(it)
        }

        // Replace size if any given, else keep value
        if (size > -1f) {
            paint.textSize = size
        }
    }
}
