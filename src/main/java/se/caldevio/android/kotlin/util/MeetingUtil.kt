package se.caldevio.android.kotlin.util

import org.json.JSONArray
import org.json.JSONObject

/**
 * Turns the org.json arrays of the meeting and form replies into Kotlin lists.
 */
object MeetingUtil {

    /**
     * The object elements of [jsonArray], in order; elements that are not objects are skipped.
     */
    fun asList(jsonArray: JSONArray): List<JSONObject> =
        (0 until jsonArray.length()).mapNotNull { jsonArray.optJSONObject(it) }

    /**
     * The elements of [jsonArray] as strings, in order; JSON nulls are skipped.
     */
    fun asStringList(jsonArray: JSONArray): List<String> =
        (0 until jsonArray.length()).mapNotNull { index ->
            if (jsonArray.isNull(index)) null else jsonArray.optString(index)
        }
}
