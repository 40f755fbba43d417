/*
 * Turns color descriptions into Android color ints and builds two-state ColorStateLists. JSON
 * lookups go through the injected AppTheme, which resolves a ColorReference built from the string
 * stored under the key. Hex strings are parsed locally by internalParse after any leading "#" is
 * dropped; one variant returns null on malformed input and the other returns black. The state-list
 * builders pair a state with its negation, so every view state matches one entry.
 */
package se.caldevio.android.kotlin.util

import android.content.res.ColorStateList
import android.graphics.Color
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.kotlin.dynamicbranding.AppTheme
import se.caldevio.android.kotlin.dynamicbranding.ColorReference

class Colors {
    companion object : KoinComponent {
        private val appTheme: AppTheme by inject()

        fun get(json: JSONObject?, key: String, fallbackColor: Int? = null): Int {
            // A null json, a missing key or an empty string all skip the theme and use
            // fallbackColor, or ColorReference.transparent when no fallback is given.
            return if (!json?.string(key).isNullOrEmpty()) {
                appTheme.resolveColor(ColorReference(json!!.string(key)!!))
            } else {
                fallbackColor ?: ColorReference.transparent
            }
        }

        /**
         * Malformed hex, including an empty string, makes toLong throw NumberFormatException,
         * which becomes null here.
         */
        fun parseRgbaHexOrNull(hex: String): Int? = hex.removePrefix("#").let {
            try {
                internalParse(it)
            } catch (e: NumberFormatException) {
                null
            }
        }

        fun parseRgbaHex(hex: String): Int = hex.removePrefix("#").let {
            try {
                internalParse(it)
            } catch (e: NumberFormatException) {
                Color.BLACK
            }
        }

        fun createStateList(regularColor: Int, pressedColor: Int): ColorStateList {
            // The first matching state wins, so pressed comes first and the negated attribute
            // covers every other state.
            val states = arrayOf(
                intArrayOf(android.R.attr.state_pressed),
                intArrayOf(-android.R.attr.state_pressed)
            )
            val colors = intArrayOf(
                pressedColor,
                regularColor
            )
            return ColorStateList(states, colors)
        }

        fun createCheckedStateList(regularColor: Int, activeColor: Int): ColorStateList {
            val states = arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
            )
            val colors = intArrayOf(
                activeColor,
                regularColor
            )
            return ColorStateList(states, colors)
        }

        // Parses RRGGBB or RRGGBBAA (alpha in the lowest byte)
        private fun internalParse(value: String) = value.toLong(16).let {
            // Example: "11223344" parses to 0x11223344, so alpha is 0x44, rgb is 0x112233 and the
            // result is argb(0x44, 0x11, 0x22, 0x33); a 6-digit value gets alpha 0xFF.
            val alpha = if (value.length == 8) it and 0xFF else 0xFFL
            val rgb = if (value.length == 8) it shr 8 else it
            Color.argb(
                alpha.toInt(),
                ((rgb and 0x00FF0000) shr 16).toInt(),
                ((rgb and 0x0000FF00) shr 8).toInt(),
                (rgb and 0x000000FF).toInt()
            )
        }
    }
}
