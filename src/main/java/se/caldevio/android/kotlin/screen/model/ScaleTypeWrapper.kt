package se.caldevio.android.kotlin.screen.model

import android.widget.ImageView
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * An ImageView scale type as the server names it in snake case ("fit_center", "center_crop"...).
 */
data class ScaleTypeWrapper(val scaleType: ImageView.ScaleType) {

    class Deserializer : JsonDeserializer<ScaleTypeWrapper> {
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): ScaleTypeWrapper? {
            if (json == null || json.isJsonNull) return null
            val name = json.asString.uppercase()
            // An unknown name is left out rather than failing the whole part.
            return ImageView.ScaleType.values().firstOrNull { it.name == name }?.let { ScaleTypeWrapper(it) }
        }
    }
}
