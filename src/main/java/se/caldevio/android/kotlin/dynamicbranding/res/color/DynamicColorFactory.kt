package se.caldevio.android.kotlin.dynamicbranding.res.color

/**
 * Makes colors from theme color names (palette keys or hex strings) for the current branding.
 */
interface DynamicColorFactory {
    fun make(name: String?): DynamicColor
    fun getDefaultFallbackColor(): DynamicColor
}
