/*
 * Each method returns a new drawable built from ColorReference values read at call time. Drawables
 * made before a theme change keep their old colors, while later calls get the new ones. Most
 * results are StateListDrawables from states, whose entry order sets priority. They are filled
 * with rounded, oval, circle or box shapes, with dp sizes converted using the current display
 * density. Only the context is kept between calls.
 */
package se.caldevio.android.kotlin.dynamicbranding.res.drawable

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import androidx.core.content.ContextCompat
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.util.ButtonUtil
import kotlin.math.roundToInt

/**
 * Builds the theme-dependent drawables in code from the palette colors, so every call follows the
 * branding installed at that moment.
 */
internal class DynamicDrawableImpl(private val context: Context) : DynamicDrawable {

    /**
     * Read on each use, so the radius comes from the current resources. ButtonUtil decides its
     * value.
     */
    private val buttonRadius: Float get() = ButtonUtil.getCornerRadius(context.resources)

    /**
     * Disabled comes first, so a disabled button shows the disabled fill even in the pressed
     * state.
     */
    override fun primaryButtonBg(): Drawable = states(
        intArrayOf(-android.R.attr.state_enabled) to rounded(ColorReference.buttonBgPrimaryDisabled),
        intArrayOf(android.R.attr.state_pressed) to rounded(ColorReference.primaryPress),
        intArrayOf() to rounded(ColorReference.primary)
    )

    /**
     * Shares the disabled fill with the primary button. Only the pressed and idle entries use the
     * secondary colors.
     */
    override fun secondaryButtonBg(): Drawable = states(
        intArrayOf(-android.R.attr.state_enabled) to rounded(ColorReference.buttonBgPrimaryDisabled),
        intArrayOf(android.R.attr.state_pressed) to rounded(ColorReference.secondaryPress),
        intArrayOf() to rounded(ColorReference.secondary)
    )

    /**
     * A text-like button: no fill until pressed.
     */
    override fun tertiaryButtonBg(): Drawable = states(
        intArrayOf(android.R.attr.state_pressed) to rounded(ColorReference.listPress),
        intArrayOf() to rounded(ColorReference.transparent)
    )

    /**
     * Light at the top fading to dark at the bottom, drawn as an oval. It is a circle when the
     * view's width and height are equal.
     */
    override fun circularPrimaryGradient(): Drawable = GradientDrawable(
        GradientDrawable.Orientation.TOP_BOTTOM,
        intArrayOf(ColorReference.circularGradientLight, ColorReference.circularGradientDark)
    ).apply { shape = GradientDrawable.OVAL }

    /**
     * Checked means the password is shown, so the icon then offers to hide it.
     */
    override fun passwordToggle(): Drawable = states(
        intArrayOf(android.R.attr.state_checked) to icon(com.google.android.material.R.drawable.design_ic_visibility_off),
        intArrayOf() to icon(com.google.android.material.R.drawable.design_ic_visibility)
    ).apply { setTintList(ColorStateList.valueOf(ColorReference.chevron)) }

    /**
     * Focus shows a 2 dp primary border; otherwise the border is 1 dp in the idle color. Both use
     * the main surface fill.
     */
    override fun textAreaSelector(): Drawable = states(
        intArrayOf(android.R.attr.state_focused) to rounded(ColorReference.surfaceBgMain, ColorReference.primary, dp(2)),
        intArrayOf() to rounded(ColorReference.surfaceBgMain, ColorReference.uiIdle, dp(1))
    )

    override fun textInputLine(): Drawable = states(
        intArrayOf(android.R.attr.state_focused) to bottomLine(ColorReference.primary, dp(2)),
        intArrayOf() to bottomLine(ColorReference.uiIdle, dp(1))
    )

    override fun photoButtonBorder(): Drawable = rounded(ColorReference.transparent, ColorReference.primary, dp(1))

    /**
     * Selected outranks pressed, so tapping a slot that is already selected keeps the primary
     * fill.
     */
    override fun scheduleSlotBackground(): Drawable = states(
        intArrayOf(android.R.attr.state_selected) to rounded(ColorReference.primary),
        intArrayOf(android.R.attr.state_pressed) to rounded(ColorReference.listPress, ColorReference.primary, dp(1)),
        intArrayOf() to rounded(ColorReference.surfaceBgMain, ColorReference.primary, dp(1))
    )

    /**
     * An oval stretches to the view's bounds, so a square day cell gets a round highlight.
     */
    override fun scheduleDayBackground(): Drawable = states(
        intArrayOf(android.R.attr.state_selected) to oval(ColorReference.primary),
        intArrayOf() to oval(ColorReference.transparent)
    )

