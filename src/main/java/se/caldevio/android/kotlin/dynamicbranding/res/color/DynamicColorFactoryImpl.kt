/*
 * Builds DynamicColor values from theme color names by resolving them through the injected
 * AppTheme, and returns a transparent fallback when no name is given.
 */
package se.caldevio.android.kotlin.dynamicbranding.res.color

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.kotlin.dynamicbranding.AppTheme
import se.caldevio.android.kotlin.dynamicbranding.ColorReference

internal class DynamicColorFactoryImpl : DynamicColorFactory, KoinComponent {
    private val appTheme: AppTheme by inject()

    override fun make(name: String?): DynamicColor {
        // Null and empty names both skip the theme lookup and get the fallback.
        if (!name.isNullOrEmpty()) {
            return DynamicColor(appTheme.resolveColor(ColorReference(name)))
        }

        return getDefaultFallbackColor()
    }

    override fun getDefaultFallbackColor(): DynamicColor {
        return DynamicColor(ColorReference.transparent)
    }
}
