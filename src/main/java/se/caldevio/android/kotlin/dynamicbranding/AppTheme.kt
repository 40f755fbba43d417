/*
 * Contract for installing a client theme, looking up its colors and typefaces, and telling whether
 * it uses custom fonts.
 */
package se.caldevio.android.kotlin.dynamicbranding

import android.graphics.Typeface
import se.caldevio.android.kotlin.launch.model.ClientTheme

interface AppTheme {
    fun hasCustomFont(): Boolean
    fun install(theme: ClientTheme)
    fun resolveColor(reference: ColorReference): Int
    fun resolveFont(identifier: FontIdentifier): Typeface
}