    /**
     * The primary button with a right arrow at its trailing edge.
     */
    override fun nextButtonBg(): Drawable {
        // The arrow is tinted in the inverse text color, the same color as the filled button's
        // label.
        val arrow = ButtonUtil.getIcon("arrow-right", ColorStateList.valueOf(ColorReference.textInverse), context.resources)
        return LayerDrawable(arrayOf(primaryButtonBg(), arrow)).apply {
            // Layer 1 is the arrow, pinned to the end edge, centred vertically and set 16 dp in
            // from the end. Layer 0 fills the bounds and still switches between pressed and
            // disabled.
            setLayerGravity(1, Gravity.END or Gravity.CENTER_VERTICAL)
            setLayerInsetEnd(1, dp(16))
        }
    }

    override fun whiteRoundedBackground(): Drawable = rounded(ColorReference.white)

    /**
     * Both states set an 8 dp intrinsic size, so the dot keeps that size in a wrap_content view.
     */
    override fun indicatorDotSelector(): Drawable = states(
        intArrayOf(android.R.attr.state_selected) to oval(ColorReference.primary).apply { setSize(dp(8), dp(8)) },
        intArrayOf() to oval(ColorReference.uiIdle).apply { setSize(dp(8), dp(8)) }
    )

    override fun screenInputCheckbox(hasError: Boolean): Drawable {
        val check = icon(com.google.android.material.R.drawable.ic_mtrl_chip_checked_black).apply {
            setTint(ColorReference.textInverse)
        }
        val checked = LayerDrawable(arrayOf(box(ColorReference.primary, ColorReference.primary), check)).apply {
            // The check sits 2 dp inside the 20 dp box, on top of its 2 dp border, leaving a 16 dp
            // mark.
            setLayerInset(1, dp(2), dp(2), dp(2), dp(2))
        }
        return states(
            intArrayOf(android.R.attr.state_checked) to checked,
            intArrayOf() to box(ColorReference.surfaceBgMain, idleBorder(hasError))
        )
    }

    override fun screenInputRadioButton(hasError: Boolean): Drawable {
        // The inner dot is inset 6 dp on each side of the ring; in a 24 dp view it is 12 dp wide.
        val checked = LayerDrawable(arrayOf(circle(ColorReference.primary), oval(ColorReference.primary))).apply {
            setLayerInset(1, dp(6), dp(6), dp(6), dp(6))
        }
        return states(
            intArrayOf(android.R.attr.state_checked) to checked,
            intArrayOf() to circle(idleBorder(hasError))
        )
    }

    override fun screenInputBinaryButtonBg(): Drawable = states(
        intArrayOf(android.R.attr.state_selected) to rounded(ColorReference.primary),
        intArrayOf(android.R.attr.state_pressed) to rounded(ColorReference.listPress, ColorReference.primary, dp(1)),
        intArrayOf() to rounded(ColorReference.surfaceBgMain, ColorReference.primary, dp(1))
    )

    /**
     * An error recolors only the unchecked border. Checked checkboxes and radio buttons look the
     * same with or without an error.
     */
    private fun idleBorder(hasError: Boolean): Int = if (hasError) ColorReference.alert else ColorReference.uiIdle

    /**
     * Rounds to the nearest pixel: for example, 2 dp at density 2.625 gives 5.25, so 5 px.
     */
    private fun dp(value: Int): Int = (value * context.resources.displayMetrics.density).roundToInt()

    /**
     * The !! throws if the resource cannot be loaded. mutate gives this drawable its own state, so
     * tinting it leaves other uses of the same icon unchanged.
     */
    private fun icon(res: Int): Drawable = ContextCompat.getDrawable(context, res)!!.mutate()

    /**
     * The first entry whose states all match is drawn, so narrower states must come first.
     */
    private fun states(vararg entries: Pair<IntArray, Drawable>): StateListDrawable =
        StateListDrawable().apply { entries.forEach { (state, drawable) -> addState(state, drawable) } }

    /**
     * Without a stroke color only the fill is drawn, and strokeWidth is ignored.
     */
    private fun rounded(fill: Int, stroke: Int? = null, strokeWidth: Int = 0): GradientDrawable =
        GradientDrawable().apply {
            cornerRadius = buttonRadius
            setColor(fill)
            stroke?.let { setStroke(strokeWidth, it) }
        }

    private fun oval(fill: Int): GradientDrawable = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(fill)
    }

    /**
     * A ring: the main surface fill with a 2 dp border in the given color.
     */
    private fun circle(stroke: Int): GradientDrawable = oval(ColorReference.surfaceBgMain).apply { setStroke(dp(2), stroke) }

    private fun box(fill: Int, stroke: Int): GradientDrawable = GradientDrawable().apply {
        // Uses fixed 4 dp corners rather than the button radius, and sets a 20 dp intrinsic size.
        cornerRadius = dp(4).toFloat()
        setColor(fill)
        setStroke(dp(2), stroke)
        setSize(dp(20), dp(20))
    }

    /**
     * A stroked rectangle pushed past the left, top and right edges, so only its bottom edge shows.
     */
    private fun bottomLine(color: Int, width: Int): Drawable = InsetDrawable(
        GradientDrawable().apply {
            // The transparent fill lets the view's own background show through above the line.
            setColor(ColorReference.transparent)
            setStroke(width, color)
        },
        -width, -width, -width, 0
    )
}
