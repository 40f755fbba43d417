/*
 * Wraps a packed color int in a Parcelable value and converts it to and from Gson JSON.
 * Serialization writes the raw int, while deserialization accepts a number or a name. Names go to
 * the Koin-injected DynamicColorFactory, which is looked up lazily on first use, so it must be
 * registered before non-numeric JSON is read.
 */
package se.caldevio.android.kotlin.dynamicbranding.res.color

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import kotlinx.parcelize.Parcelize
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@Parcelize
data class DynamicColor(val value: Int) : Parcelable {
    class SerializerDeserializer : JsonSerializer<DynamicColor>, JsonDeserializer<DynamicColor>, KoinComponent {
        private val colorFactory: DynamicColorFactory by inject()

        override fun serialize(
            src: DynamicColor?,
            typeOfSrc: Type,
            context: JsonSerializationContext
        ): JsonElement {
            return JsonPrimitive(src?.value)
        }

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): DynamicColor? {
            json ?: return null

            // Numeric values are raw colors; anything else is a theme color name
            return try {
                val value = json.asInt
                DynamicColor(value)
            } catch (e: NumberFormatException) {
                // A numeric string such as "255" still parses through asInt, so only non-numeric
                // text like a theme color name reaches the factory.
                colorFactory.make(json.asString)
            }
        }
    }
}
