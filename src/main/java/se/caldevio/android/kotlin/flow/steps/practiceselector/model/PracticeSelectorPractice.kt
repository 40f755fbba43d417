package se.caldevio.android.kotlin.flow.steps.practiceselector.model

import org.json.JSONArray
import org.json.JSONObject
import se.caldevio.android.kotlin.util.string

/**
 * A practice the user can pick: its code (what is sent when it is picked), its name and city, and
 * where it is on the map (search results may come without coordinates).
 */
data class PracticeSelectorPractice(
    val code: String,
    val name: String,
    val city: String?,
    val coordinates: PracticeSelectorCoordinates? = null
) {

    companion object {
        /**
         * {code, name, city?, coordinates?: {lat, lng}}; null without a code or a name.
         */
        fun from(json: JSONObject?): PracticeSelectorPractice? {
            json ?: return null
            return PracticeSelectorPractice(
                code = json.string("code") ?: return null,
                name = json.string("name") ?: return null,
                city = json.string("city"),
                coordinates = PracticeSelectorCoordinates.from(json.optJSONObject("coordinates"))
            )
        }

        /**
         * The readable practices of a {practices: [...]} result; unreadable ones are left out.
         */
        fun listFrom(json: JSONObject): List<PracticeSelectorPractice> {
            val practices = json.optJSONArray("practices") ?: JSONArray()
            return (0 until practices.length()).mapNotNull { from(practices.optJSONObject(it)) }
        }
    }
}
