/*
 * Turns hex color text into ARGB ints and builds two-state ColorStateLists. Both parse functions
 * strip one leading # and share internalParse. They differ only in what a malformed string yields:
 * null or opaque black. The state-list builders put the active state first and its negation
 * second. applyAlphaToColorIntUsingArgb replaces the alpha byte of an existing color.
 */
package se.caldevio.android.kotlin.util

import android.content.res.ColorStateList
import android.graphics.Color

/**
 * Helpers for parsing RGBA hex colors and creating stateful [ColorStateList]s.
 */
object ColorsUtil {

    /**
     * Non-hex or empty text makes toLong throw NumberFormatException, which is reported here as
     * null.
     */
    fun parseRgbaHexOrNull(hex: String): Int? {
        return try {
            val color = hex.removePrefix("#")
            internalParse(color)
        } catch (_: NumberFormatException) {
            null
        }
    }

    /**
     * Parses the same way as parseRgbaHexOrNull, but a malformed string falls back to opaque
     * Color.BLACK, so callers cannot tell bad input from a real black.
     */
    fun parseRgbaHex(hex: String): Int {
        return try {
            val color = hex.removePrefix("#")
            internalParse(color)
        } catch (_: NumberFormatException) {
            Color.BLACK
        }
    }

    /**
     * ColorStateList uses the first spec that matches the view's state, so the pressed spec must
     * come first; the negated spec matches every non-pressed state.
     */
    fun createStateList(regularColor: Int, pressedColor: Int): ColorStateList {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(-android.R.attr.state_pressed)
        )

        val colors = intArrayOf(
            pressedColor,
            regularColor  // enabled, not pressed
        )

        return ColorStateList(states, colors)
    }

    /**
     * Follows the same ordering rule as createStateList, keyed on state_checked instead of
     * state_pressed.
     */
    fun createCheckedStateList(regularColor: Int, activeColor: Int): ColorStateList {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(-android.R.attr.state_checked)
        )

        val colors = intArrayOf(
            activeColor,  // checked
            regularColor,
        )

        return ColorStateList(states, colors)
    }

    /**
     * Returns a new ARGB int with the same RGB components as [color]
     * but with alpha set to [alpha] (clamped to 0-255).
     */
    fun applyAlphaToColorIntUsingArgb(color: Int, alpha: Int): Int {
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)

        // Out-of-range input is clamped, e.g. 300 becomes 255 and -5 becomes 0.
        val clampedAlpha = alpha.coerceIn(0, 255)
        return Color.argb(clampedAlpha, red, green, blue)
    }

    private fun internalParse(hex: String): Int {
        var value = hex.toLong(16)

        val alpha: Long
        // Eight digits are read as RRGGBBAA: e.g. FF000080 gives alpha 0x80 and, after the shift,
        // 0xFF0000 as RGB. Any other length is treated as RRGGBB with full alpha.
        if (hex.length == 8) {
            alpha = value and 0xff
            value = value shr 8
        } else {
            alpha = 0xff
        }

        val red = (value and 0xff0000) shr 16
        val green = (value and 0xff00) shr 8
        val blue = value and 0xff

        return Color.argb(alpha.toInt(), red.toInt(), green.toInt(), blue.toInt())
    }
}
