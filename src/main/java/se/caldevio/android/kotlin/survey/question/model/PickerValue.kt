/*
 * Builds PickerValue lists from Gson or org.json arrays, mapping each object's answer_id,
 * sample_point_name and value keys to id, samplePointName and title. Both array entry points
 * return an empty list for a null array. Only the org.json path falls back to empty strings when a
 * field comes back null.
 */
package se.caldevio.android.kotlin.survey.question.model

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import org.json.JSONArray
import org.json.JSONObject
import se.caldevio.android.kotlin.util.MeetingUtil
import se.caldevio.android.kotlin.util.string

class PickerValue constructor(
    val id: String,
    val samplePointName: String,
    val title: String
) {
    companion object {
        fun from(jsonArray: JsonArray?): List<PickerValue> {
            return jsonArray?.map { from(it) } ?: emptyList()
        }

        /**
         * Each element must be a JSON object holding all three keys, because asString is called
         * directly on each looked-up value.
         */
        private fun from(jsonElement: JsonElement): PickerValue {
            val jsonObject = jsonElement.asJsonObject
            val samplePointName = jsonObject["sample_point_name"].asString
            return PickerValue(
                id = jsonObject["answer_id"].asString,
                samplePointName = samplePointName,
                title = jsonObject["value"].asString
            )
        }

        fun from(jsonArray: JSONArray?): List<PickerValue> {
            if (jsonArray == null) {
                return emptyList()
            }
            val jsonObjects: List<JSONObject> = MeetingUtil.asList(jsonArray)
            return jsonObjects.map { from(it) }
        }

        fun from(jsonObject: JSONObject): PickerValue {
            return PickerValue(
                id = jsonObject.string("answer_id").orEmpty(),
                samplePointName = jsonObject.string("sample_point_name").orEmpty(),
                title = jsonObject.string("value").orEmpty()
            )
        }
    }
}
