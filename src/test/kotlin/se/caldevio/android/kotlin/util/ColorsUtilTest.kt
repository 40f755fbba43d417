/*
 * Tests ColorsUtil's hex parsing and pressed-state lists: eight digits are read as red, green,
 * blue, then alpha, other valid lengths as opaque RGB, and bad input gives black, or null from the
 * OrNull variant.
 */
package se.caldevio.android.kotlin.util

import android.app.Application
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// KryApplication is not in the build yet (see README): the plain Application stands in until it is.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ColorsUtilTest {

    @Test
    fun eightDigitsAreReadAsRgbaAndOtherLengthsAsOpaque() {
        // In "#FF000080", FF is red, 00 green, 00 blue and 80 alpha, so alpha is the last pair,
        // not the first as in Android's #AARRGGBB form.
        val translucentRed = ColorsUtil.parseRgbaHex("#FF000080")
        assertEquals(0x80, Color.alpha(translucentRed))
        assertEquals(0xFF, Color.red(translucentRed))
        assertEquals(0, Color.blue(translucentRed))

        // Six digits without a leading # still parse, with full alpha.
        assertEquals(Color.rgb(0x12, 0x34, 0x56), ColorsUtil.parseRgbaHex("123456"))
    }

    @Test
    fun invalidInputFallsBackToBlackOrNull() {
        assertEquals(Color.BLACK, ColorsUtil.parseRgbaHex("#zz"))
        assertEquals(Color.BLACK, ColorsUtil.parseRgbaHex(""))
        assertNull(ColorsUtil.parseRgbaHexOrNull("not a color"))
    }

    @Test
    fun pressedStateListGivesThePressedColorOnlyWhenPressed() {
        val list = ColorsUtil.createStateList(Color.WHITE, Color.RED)
        // The fallback 0 passed to getColorForState differs from both expected colors, so each
        // result comes from an entry of the list itself.
        assertEquals(Color.RED, list.getColorForState(intArrayOf(android.R.attr.state_pressed), 0))
        assertEquals(Color.WHITE, list.getColorForState(intArrayOf(), 0))
    }
}
