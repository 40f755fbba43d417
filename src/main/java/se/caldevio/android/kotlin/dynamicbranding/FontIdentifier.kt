package se.caldevio.android.kotlin.dynamicbranding

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Names a font style of the theme: a key of the client theme's font map, and the font attribute
 * of attributed text. Equality uses only the key, which lets it key the typeface map.
 */
data class FontIdentifier(val key: String) {

    companion object {
        val REGULAR = FontIdentifier("regular")
        val MEDIUM = FontIdentifier("medium")
        val BOLD = FontIdentifier("bold")
    }

    /**
     * Reads an identifier from its bare key, e.g. "bold".
     */
    class Deserializer : JsonDeserializer<FontIdentifier> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): FontIdentifier = FontIdentifier(json.asString)
    }
}
