/*
 * Wraps a color name or hex string, resolved to a color int through the injected theme on every
 * read of value, with a fallback that parses the string itself as hex. The companion lists the
 * named colors the app uses, and each one is obtained from a color factory on every access. The
 * nested serializer writes a reference as a bare JSON string and reads it back the same way.
 */
package se.caldevio.android.kotlin.dynamicbranding

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColorFactory
import se.caldevio.android.kotlin.util.ColorsUtil

/**
 * As a data class, equality and hashing use only string, so two references with the same text are
 * the same key in the theme's color map.
 */
data class ColorReference(val string: String) : KoinComponent {

    /**
     * Transient keeps Gson's reflection from serializing the injected delegate field. Being
     * outside the constructor, the field is also left out of equals.
     */
    @delegate:Transient
    private val appTheme: AppTheme by inject()

    /**
     * The value is not cached: each read asks the theme, so a newly installed theme is seen at
     * once.
     */
    val value: Int
        get() = appTheme.resolveColor(this)

    fun parseAsHex(): Int = ColorsUtil.parseRgbaHex(string)

    /**
     * Every getter calls the factory anew on each access, so nothing here holds a resolved color.
     */
    companion object : KoinComponent {
        private val colorFactory: DynamicColorFactory by inject()
        val primary get() = colorFactory.make("primary").value
        val primaryPress get() = colorFactory.make("primary_press").value
        val secondary get() = colorFactory.make("secondary").value
        val secondaryPress get() = colorFactory.make("secondary_press").value
        val alert get() = colorFactory.make("alert").value
        val alertPress get() = colorFactory.make("alert_press").value
        val alertSecondary get() = colorFactory.make("alert_secondary").value
        val alertSecondaryPress get() = colorFactory.make("alert_secondary_press").value
        val buttonBgPrimaryDisabled get() = colorFactory.make("button_bg_primary_disabled").value
        val text get() = colorFactory.make("text").value
        val textSoft get() = colorFactory.make("text_soft").value
        val textHeadline get() = colorFactory.make("text_headlines").value
        val textInverse get() = colorFactory.make("text_inverse").value
        val iconInverse get() = colorFactory.make("icon_inverse").value
        val actionFloatingSoft get() = colorFactory.make("action_floating_soft").value
        val chevron get() = colorFactory.make("chevron").value
        val uiIdle get() = colorFactory.make("ui_idle").value
        val searchFieldBg get() = colorFactory.make("search_field_bg").value
        val listPress get() = colorFactory.make("list_press").value
        val dividerLine get() = colorFactory.make("divider_line").value
        val inputPlaceholder get() = colorFactory.make("input_placeholder").value
        val statusBgNotice get() = colorFactory.make("status_bg_notice").value
        val statusBgAlert get() = colorFactory.make("status_bg_alert").value
        val statusBar get() = colorFactory.make("android_status_bar").value
        val notification get() = colorFactory.make("notification").value
        val surfaceBgMain get() = colorFactory.make("surface_bg_main").value
        val surfaceBgSecondary get() = colorFactory.make("surface_bg_secondary").value
        // These entries pass literal hex strings instead of palette names.
        val transparent get() = colorFactory.make("#00000000").value
        val white get() = colorFactory.make("#FFFFFF").value
        val black get() = colorFactory.make("#000000").value
        val circularGradientLight get() = colorFactory.make("circular_gradient_light").value
        val circularGradientDark get() = colorFactory.make("circular_gradient_dark").value
        val screenBackground get() = colorFactory.make("#f1f6f9").value
        val datePickerTurquoise get() = colorFactory.make("#cfebe7").value
    }

    /**
     * Encodes a reference as just its string, and decodes a JSON string back into a new reference.
     */
    class SerializerDeserializer : JsonSerializer<ColorReference>, JsonDeserializer<ColorReference> {
        override fun serialize(
            src: ColorReference,
            typeOfSrc: Type,
            context: JsonSerializationContext
        ): JsonElement = JsonPrimitive(src.string)

        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): ColorReference = ColorReference(json.asString)
    }
}
