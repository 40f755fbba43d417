package se.caldevio.android.kotlin.countrypicker.model

import android.content.Context
import org.json.JSONObject

/**
 * A country the app serves, by its ISO code ("SE", "FR", ...), as the server names it.
 */
data class Country(val code: String, val name: String? = null) {
    companion object {
        /**
         * Null when the JSON has no code.
         */
        fun from(json: JSONObject): Country? {
            val code = json.optString("code")
            if (code.isEmpty()) return null
            return Country(code, json.optString("name").ifEmpty { null })
        }

        /**
         * The drawable `flag_<code>`, or 0 when the app has none for that country.
         */
        fun getFlagResource(context: Context, code: String): Int =
            context.resources.getIdentifier("flag_" + code.lowercase(), "drawable", context.packageName)
    }
}
