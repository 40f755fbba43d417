/*
 * Exposes the theme's regular, medium and bold typefaces, resolved once when the object is built,
 * plus a live check for custom fonts.
 */
package se.caldevio.android.kotlin.dynamicbranding

import android.content.Context
import android.graphics.Typeface
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Defines the font styles used in the app.
 */
class AppFont(val context: Context) : KoinComponent {

    private val appTheme: AppTheme by inject()

    /**
     * These are fixed at construction, so a theme installed later does not change them.
     */
    val regular: Typeface = appTheme.resolveFont(FontIdentifier.REGULAR)
    val semiBold: Typeface = appTheme.resolveFont(FontIdentifier.MEDIUM)
    val bold: Typeface = appTheme.resolveFont(FontIdentifier.BOLD)

    val isCustom: Boolean
        get() = appTheme.hasCustomFont()
}
