package se.caldevio.android.kotlin.tracker

import android.os.Parcelable
import com.google.gson.JsonObject
import kotlinx.parcelize.Parcelize
import org.json.JSONObject
import se.caldevio.android.kotlin.common.gson.GsonInstance
import se.caldevio.android.kotlin.util.toGson

/**
 * Custom backend-generated events, tracked as [BackendGenerated].
 *
 * @property category The category of the event.
 * @property action The action of the event.
 * @property label A possible label.
 * @property property A possible property.
 * @property value A possible numeric value representing the event.
 */
@Parcelize
data class CustomStructuredEvent(val category: String = "", val action: String = "",
        val label: String? = null, val property: String? = null, var value: Double? = null) : Parcelable {

    /**
     * Sets the given value to [value].
     */
    fun withValue(value: Double): CustomStructuredEvent {
        // This changes this instance and returns it, not a copy.
        this.value = value
        return this
    }

    companion object {
        fun from(jsonObject: JsonObject?) : CustomStructuredEvent? {
            // A missing object yields no event rather than an empty one.
            jsonObject ?: return null
            // Every constructor parameter has a default, so keys absent from the JSON keep their
            // defaults.
            return GsonInstance.default.fromJson(jsonObject, CustomStructuredEvent::class.java)
        }

        fun from(jsonObject: JSONObject?) : CustomStructuredEvent? {
            // Converts to a Gson tree and reuses the overload above; null stays null.
            return from(jsonObject?.toGson)
        }
    }
}
