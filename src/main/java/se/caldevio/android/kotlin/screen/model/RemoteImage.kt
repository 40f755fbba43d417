package se.caldevio.android.kotlin.screen.model

import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type
import kotlinx.parcelize.Parcelize
import org.json.JSONObject
import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColor

/**
 * An image the server points at: a remote url or the name of a bundled drawable, with an optional
 * tint and accessibility label. Parcelable, so an image can travel in an intent's extras.
 */
@Parcelize
data class RemoteImage(
    val url: String? = null,
    val name: String? = null,
    val accessibilityLabel: String? = null,
    val tintColor: DynamicColor? = null,
    val forceCircular: Boolean? = null
) : Parcelable {
    companion object {
        /**
         * Reads an image object of an org.json payload; a missing object gives an empty image.
         */
        fun from(o: JSONObject?): RemoteImage = RemoteImage(
            url = o?.stringOrNull("url"),
            name = o?.stringOrNull("name"),
            accessibilityLabel = o?.stringOrNull("accessibility_label"),
            forceCircular = if (o?.has("force_circular") == true && !o.isNull("force_circular")) o.optBoolean("force_circular") else null
        )

        /**
         * Like from, but a missing object gives null.
         */
        fun fromOrNull(o: JSONObject?): RemoteImage? = o?.let { from(it) }

        private fun JSONObject.stringOrNull(key: String): String? =
            if (isNull(key)) null else optString(key).takeIf { it.isNotEmpty() }
    }

    /**
     * Reads an image object, or a bare string taken as its url.
     */
    class Deserializer : JsonDeserializer<RemoteImage> {
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): RemoteImage? {
            if (json == null || json.isJsonNull) return null
            if (json.isJsonPrimitive) return RemoteImage(url = json.asString)
            val o = json.asJsonObject
            return RemoteImage(
                url = o.stringOrNull("url"),
                name = o.stringOrNull("name"),
                accessibilityLabel = o.stringOrNull("accessibility_label"),
                tintColor = o.get("tint_color")?.takeUnless { it.isJsonNull }?.let {
                    context?.deserialize<DynamicColor>(it, DynamicColor::class.java)
                },
                forceCircular = o.get("force_circular")?.takeUnless { it.isJsonNull }?.asBoolean
            )
        }

        private fun JsonObject.stringOrNull(key: String): String? =
            get(key)?.takeUnless { it.isJsonNull }?.asString
    }
}
