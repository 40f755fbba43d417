/*
 * Declares the branded drawables for buttons, inputs, schedule cells and indicators that a theme
 * implementation must supply.
 */
package se.caldevio.android.kotlin.dynamicbranding.res.drawable

import android.graphics.drawable.Drawable

interface DynamicDrawable {
    fun secondaryButtonBg(): Drawable
    fun primaryButtonBg(): Drawable
    fun tertiaryButtonBg(): Drawable
    fun circularPrimaryGradient(): Drawable

    fun passwordToggle(): Drawable
    fun textAreaSelector(): Drawable
    fun textInputLine(): Drawable
    fun photoButtonBorder(): Drawable
    fun scheduleSlotBackground(): Drawable
    fun scheduleDayBackground(): Drawable
    fun nextButtonBg(): Drawable
    fun whiteRoundedBackground(): Drawable
    fun indicatorDotSelector(): Drawable

    /**
     * Overrides inherit these false defaults and may not redeclare them, so callers can omit
     * hasError for both input drawables.
     */
    fun screenInputCheckbox(hasError: Boolean = false): Drawable
    fun screenInputRadioButton(hasError: Boolean = false): Drawable
    fun screenInputBinaryButtonBg(): Drawable
}
