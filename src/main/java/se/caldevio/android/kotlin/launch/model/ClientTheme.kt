package se.caldevio.android.kotlin.launch.model

import se.caldevio.android.utils.RuntimeTypeAdapterFactory

/**
 * The branding the start call sends as client_theme: palette colors by name ("#RRGGBB[AA]") and
 * the font of each font style key ("regular", "medium", "bold").
 */
data class ClientTheme(
    val colorPalette: ColorPalette,
    val fontStyles: FontStyles
) {
    data class ColorPalette(val colors: Map<String, String>)

    data class FontStyles(val fonts: Map<String, FontSpecification>)

    /**
     * A font is either a system family with a Typeface style, or one of the fonts the app bundles,
     * by name. The JSON "type" field picks which: "system" or "custom".
     */
    sealed class FontSpecification {
        data class System(val androidProperties: AndroidProperties) : FontSpecification()

        data class Custom(val name: String) : FontSpecification()

        /**
         * fontStyle is a Typeface style: NORMAL, BOLD, ITALIC or BOLD_ITALIC.
         */
        data class AndroidProperties(val fontFamily: String?, val fontStyle: Int)

        companion object {
            fun gsonFactory(): RuntimeTypeAdapterFactory<FontSpecification> =
                RuntimeTypeAdapterFactory.of(FontSpecification::class.java, "type")
                    .registerSubtype(System::class.java, "system")
                    .registerSubtype(Custom::class.java, "custom")
        }
    }
}
