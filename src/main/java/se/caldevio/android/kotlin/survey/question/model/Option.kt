package se.caldevio.android.kotlin.survey.question.model

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.json.JSONArray
import org.json.JSONObject

/**
 * One answer a question offers. name identifies the answer; samplePointName is what it adds to
 * the edge conditions, under property when it sets one of its own. alert, when set, is shown with
 * the answer.
 */
class Option(
    val name: String,
    val title: String,
    val samplePointName: String?,
    val property: String?,
    val alert: String?,
    val imageName: String?,
    val imageUrl: String?
) {
    companion object {

        /**
         * Radios of a legacy symptom form ({value, label, alert?}); items without a value are left
         * out.
         */
        fun from(radios: JSONArray): List<Option> = (0 until radios.length())
            .mapNotNull { radios.optJSONObject(it) }
            .mapNotNull { from(it) }

        private fun from(json: JSONObject): Option? {
            val name = json.optString("value", null) ?: return null
            return Option(
                name,
                json.optString("label", name),
                json.optString("sample_point_name", null),
                json.optString("property", null),
                json.optString("alert", null),
                json.optString("image_name", null),
                json.optString("image_url", null)
            )
        }

        /**
         * Options of a graph node's input ({answer_id, value, sample_point_name, property?,
         * alert?, image_name?, image_url?}); items without an answer_id are left out.
         */
        fun from(options: JsonArray): List<Option> = options
            .mapNotNull { it as? JsonObject }
            .mapNotNull { from(it) }

        private fun from(json: JsonObject): Option? {
            val name = json.text("answer_id") ?: return null
            return Option(
                name,
                json.text("value") ?: name,
                json.text("sample_point_name"),
                json.text("property"),
                json.text("alert"),
                json.text("image_name"),
                json.text("image_url")
            )
        }

        private fun JsonObject.text(key: String): String? =
            get(key)?.takeIf { it.isJsonPrimitive }?.asString
    }
}
