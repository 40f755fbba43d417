/*
 * Builds attachments from JSON objects, returning null when StringUtil.nullOrEmpty flags the id or
 * the name. The array form skips elements that are not objects and any rejected entries, so its
 * list may be shorter than the input.
 */
package se.caldevio.android.kotlin.inbox.model

import java.io.Serializable

import org.json.JSONArray
import org.json.JSONObject

import se.caldevio.android.utils.StringUtil

class InboxAttachment(
    val id: String,
    val name: String
) : Serializable {
    companion object {
        fun from(jsonObject: JSONObject): InboxAttachment? {
            // optString does not throw on a missing key, unlike getString.
            val id = jsonObject.optString("id")
            val name = jsonObject.optString("name")
            return if (StringUtil.nullOrEmpty(id) || StringUtil.nullOrEmpty(name)) null else InboxAttachment(id, name)
        }

        fun from(jsonArray: JSONArray): ArrayList<InboxAttachment> {
            val list = ArrayList<InboxAttachment>()
            for (i in 0 until jsonArray.length()) {
                val item = jsonArray.optJSONObject(i) ?: continue
                val element = from(item)
                if (element != null) {
                    list.add(element)
                }
            }
            return list
        }
    }
}
