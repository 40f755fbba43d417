/*
 * Holds the installed client theme as in-memory maps of colors and typefaces, and keeps a JSON
 * copy of it in shared preferences. install rebuilds both maps and persists the theme. When
 * nothing has been installed yet, the resolve methods first load that stored copy, then look up
 * the maps with fallbacks. hasCustomFont reads the stored copy directly rather than the maps.
 */
package se.caldevio.android.kotlin.dynamicbranding

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.edit
import androidx.core.content.res.ResourcesCompat
import se.caldevio.android.R
import se.caldevio.android.kotlin.common.gson.GsonInstance
import se.caldevio.android.kotlin.launch.model.ClientTheme
import se.caldevio.android.kotlin.util.ColorsUtil

class AppThemeImpl(val context: Context) : AppTheme {

    private val colors = mutableMapOf<ColorReference, Int>()
    private val typefaces = mutableMapOf<FontIdentifier, Typeface>()

    /**
     * Stays false when no stored copy exists, so every resolve call retries reading preferences
     * until a theme is installed.
     */
    private var initialized = false

    override fun install(theme: ClientTheme) {
        // Clearing first drops keys that are absent from the new theme, so stale entries are not
        // kept.
        colors.clear()
        typefaces.clear()
        for ((key, value) in theme.colorPalette.colors) {
            colors[ColorReference(key)] = ColorsUtil.parseRgbaHex(value)
        }
        for ((key, value) in theme.fontStyles.fonts) {
            typefaces[FontIdentifier(key)] = createTypeface(value)
        }
        saveLocalCopy(theme)
        initialized = true
    }

    override fun resolveColor(reference: ColorReference): Int {
        if (!initialized) installFromLocalCopy()
        // An unknown reference is parsed as a literal hex string, so a reference whose string is a
        // hex color resolves even when the palette lacks it.
        return colors[reference] ?: reference.parseAsHex()
    }

    override fun resolveFont(identifier: FontIdentifier): Typeface {
        if (!initialized) installFromLocalCopy()
        return typefaces[identifier] ?: Typeface.DEFAULT
    }

    override fun hasCustomFont(): Boolean {
        return getLocalCopy()?.fontStyles?.fonts?.values?.filterIsInstance<ClientTheme.FontSpecification.Custom>()?.isNotEmpty()
            ?: false
    }

    private fun createTypeface(spec: ClientTheme.FontSpecification): Typeface =
        when (spec) {
            is ClientTheme.FontSpecification.System ->
                Typeface.create(spec.androidProperties.fontFamily, spec.androidProperties.fontStyle)
            is ClientTheme.FontSpecification.Custom -> {
                try {
                    // Only these three names map to bundled font resources. Any other name throws
                    // and is caught below, which gives the default typeface.
                    val customFontRes = when (spec.name) {
                        "YouSans-Regular" -> R.font.yousans_regular
                        "YouSans-Medium" -> R.font.yousans_medium
                        "YouSans-Bold" -> R.font.yousans_bold
                        else -> throw IllegalArgumentException("Font not found")
                    }
                    ResourcesCompat.getFont(context, customFontRes) ?: Typeface.DEFAULT
                } catch (e: Exception) {
                    Typeface.DEFAULT
                }
            }
        }

    private fun saveLocalCopy(theme: ClientTheme) {
        val prefs = context.getSharedPreferences("appTheme", Context.MODE_PRIVATE)
        // With commit = false, the write uses apply and completes asynchronously.
        prefs.edit(commit = false) {
            putString("value", GsonInstance.default.toJson(theme))
        }
    }

    private fun getLocalCopy(): ClientTheme? {
        val json = context.getSharedPreferences("appTheme", Context.MODE_PRIVATE)
            .getString("value", null) ?: return null
        return GsonInstance.default.fromJson(json, ClientTheme::class.java)
    }

    private fun installFromLocalCopy() {
        val theme = getLocalCopy() ?: return
        // Reinstalling also writes the same copy back to preferences.
        install(theme)
    }
}
