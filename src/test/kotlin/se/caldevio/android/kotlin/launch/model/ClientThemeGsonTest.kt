/*
 * Checks that a Gson with lower-case-underscore naming and FontSpecification's type adapter
 * factory reads a theme into ClientTheme, picking each font's subtype from its "type" field, and
 * that writing the theme out and reading it back gives an equal value. A second test shows that an
 * unregistered type label makes parsing fail, while a RuntimeTypeAdapterFactory given a callback
 * and a default returns the default and reports the label.
 */
package se.caldevio.android.kotlin.launch.model

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import org.junit.Assert.assertEquals
import org.junit.Test
import se.caldevio.android.kotlin.launch.model.ClientTheme.FontSpecification
import se.caldevio.android.utils.RuntimeTypeAdapterFactory

class ClientThemeGsonTest {

    // The naming policy and factory GsonInstances uses for the start call's client_theme.
    private val gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .registerTypeAdapterFactory(FontSpecification.gsonFactory())
        .create()

    /**
     * Snake-case keys such as "font_styles" and "android_properties" reach the Kotlin properties
     * only through the naming policy; "regular" and "bold" each select a different subtype.
     */
    private val json = """{"color_palette": {"colors": {"primary": "#00A0DCFF"}},
        "font_styles": {"fonts": {
            "regular": {"type": "system", "android_properties": {"font_family": "sans-serif", "font_style": 0}},
            "bold": {"type": "custom", "name": "YouSans-Bold"}}}}"""

    @Test
    fun fontsAreReadByTheirTypeFieldAndKeepItThroughTheSavedCopy() {
        val theme = gson.fromJson(json, ClientTheme::class.java)

        assertEquals(mapOf("primary" to "#00A0DCFF"), theme.colorPalette.colors)
        assertEquals(
            FontSpecification.System(FontSpecification.AndroidProperties("sans-serif", 0)),
            theme.fontStyles.fonts["regular"]
        )
        assertEquals(FontSpecification.Custom("YouSans-Bold"), theme.fontStyles.fonts["bold"])
        // AppThemeImpl saves the theme as JSON and restores it from there.
        assertEquals(theme, gson.fromJson(gson.toJson(theme), ClientTheme::class.java))
    }

    @Test
    fun anUnknownTypeFailsUnlessTheFactoryHasADefault() {
        val unknown = """{"type": "web", "name": "x"}"""
        // The AssertionError is thrown inside the try, but the catch takes only
        // JsonParseException, so a successful read still fails the test.
        try {
            gson.fromJson(unknown, FontSpecification::class.java)
            throw AssertionError("an unknown type was read")
        } catch (expected: JsonParseException) {
        }

        val fallback = FontSpecification.Custom("YouSans-Regular")
        val seen = mutableListOf<String?>()
        // Only Custom is registered here, and no naming policy is set, since "name" already
        // matches its field.
        val lenient = GsonBuilder().registerTypeAdapterFactory(
            RuntimeTypeAdapterFactory.of(FontSpecification::class.java, "type", { _, label, _ -> seen.add(label) }, fallback)
                .registerSubtype(FontSpecification.Custom::class.java, "custom")
        ).create()
        assertEquals(fallback, lenient.fromJson(unknown, FontSpecification::class.java))
        // The callback's second argument is the unmatched label, recorded once for the single
        // read.
        assertEquals(listOf<String?>("web"), seen)
    }
}
